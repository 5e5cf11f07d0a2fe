/*
 * Static helpers for showing a logged toast, dismissing a shared dialog and checking input with
 * regular expressions, plus an equalsAny membership test. The toast and dialog references are
 * static fields, so every caller shares them.
 */
package com.norterix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.regex.Pattern;

public class ValidateUtils {
    private static Dialog progressDialog;
    private static ToastBuilder toastHelper;
    private static String HEX_DIGITS = "0123456789ABCDEF";

    public final static void dismissDialog() {
        // Clears the reference after dismissing, so later calls do nothing until a dialog is
        // stored again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final static void showToast(Activity activity, String message) {
        showToast(activity, message, null);
    }

    public final static void showToast(final Activity activity, final String message, String level) {
        // "w" and "e" pick warning and error log levels; anything else, including null, logs at
        // debug.
        if ("w".equals(level)) {
            Log.w("sdkDemo", message);
        } else if ("e".equals(level)) {
            Log.e("sdkDemo", message);
        } else {
            Log.d("sdkDemo", message);
        }
        // Posting to the UI thread lets callers use this from any thread; activity must be
        // non-null.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (toastHelper != null) {
                    toastHelper = null;
                }
                // Each call replaces the shared reference with a new toast.
                toastHelper = ToastBuilder.makeText(activity, message, Toast.LENGTH_SHORT);
                toastHelper.show();
            }
        });
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        return isMobileNumber(phoneNumber);
    }

    public static boolean isMobileNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Accepts exactly 11 ASCII digits, e.g. "12345678901" passes while "+8612345678901" and
        // "1234567890" fail.
        Pattern pattern = Pattern.compile("^\\d{11}$");
        return pattern.matcher(phoneNumber).matches();
    }

    public static boolean isNumericCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[0-9]^\\d{4,20}$");
        return pattern.matcher(code).matches();
    }

    public static boolean isValidNickname(String nickName) {
        // matches() needs the whole string to be 1 to 20 characters, each a CJK ideograph in
        // U+4E00–U+9FA5, an ASCII letter, a digit, "-" or "_". Null input throws, since there is
        // no null check here.
        return Pattern.compile("([\\u4e00-\\u9fa5]|[a-z]|[A-Z]|(\\d)|(-)|(_)){1,20}").matcher(nickName)
                .matches();
    }

    public static boolean isValidAccountName(String accountName) {
        // Same character set as isValidNickname, but 4 to 20 characters.
        return Pattern.compile("([\\u4e00-\\u9fa5]|[a-z]|[A-Z]|(\\d)|(-)|(_)){4,20}")
                .matcher(accountName).matches();
    }

    public static boolean equalsAny(String source, String... targets) {
        boolean matched = false;
        for (String s : targets) {
            // TextUtils.equals is null-safe, so a null source matches a null target. With no
            // targets the loop never runs and the result is false.
            if (TextUtils.equals(source, s)) {
                matched = true;break;
            }
        }
        return matched;
    }
}
