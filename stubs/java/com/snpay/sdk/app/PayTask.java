// Stand-in for the Suning pay SDK (billing): plain, pays nothing; only the members this app calls.
package com.snpay.sdk.app;

import android.app.Activity;

import com.snpay.sdk.model.PayResult;

/**
 * Suning pay is not installed: pay answers failure, unless a test sets paid.
 */
public class PayTask {

    /** For tests only: makes pay answer success. */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    public PayResult pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return new PayResult(PayResultStatus.REQ_SUCCESS_CODE.getText(), "支付成功");
        }
        return new PayResult(PayResultStatus.REQ_FAIL_CODE.getText(), "未安装苏宁易付宝");
    }
}
