/*
 * A ViewPager with the constructors for code and for XML inflation. setPageChangeListener passes
 * the listener to setOnPageChangeListener, which keeps one listener and replaces any earlier one.
 */
package com.norterix.bottomsheet.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 弹出导航的页面容器
 */
public class PopupGuideViewPager extends ViewPager {

    public PopupGuideViewPager(Context context) {
        super(context);
    }

    public PopupGuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageChangeListener(OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
    }
}
