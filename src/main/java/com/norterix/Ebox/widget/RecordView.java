/*
 * Draws a circle scaled by volume with a seconds counter, and runs its countdown on the view's own
 * message queue. Callers set the countdown length and then call start. setVolume and setModel only
 * store the value and redraw, while stop halts the count and shrinks the circle back to its
 * smallest size.
 */
package com.norterix.Ebox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording overlay: a circle that grows with the volume (0-99) and the seconds left in its
 * middle, red while recording (model 1), blue while playing (model 2). start() counts the seconds
 * down; at 0 it stops and tells the listener.
 */
public class RecordView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCountDownListener listener;
    private int volume;
    private int model = 1;
    private int countdownTime;
    private int secondsLeft;

    /**
     * Decrements before redrawing, so the first tick after start shows countdownTime minus 1; it
     * reposts itself each second while seconds remain and calls the listener once on reaching 0.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            invalidate();
            if (secondsLeft > 0) {
                postDelayed(this, 1000L);
            } else if (listener != null) {
                listener.onCountDownFinished();
            }
        }
    };

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    public void setModel(int model) {
        this.model = model;
        invalidate();
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public void start() {
        // Drops any pending tick, so a restart never runs two countdowns at once.
        removeCallbacks(tick);
        secondsLeft = countdownTime;
        invalidate();
        postDelayed(tick, 1000L);
    }

    public void stop() {
        // secondsLeft is kept, so the last number stays on screen.
        removeCallbacks(tick);
        volume = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        paint.setColor(model == 1 ? Color.parseColor("#E04848") : Color.parseColor("#385C9A"));
        // The radius runs from half the largest circle that fits at volume 0 to 99% of it at
        // volume 99; volume/2 is integer division, so with max 100 and volume 41 the radius is
        // (50+20)/100*100 = 70.
        canvas.drawCircle(cx, cy, max * (50 + volume / 2) / 100f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(max / 2);
        canvas.drawText(secondsLeft + "\"", cx, cy + max / 6, paint);
    }

    public interface OnCountDownListener {
        void onCountDownFinished();
    }
}
