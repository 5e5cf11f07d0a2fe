/*
 * Counts down by posting the tick Runnable to itself once a second. setSeconds and
 * onAttachedToWindow first remove any pending tick, so only one chain of ticks runs.
 * onDetachedFromWindow removes it, so a detached view stops counting and resumes from the same
 * value when reattached.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时：以 时:分:秒 显示剩余时间，每秒减一，走到零时通知一次。A count given as zero or less
 * shows 00:00:00 and does not notify.
 */
public class CountdownView extends TextView {
    private int seconds;
    private TimeToZeroListener timeToZeroListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing, so starting from 3 the display goes 00:00:02, 00:00:01,
            // 00:00:00, and the listener fires on the tick that reaches zero.
            seconds--;
            showTime();
            if (seconds > 0) {
                postDelayed(this, 1000);
            } else if (timeToZeroListener != null) {
                timeToZeroListener.onTimeToZero();
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeconds(int seconds) {
        this.seconds = Math.max(seconds, 0);
        removeCallbacks(tick);
        showTime();
        if (this.seconds > 0) {
            postDelayed(tick, 1000);
        }
    }

    public void setTimeToZeroListener(TimeToZeroListener listener) {
        this.timeToZeroListener = listener;
    }

    private void showTime() {
        // Hours are not wrapped: 3725 seconds shows 01:02:05.
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(tick);
        if (seconds > 0) {
            postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface TimeToZeroListener {
        void onTimeToZero();
    }
}
