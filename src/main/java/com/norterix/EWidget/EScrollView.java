/*
 * Forwards every scroll-position change to one optional listener after ScrollView has handled it.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView。
 */
public class EScrollView extends ScrollView {
    private ScrollChangeListener scrollChangeListener;

    public EScrollView(Context context) {
        super(context);
    }

    public EScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            // Passes this view with the new offsets first and the previous ones after, so a
            // listener can get the vertical change as t minus oldt.
            scrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollChangeListener {
        void onScrollChanged(View v, int l, int t, int oldl, int oldt);
    }
}
