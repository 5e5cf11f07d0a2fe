// Stand-in for the Suning pay SDK (billing): plain, pays nothing; only the members this app calls.
package com.snpay.sdk.app;

import android.app.Activity;

import com.snpay.sdk.model.PayResult;

/**
 * Suning pay is not installed: pay answers failure.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public PayResult pay(String orderInfo, boolean isShowPayLoading) {
        return new PayResult(PayResultStatus.REQ_FAIL_CODE.getText(), "未安装苏宁易付宝");
    }
}
