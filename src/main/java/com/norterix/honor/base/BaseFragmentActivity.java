/*
 * Every press-down passes through dispatchTouchEvent before normal dispatch, and it compares the
 * raw screen point with the visible rectangle of the focused box and of each exempt view.
 */
package com.norterix.honor.base;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.norterix.utils.KeyboardHider;

/**
 * 带 Fragment 的界面基类。A touch outside the focused input box hides the soft keyboard when that
 * box is one of hideSoftByEditViewIds(); touches on filterViewByIds() views keep it open.
 */
public abstract class BaseFragmentActivity extends BaseUI {

    /**
     * Null by default, so a subclass that does not override this never has the keyboard hidden.
     */
    public int[] hideSoftByEditViewIds() {
        return null;
    }

    public View[] filterViewByIds() {
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger down is checked, so moving or lifting outside the box does
        // nothing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            int[] ids = hideSoftByEditViewIds();
            if (focus != null && ids != null && contains(ids, focus.getId())
                    && !isTouchInside(focus, ev) && !isTouchInside(filterViewByIds(), ev)) {
                KeyboardHider.hideKeyboard(this);
                // Focus is cleared as well, so the box is no longer the current focus on the next
                // press.
                focus.clearFocus();
            }
        }
        // The event always goes on to normal dispatch, so the touched view still gets the press.
        return super.dispatchTouchEvent(ev);
    }

    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTouchInside(View[] views, MotionEvent ev) {
        if (views != null) {
            for (View v : views) {
                if (v != null && isTouchInside(v, ev)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isTouchInside(View v, MotionEvent ev) {
        Rect r = new Rect();
        // A press at raw (120, 400) counts as inside a box whose visible rectangle is (0, 350,
        // 720, 450); parts hidden by clipping or scrolling do not count.
        v.getGlobalVisibleRect(r);
        return r.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
