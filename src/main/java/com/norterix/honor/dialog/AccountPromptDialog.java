/*
 * Reuses the shared confirm layout with its own message and button text; cancel keeps the base
 * behaviour of only closing, while confirm closes and opens the completion screen.
 */
package com.norterix.honor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norterix.honor.R;
import com.norterix.honor.UICompleteAccountInfo;

/**
 * 账户信息不全提示：没有手机号也没有账户名时，先去完善账户信息（手机号与密码）。
 */
public class AccountPromptDialog extends CstConfirmDialog {

    public AccountPromptDialog(final Activity activity) {
        super(activity);
        messageView.setText(R.string.account_prompt_message);
        confirmView.setText(R.string.account_prompt_go);
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the new screen starts, so it is not left showing over the calling
                // activity.
                dismiss();
                // INTENT_TYPE 1: after completing, go on to set the pay password.
                Intent intent = new Intent(activity, UICompleteAccountInfo.class);
                intent.putExtra("INTENT_TYPE", 1);
                activity.startActivity(intent);
            }
        });
    }
}
