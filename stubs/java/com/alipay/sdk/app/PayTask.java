// Stand-in for the Alipay SDK (billing and sign-in): plain, pays nothing and signs nobody in; only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Alipay is not installed: pay answers the failure status 4000 with that as memo, unless a test
 * sets paid, which answers the success status 9000.
 */
public class PayTask {

    /** For tests only: makes pay answer success. */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={4000};memo={未安装支付宝};result={}";
    }
}
