package com.norterix.entity;

import android.content.Context;

/**
 * What the app keeps about the signed-in user: the private "user" preferences.
 */
public class UserCache {

	public static void clear(Context context) {
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
