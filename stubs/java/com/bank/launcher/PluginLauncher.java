// Stand-in for the ABC bank payment plug-in launcher (billing): plain, not installed, pays nothing; only the members this app calls.
package com.bank.launcher;

import android.app.Activity;
import android.content.Context;

/**
 * The bank's app is not installed: launch opens nothing, so no payment result ever comes back.
 */
public class PluginLauncher {

    public static boolean isInstalled(Context context) {
        return false;
    }

    public static void launch(Activity activity, String packageName, String activityName, String method, String data) {
    }
}
