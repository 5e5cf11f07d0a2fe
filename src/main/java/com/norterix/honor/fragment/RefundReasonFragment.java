/*
 * Builds one radio button per reason in refundMethods and writes the tapped button's text straight
 * into the shared refundRequest, so RefundActivity sees the choice without a callback. A single
 * click handler serves the next button and every radio button, told apart by the next button's id.
 * setRefundData must run first, because createView reads refundMethods and refundRequest directly.
 */
package com.norterix.honor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norterix.entity.rapidrefund.RefundMethodsF;
import com.norterix.entity.rapidrefund.RefundRequestF;
import com.norterix.honor.R;
import com.norterix.honor.activity.RefundActivity;
import com.norterix.honor.base.BaseFragment;

/**
 * 退款原因：the reasons the server offers, one to choose; "next" goes on to the refund ways.
 */
public class RefundReasonFragment extends BaseFragment implements View.OnClickListener {

    RefundRequestF refundRequest;
    RefundMethodsF refundMethods;
    RefundActivity refundActivity;
    RadioGroup reasonGroup;

    /**
     * Must be called before createView, as for RefundParametersFragment.
     */
    public void setRefundData(RefundActivity activity, RefundRequestF refundRequest, RefundMethodsF refundMethods) {
        this.refundActivity = activity;
        this.refundRequest = refundRequest;
        this.refundMethods = refundMethods;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_refundreason, container, false);
        reasonGroup = (RadioGroup) rootView.findViewById(R.id.refundreason_group);
        // A null reason list gives an empty group, and next still works.
        if (refundMethods.getRefundReasons() != null) {
            for (String reason : refundMethods.getRefundReasons()) {
                RadioButton button = new RadioButton(context);
                button.setText(reason);
                // Checks the reason already stored, so coming back to this page shows the earlier
                // choice; with "damaged" saved, only that button starts checked.
                button.setChecked(reason.equals(refundRequest.getReason()));
                button.setOnClickListener(this);
                reasonGroup.addView(button);
            }
        }
        rootView.findViewById(R.id.refundreason_next).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refundreason_next) {
            // Next moves on whether or not a reason has been chosen.
            refundActivity.goToParameters();
        } else {
            // Any other clicked view is one of the radio buttons added above, so the cast holds
            // and its label becomes the request's reason.
            refundRequest.setReason(((RadioButton) view).getText().toString());
        }
    }
}
