/*
 * Lays out the content child at the layout's full width and the menu children in a row past its
 * right edge, and reveals them by scrolling the layout itself horizontally between 0 and
 * menuWidth. onMeasure computes menuWidth, which the touch code uses as the scroll limit.
 * onInterceptTouchEvent claims a horizontal drag, and onTouchEvent follows the finger. On release
 * the Scroller animates the result, stepped by computeScroll.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单行：第一个子控件是内容，其余子控件（如删除按钮）排在它右边；向左滑动露出菜单，
 * 松手时滑过一半就展开，否则收回。
 */
public class SwipeMenuLayout extends ViewGroup {
    private boolean swipeEnable = true;
    /**
     * Sum of the visible menus' widths, recomputed on each measure; GONE menus add nothing, so
     * hiding all of them leaves no room to swipe.
     */
    private int menuWidth;
    private float downX;
    private float lastX;
    private final int touchSlop;
    private final Scroller scroller;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            smoothScrollTo(0);
        }
    }

    /** 显示或隐藏内容右边的菜单控件。 */
    public void setMenuEnabled(boolean menuEnabled) {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(menuEnabled ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // Menus size to their own layout width and to exactly the content's height.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content takes the layout's whole width so the menus start exactly at its right
            // edge.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
                    // Restarting from here keeps the slop distance from showing up as a jump on
                    // the first move.
                    lastX = ev.getX();
                    // Stops an enclosing list from claiming the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // With swiping off the down is refused, so no further events of that gesture
                // arrive here.
                return swipeEnable;
            case MotionEvent.ACTION_MOVE:
                int x = getScrollX() + (int) (lastX - ev.getX());
                // Scrolls by the finger's travel since the last event: with scroll 50 and the
                // finger 30 px further left, x is 80, kept within 0..menuWidth.
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half the menu decides: with menuWidth 200, a release at 120 opens to 200 and one
                // at 90 closes to 0.
                smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
