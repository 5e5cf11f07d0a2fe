/*
 * Behaves as PwdInputView, with six cells and the same callback, since it only adds the two
 * constructors.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下单支付密码输入框（六位）。
 */
public class PwdInputViewForOrder extends PwdInputView {

    public PwdInputViewForOrder(Context context) {
        super(context);
    }

    public PwdInputViewForOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
