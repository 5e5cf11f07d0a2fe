/*
 * Wraps a Toast that makeText creates at once; show displays it.
 */
package com.norterix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message over the screen: made with makeText, shown with show().
 */
public class ToastBuilder {
    private final Toast toast;

    private ToastBuilder(Toast toast) {
        this.toast = toast;
    }

    public static ToastBuilder makeText(Context context, CharSequence text, int duration) {
        return new ToastBuilder(Toast.makeText(context, text, duration));
    }

    public static ToastBuilder makeText(Context context, int resId, int duration) {
        // Reads the text from the context's resources and then builds the toast as the text form
        // does.
        return makeText(context, context.getText(resId), duration);
    }

    public void show() {
        toast.show();
    }
}
