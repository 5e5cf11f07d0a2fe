/*
 * Handles clicks on the refund screen: a click on the view with id imgview_back calls the
 * activity's onBackPressed, and all other ids are ignored.
 */
package com.norterix.honor.refund;

import android.view.View;

import com.norterix.honor.R;
import com.norterix.honor.activity.RefundActivity;

public class RefundBackClickListener implements View.OnClickListener {

    private RefundActivity activity;

    public RefundBackClickListener(RefundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        if (R.id.imgview_back == view.getId()) {
            activity.onBackPressed();
        }

    }

}
