// Stand-in for the Bestpay SDK (billing): plain, pays nothing; only the members this app calls.
package com.bestpay.app;

import android.app.Activity;

/**
 * Bestpay is not installed: pay opens nothing, so no payment result ever comes back.
 */
public class PaymentTask {

    public PaymentTask(Activity activity) {
    }

    public void pay(String orderInfo) {
    }
}
