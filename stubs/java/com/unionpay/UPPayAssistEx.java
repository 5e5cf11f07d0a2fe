// Stand-in for the UnionPay SDK (billing): plain, its plug-in is not installed and pays nothing; only the members this app calls.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The UnionPay plug-in is not installed: a payment starts nothing, tells the user so and answers
 * PLUGIN_NOT_FOUND, and the device-pay query reports an error on the main looper.
 */
public class UPPayAssistEx {

    /** Answer of a payment start while the plug-in is missing. */
    private static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Toast.makeText(activity, "未安装银联支付控件", Toast.LENGTH_LONG).show();
        return PLUGIN_NOT_FOUND;
    }

    public static int startSEPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode,
                                 String seType) {
        return PLUGIN_NOT_FOUND;
    }

    public static int getSEPayInfo(Context context, final UPQuerySEPayInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError("", "", String.valueOf(PLUGIN_NOT_FOUND), "未安装银联支付控件");
            }
        });
        return PLUGIN_NOT_FOUND;
    }
}
