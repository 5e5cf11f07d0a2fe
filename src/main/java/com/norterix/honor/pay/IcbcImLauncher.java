/*
 * Implements the ICBC pay channel. It checks whether the com.icbc.im package is installed and,
 * when asked, opens that app on the UI thread with a deep link built from the payment data.
 */
package com.norterix.honor.pay;

import android.content.Intent;
import android.net.Uri;

import com.norterix.entity.Session;
import com.norterix.honor.pay.channel.IcbcPayChannel;
import com.norterix.utils.PackageUtils;
import com.norterix.utils.ToastBuilder;

/**
 * 调起 com.icbc.im 客户端进行支付
 */

public class IcbcImLauncher implements IcbcPayChannel {
    @Override
    public boolean isAppInstalled(final PayParams params) {
        if (PackageUtils.isPackageInstalled(Session.getInstance(), "com.icbc.im")) {
            return true;
        }
        return false;
    }

    @Override
    public void launchIcbcIm(final PayParams params) {
        // The launch is posted to params.activity's UI thread, so callers may invoke this from any
        // thread.
        params.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    // NEW_TASK lets the bank app open in a task of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.icbc.im");
                    intent.setData(Uri.parse("com.icbc.im://"+params.payData));
                    params.activity.startActivity(intent);
                } catch (Exception e) {
                    ToastBuilder.makeText(params.activity, "支付数据异常", 1).show();
                }
            }
        });

    }
}
