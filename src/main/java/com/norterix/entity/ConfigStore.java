package com.norterix.entity;

import android.content.Context;

/**
 * Settings of the app, kept in the private "config" preferences.
 */
public class ConfigStore {
	private static final String PREFS = "config";

	public static String get(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void remove(Context context, String key) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
