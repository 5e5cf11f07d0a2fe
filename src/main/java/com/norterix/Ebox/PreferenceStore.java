/*
 * Reads and writes strings in one private SharedPreferences file named by NAME, opening it through
 * the given context on every call.
 */
package com.norterix.Ebox;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The box pages' own settings (the uploaded voice note of each button); cleared at logout.
 */
public class PreferenceStore {
    private static final String NAME = "ebox";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}
