/*
 * Forwards each scroll-position change of the WebView to one optional listener, after WebView's
 * own handling.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动位置的 WebView。
 */
public class EWebView extends WebView {
    private WebScrollListener webScrollListener;

    public EWebView(Context context) {
        super(context);
    }

    public EWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(WebScrollListener listener) {
        this.webScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (webScrollListener != null) {
            // The listener gets this view, the new x and y, then the previous x and y; with no
            // listener set nothing is reported.
            webScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface WebScrollListener {
        void onScrollChanged(EWebView scrollView, int x, int y, int oldx, int oldy);
    }
}
