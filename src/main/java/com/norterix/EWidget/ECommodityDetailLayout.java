/*
 * Stacks its two children vertically and shows one or the other by setting the layout's own
 * vertical scroll: 0 for the first, the layout height for the second. onInterceptTouchEvent takes
 * over a vertical drag only at the edge where the visible child can scroll no further.
 * onTouchEvent moves the scroll with the finger. On release the status is switched first, then
 * smoothScrollTo animates through the Scroller, which computeScroll drives frame by frame.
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
 * 商品详情上下两屏：第一个子控件是商品信息，第二个是图文详情，各占满整屏、上下相接。
 * 信息滚到底后继续上拉、或详情在顶部时继续下拉，拖过五分之一屏高就翻到另一屏（OPEN 为详情，
 * CLOSE 为信息），否则弹回；状态改变时通知监听者。
 */
public class ECommodityDetailLayout extends ViewGroup {
    private Status status = Status.CLOSE;
    private SlideDetailsListener slideDetailsListener;
    /**
     * Finger position at ACTION_DOWN; both intercept and touch handling measure the drag from it.
     */
    private float downY;
    private final int touchSlop;
    private final Scroller scroller;

    public ECommodityDetailLayout(Context context) {
        this(context, null);
    }

    public ECommodityDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setOnSlideDetailsListener(SlideDetailsListener listener) {
        this.slideDetailsListener = listener;
    }

    public void closeDetails(boolean smooth) {
        if (smooth) {
            smoothScrollTo(0);
        } else {
            // Stops any running animation so computeScroll cannot move the view away again after
            // the jump.
            scroller.forceFinished(true);
            scrollTo(0, 0);
        }
        setStatus(Status.CLOSE);
    }

    /**
     * Notifies the listener only when the status really changes, so repeated closeDetails calls
     * report once.
     */
    private void setStatus(Status newStatus) {
        if (status != newStatus) {
            status = newStatus;
            if (slideDetailsListener != null) {
                slideDetailsListener.onStatusChanged(newStatus);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured to exactly the layout's own size, so each page fills the whole
        // layout.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i occupies the band from i to i+1 heights, so with height 1000 the details
            // start at y 1000, off screen until scrolled.
            getChildAt(i).layout(0, i * getHeight(), getWidth(), (i + 1) * getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the open page in view after a height change by scrolling to the new height.
        scrollTo(0, status == Status.OPEN ? h : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && getChildCount() == 2) {
            float dy = ev.getY() - downY;
            if (status == Status.CLOSE) {
                // Closed: an upward drag past the slop is taken only when the info child is at its
                // bottom and cannot scroll further down.
                return dy < -touchSlop && !getChildAt(0).canScrollVertically(1);
            }
            return dy > touchSlop && !getChildAt(1).canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move scrolls from the page the status names by the finger's travel, clamped to
        // 0..height.
        int base = status == Status.OPEN ? getHeight() : 0;
        int offset = (int) (downY - ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, Math.max(0, Math.min(getHeight(), base + offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up opens the details, down closes them.
                if ((status == Status.OPEN ? -offset : offset) > getHeight() / 5) {
                    // The threshold is a fifth of the height: with height 1000, closed and dragged
                    // up 250 gives offset 250 > 200, so it opens; dragged up 150 it springs back
                    // to 0.
                    setStatus(status == Status.OPEN ? Status.CLOSE : Status.OPEN);
                }
                smoothScrollTo(status == Status.OPEN ? getHeight() : 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothScrollTo(int y) {
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY());
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    public enum Status {
        OPEN, CLOSE
    }

    public interface SlideDetailsListener {
        void onStatusChanged(Status status);
    }
}
