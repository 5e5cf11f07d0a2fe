/*
 * Animates a white band across the text by shifting a three-colour gradient shader by one tenth of
 * the width every 100 ms, until stopGradient removes the shader.
 */
package com.norterix.Ebox.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The record button's prompt: a text over which, while recording, a light band sweeps.
 */
public class RecorderGradientView extends TextView {
    /**
     * Shared by all instances on the main thread, which lets release clear every sweep at once.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Matrix matrix = new Matrix();
    private int offset;

    private final Runnable sweep = new Runnable() {
        @Override
        public void run() {
            // Wraps at 2w+1: with width 200 the offset runs 0, 20, ... 400, then 19, and the
            // translation below moves the band from -200 to +200.
            offset = (offset + getWidth() / 10) % (2 * getWidth() + 1);
            matrix.setTranslate(offset - getWidth(), 0);
            getPaint().getShader().setLocalMatrix(matrix);
            invalidate();
            handler.postDelayed(this, 100L);
        }
    };

    public RecorderGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleText(String text) {
        setText(text);
    }

    public void startGradient() {
        // Cancels any earlier sweep so only one runs; the gradient uses the view's width at the
        // moment of this call.
        stopGradient();
        int color = getCurrentTextColor();
        getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, new int[]{color, Color.WHITE, color},
                null, Shader.TileMode.CLAMP));
        offset = 0;
        handler.post(sweep);
    }

    public void stopGradient() {
        handler.removeCallbacks(sweep);
        getPaint().setShader(null);
        invalidate();
    }

    /**
     * Stops every sweep still running, when the box home closes.
     */
    public static void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
