/*
 * Confirm dialog whose confirm button closes it and starts the phone-binding screen from the given
 * activity; cancel keeps the base behaviour of only closing.
 */
package com.norterix.honor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norterix.honor.R;
import com.norterix.honor.UIChangeTelephone2;

/**
 * 绑定手机提示：去绑定打开绑定新手机号的界面。
 */
public class BindPhoneDialog extends CstConfirmDialog {

    public BindPhoneDialog(final Activity activity) {
        super(activity);
        messageView.setText(R.string.bind_phone_message);
        confirmView.setText(R.string.bind_phone_go);
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog is not left over the activity it was shown on.
                dismiss();
                activity.startActivity(new Intent(activity, UIChangeTelephone2.class));
            }
        });
    }
}
