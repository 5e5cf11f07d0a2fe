package com.norterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings kept on the device: in "user" the phone (Mobile, the key login writes too),
 * the time the last code text was sent, and the flags of the account screens; in "Setting" the
 * delivery city.
 */
public class UserPrefs {

    private static SharedPreferences user(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static String getPhone(Context context) {
        return user(context).getString("Mobile", "");
    }

    public static void savePhone(Context context, String phone) {
        user(context).edit().putString("Mobile", phone).commit();
    }

    public static long getLastSendTime(Context context) {
        return user(context).getLong("CodeSendTime", 0L);
    }

    public static void setLastSendTime(Context context, long time) {
        user(context).edit().putLong("CodeSendTime", time).commit();
    }

    public static String getCity(Context context) {
        return context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("city", "");
    }

    /**
     * false while a union-login account still has to be bound (no password of its own yet).
     */
    public static void setUnionLoginBindFlag(Context context, boolean pwdModified) {
        user(context).edit().putBoolean("PwdModified", pwdModified).commit();
    }

    public static boolean isPwdModified(Context context) {
        return user(context).getBoolean("PwdModified", false);
    }

    public static boolean isExchangeClauseAccepted(Context context) {
        return user(context).getBoolean("ExchangeClauseAccepted", false);
    }

    public static void setExchangeClauseAccepted(Context context, boolean accepted) {
        user(context).edit().putBoolean("ExchangeClauseAccepted", accepted).commit();
    }
}
