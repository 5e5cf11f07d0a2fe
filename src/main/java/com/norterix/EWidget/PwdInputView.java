/*
 * Draws six bordered cells across its width and a dot in each cell the current string has filled.
 * setResult is the way in for input, and clearInput goes through it too. It repaints and reports a
 * six-character string to the callback.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 六位密码输入框：六个格子，每输入一位显示一个圆点；第六位输入时把整串交给 InputCallBack。
 * The digits come in through setResult (from EKeyboard's taps).
 */
public class PwdInputView extends View {
    private static final int LENGTH = 6;

    private String result = "";
    private InputCallBack inputCallBack;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PwdInputView(Context context) {
        this(context, null);
    }

    public PwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.GRAY);
        dotPaint.setColor(Color.BLACK);
    }

    public void setInputCallBack(InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }

    /**
     * Shows the typed buffer; the sixth digit finishes the input.
     */
    public void setResult(String result) {
        this.result = result;
        invalidate();
        // Fires only at exactly six characters; clearInput sets an empty string, which repaints
        // without firing.
        if (result.length() == LENGTH && inputCallBack != null) {
            inputCallBack.onInputFinish(result);
        }
    }

    public void clearInput() {
        setResult("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width 600 and height 80 give cells of 100, dots centred at 50, 150 and so on, with
        // radius min(100, 80)/8 = 10.
        float cell = (float) getWidth() / LENGTH;
        for (int i = 0; i < LENGTH; i++) {
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), borderPaint);
            // Characters past the sixth get no dot.
            if (i < result.length()) {
                canvas.drawCircle(i * cell + cell / 2, getHeight() / 2f, Math.min(cell, getHeight()) / 8, dotPaint);
            }
        }
    }

    public interface InputCallBack {
        void onInputFinish(String result);
    }
}
