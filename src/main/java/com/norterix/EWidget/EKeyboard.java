/*
 * Builds a four-row, three-column grid of TextView keys from KEYS in code and forwards a key's
 * click to the single listener. The listener is read at click time, so it may be set after
 * construction.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterix.entity.model.Keyboard;
import com.norterix.honor.R;

/**
 * 数字键盘：1-9、0 与删除键，四行三列。A tap hands the key and its digit (empty for delete) to
 * the listener.
 */
public class EKeyboard extends LinearLayout {
    /**
     * Twelve entries make four rows; the empty string is a blank cell at bottom left and null is
     * the delete key.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", null};

    private OnKeyboardCallBackListener onKeyboardCallBackListener;

    public EKeyboard(Context context) {
        this(context, null);
    }

    public EKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                // A new row starts every third key; zero height with weight 1 gives the rows equal
                // height.
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            row.addView(createKey(context, KEYS[i]), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View createKey(Context context, final String digit) {
        TextView key = new TextView(context);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(22);
        key.setBackgroundResource(R.drawable.bg_keyboard_key);
        // The blank cell gets a background but no text and no click listener.
        if ("".equals(digit)) {
            return key;
        }
        key.setText(digit != null ? digit : context.getString(R.string.keyboard_delete));
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onKeyboardCallBackListener != null) {
                    // The delete key sends a Keyboard built with true and an empty tag; a digit
                    // key sends one built with false, plus its digit.
                    onKeyboardCallBackListener.onKeyboardClick(new Keyboard(digit == null), digit != null ? digit : "");
                }
            }
        });
        return key;
    }

    public void setOnKeyboardCallBackListener(OnKeyboardCallBackListener listener) {
        this.onKeyboardCallBackListener = listener;
    }

    public interface OnKeyboardCallBackListener {
        void onKeyboardClick(Keyboard key, String tag);
    }
}
