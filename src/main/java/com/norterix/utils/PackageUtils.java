/*
 * Reports whether any activity of a given package can be resolved, asking the package manager of
 * the given context.
 */
package com.norterix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norterix.entity.Session;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    private static PackageManager packageManager = Session.getInstance().getPackageManager();
    private static List<String> packageNames = new ArrayList<>();

    /**
     * 判断手机是否安装了该应用
     *
     * @return true 已安装 false 未安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        final Intent intent = new Intent();
        // An intent with only a package set matches that package's activities. A non-empty result
        // counts as installed, and a null or empty list as not installed.
        intent.setPackage(packageName);
        final List<ResolveInfo> resolveInfos =
                context.getPackageManager().queryIntentActivities(intent, 131072);
        return resolveInfos != null && resolveInfos.size() > 0;
    }
}
