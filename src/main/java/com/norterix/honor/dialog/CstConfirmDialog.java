/*
 * Inflates one shared two-button layout and exposes its four text views, so subclasses set their
 * own texts and listeners after calling this constructor. Both buttons start with a listener that
 * only dismisses; a listener set later replaces it outright, so it must call dismiss() itself if
 * the dialog should close.
 */
package com.norterix.honor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norterix.honor.R;

/**
 * 提示对话框：一段文字，取消与确认两个按钮。A button without a listener closes the dialog.
 */
public class CstConfirmDialog extends Dialog {
    protected TextView titleView;
    protected TextView messageView;
    protected TextView cancelView;
    protected TextView confirmView;

    public CstConfirmDialog(Activity activity) {
        super(activity);
        // Has to come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.dialog_confirm_title);
        messageView = (TextView) findViewById(R.id.dialog_confirm_message);
        cancelView = (TextView) findViewById(R.id.dialog_confirm_cancel);
        confirmView = (TextView) findViewById(R.id.dialog_confirm_ok);
        // Every dialog starts with the same title; subclasses can overwrite it through titleView.
        titleView.setText(R.string.dialog_tips);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cancelView.setOnClickListener(dismiss);
        confirmView.setOnClickListener(dismiss);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }
}
