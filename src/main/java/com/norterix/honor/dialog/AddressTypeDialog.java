/*
 * Turns the two-button confirm dialog into a choice: cancel is relabelled home and confirm
 * company, and the setters route listeners to those buttons.
 */
package com.norterix.honor.dialog;

import android.app.Activity;
import android.view.View;

import com.norterix.honor.R;

/**
 * 地址类型选择：家庭或公司。
 */
public class AddressTypeDialog extends CstConfirmDialog {

    public AddressTypeDialog(Activity activity) {
        super(activity);
        messageView.setText(R.string.address_type_message);
        cancelView.setText(R.string.home);
        confirmView.setText(R.string.company);
    }

    /**
     * Replaces the base close-on-click, so the given listener must dismiss the dialog itself if it
     * should close.
     */
    public void setHomeListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    public void setCompanyListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }
}
