/*
 * A ScrollView that takes over a touch gesture once the finger has moved vertically farther than
 * the system touch slop from where it went down. Horizontal drags and small taps stay with
 * children such as horizontal lists, while vertical drags scroll this view.
 */
package com.norterix.honor.gooddetailsfour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class RecyclerViewScrollview extends ScrollView {

    public RecyclerViewScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The slop is scaled for screen density and read once per instance.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RecyclerViewScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int touchSlop;
    private int downX;
    private int downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // Only vertical distance counts: with a slop of 16, a 20-pixel vertical move
                // intercepts, while a 100-pixel sideways move that shifts 5 pixels vertically does
                // not.
                int gap = Math.abs(moveY - downY);
                if (gap > touchSlop) {// 需要拦截
                    return true;
                }
                break;
        }
        // Other actions, and moves within the slop, fall back to ScrollView's own decision.
        return super.onInterceptTouchEvent(ev);
    }


}
