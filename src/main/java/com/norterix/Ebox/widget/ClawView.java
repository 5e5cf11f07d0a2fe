package com.norterix.Ebox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A paw mark of the box pages. The box home releases what its instances share when it closes;
 * they share nothing.
 */
public class ClawView extends View {
    public ClawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void release() {
    }
}
