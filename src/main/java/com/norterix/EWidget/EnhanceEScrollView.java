/*
 * Adds only constructors to EScrollView, so scrolling and the scroll listener work exactly as they
 * do there.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 个人中心的滚动容器：EScrollView 的滚动监听。
 */
public class EnhanceEScrollView extends EScrollView {

    public EnhanceEScrollView(Context context) {
        super(context);
    }

    public EnhanceEScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
