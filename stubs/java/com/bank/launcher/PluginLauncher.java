// Stand-in for the ABC bank payment plug-in launcher (billing): plain, not installed, pays nothing; only the members this app calls.
package com.bank.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The bank's app is not installed. A test may set paid: the plug-in then counts as installed and
 * launch answers a paid result, as the bank's app does, by starting the given activity of the
 * given package with the extra "from_bankabc_param" = "STT=0000".
 */
public class PluginLauncher {

    /** For tests only: installed, and every payment paid. */
    public static boolean paid;

    public static boolean isInstalled(Context context) {
        return paid;
    }

    public static void launch(Activity activity, String packageName, String activityName, String method, String data) {
        if (!paid) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from_bankabc_param", "STT=0000");
        activity.startActivity(intent);
    }
}
