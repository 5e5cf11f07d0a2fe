/*
 * Checks which of the requested runtime permissions the app still lacks and asks the system only
 * for those. The user's answer is then judged by handlePermissionsResult. The callback runs either
 * straight away when nothing is missing, or later when every answer is a grant. The activity has
 * to forward only the results of its own request code, because handlePermissionsResult never
 * compares requestCode.
 */
package com.norterix.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.norterix.utils.ToastBuilder;

import java.util.ArrayList;

/**
 * Asks for runtime permissions; onGranted (may be null) runs once all are granted.
 */
public class PermissionHelper {

    /**
     * Collects every permission not yet granted, so one already held is never asked for again;
     * with no permissions passed at all the list stays empty.
     */
    public static void requestPermissions(Activity activity, int requestCode, Runnable onGranted, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing is missing, so the callback runs at once and synchronously, and no system dialog
        // is shown.
        if (missing.isEmpty()) {
            if (onGranted != null) {
                onGranted.run();
            }
        } else {
            // The answer comes back later to the activity's onRequestPermissionsResult with this
            // requestCode, and the caller must pass it on to handlePermissionsResult.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * After the user's answer: runs onGranted, or shows why the permissions are needed.
     */
    public static void handlePermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults, Runnable onGranted, String rationale) {
        // An empty result array means the request ended without an answer (for example, it was
        // interrupted), so it is treated like a refusal.
        if (grantResults.length == 0) {
            ToastBuilder.makeText(activity, rationale, Toast.LENGTH_LONG).show();
            return;
        }
        // A single denial is enough: if one of two permissions is granted and the other denied,
        // only the rationale toast appears and onGranted does not run.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastBuilder.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (onGranted != null) {
            onGranted.run();
        }
    }
}
