/*
 * Shows a clear icon in the right compound-drawable slot while the field is focused and not empty,
 * rechecking after every text change and focus change, and clears the text when an ACTION_UP lands
 * in the icon's strip.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;

/**
 * 带清除按钮的输入框：有文字且获得焦点时右侧显示清除按钮，点它清空文字。
 */
public class EDeleteEditText extends EditText {
    private Drawable deleteIcon;

    public EDeleteEditText(Context context) {
        this(context, null);
    }

    public EDeleteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EDeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        deleteIcon = ColorUtils.getDrawable(getResources(), R.drawable.ic_edit_delete);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are
        // fixed here to its intrinsic size.
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteIcon();
            }
        });
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        Drawable[] d = getCompoundDrawables();
        boolean show = isFocused() && length() > 0;
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(d[0], d[1], show ? deleteIcon : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - deleteIcon.getIntrinsicWidth()) {
            // Clearing fires afterTextChanged, which hides the icon again; returning true keeps
            // the UP from reaching the editor.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
