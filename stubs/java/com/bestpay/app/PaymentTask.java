// Stand-in for the Bestpay SDK (billing): plain, pays nothing; only the members this app calls.
package com.bestpay.app;

import android.app.Activity;
import android.widget.Toast;

/**
 * Bestpay is not installed: pay opens nothing and tells the user so; no payment result ever comes back.
 */
public class PaymentTask {

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    public void pay(String orderInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "未安装翼支付", Toast.LENGTH_LONG).show();
            }
        });
    }
}
