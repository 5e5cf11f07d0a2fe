/*
 * Turns the server's reply to a refund request into feedback on the owning RefundActivity. Each
 * reply first dismisses the shared loading dialog, then either shows an error code, shows the
 * server's message, or passes the result to onRefundCreated.
 */
package com.norterix.honor.activity;

import com.norterix.entity.Errors;
import com.norterix.entity.rapidrefund.RefundResultF;
import com.norterix.honor.R;
import com.norterix.net.TypedResponseCallback;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;

class RefundFlowCallback<T> implements TypedResponseCallback.Listener<T> {

    private RefundActivity activity;

    public RefundFlowCallback(RefundActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isRequestValid(long requestCode) {
        // This listener returns true for any request code, so it never marks a reply as stale.
        return true;
    }

    @Override
    public void onError(Exception exception, int i) {
        LoadingDialog2.dismiss();
        activity.showServerErrorText(R.string.server_error_2, Errors.E_65535);
    }

    @Override
    public void onResponse(T result, ApiResponse.Head response) {
        LoadingDialog2.dismiss();
        if (response == null) {
            activity.showServerErrorText(R.string.server_error_1, Errors.E_2);
            return;
        }
        // Only the code "1" counts as success. Calling equals on the literal sends a null code to
        // the failure branch without throwing.
        if (!"1".equals(response.getCode())) {
            if (response.getMessage() != null) {
                // Just show message.
                activity.showShortText(response.getMessage());
            } else {
                activity.showServerErrorText(R.string.server_error_1, Errors.E_3);
            }
        } else {
            if (result == null) {
                activity.showServerErrorText(R.string.server_error_1, Errors.E_1);
            } else {
                // The cast is unchecked, so a result of another type throws ClassCastException
                // here, after the dialog has already been dismissed.
                activity.onRefundCreated((RefundResultF) result);
            }
        }
    }
}
