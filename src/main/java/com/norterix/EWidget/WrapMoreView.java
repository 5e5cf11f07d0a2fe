/*
 * Interception decides when the wrapper takes the gesture. onTouchEvent then moves the first child
 * with setTranslationX instead of scrolling it, and release resets it with a view animation, so
 * the child's own scroll position is left as it is.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 横向列表的外框：列表已滑到最右端时继续向左拖，列表随手指移动，松手时拖过阈值就通知“查看更多”，
 * 然后弹回。setNoScroll(true) 关掉这个拖动。
 */
public class WrapMoreView extends FrameLayout {
    /**
     * Compared with the child's translation in pixels; since translation is half the drag, the
     * finger must travel over 240 px.
     */
    private static final int MORE_DISTANCE = 120;

    private boolean noScroll;
    private DragListener dragListener;
    private float downX;
    private final int touchSlop;

    public WrapMoreView(Context context) {
        this(context, null);
    }

    public WrapMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    private View list() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !noScroll && getChildCount() > 0) {
            // Only a leftward drag once the list cannot scroll further right.
            return downX - ev.getX() > touchSlop && !list().canScrollHorizontally(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // With dragging off the down is refused, so the rest of the gesture is not
                // delivered here.
                return !noScroll;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's leftward travel, and never positive: a 100 px drag left gives
                // -50, a rightward drag gives 0.
                list().setTranslationX(Math.min(0, ev.getX() - downX) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (-list().getTranslationX() > MORE_DISTANCE && dragListener != null) {
                    dragListener.onDragMore();
                }
                // Springs back whether or not the listener was told.
                list().animate().translationX(0).start();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public interface DragListener {
        void onDragMore();
    }
}
