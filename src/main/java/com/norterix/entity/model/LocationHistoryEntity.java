package com.norterix.entity.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Delivery locations the user chose, newest first, kept in the private "location_history"
 * preferences.
 */
public class LocationHistoryEntity {
	private static final String PREFS = "location_history";
	private static final String KEY = "history";

	public static List<LocationEntity> readHistory(Context context) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
		List<LocationEntity> history = new Gson().fromJson(json, new TypeToken<List<LocationEntity>>() {
		}.getType());
		return history == null ? new ArrayList<LocationEntity>() : history;
	}

	/**
	 * Puts the location first in the history, dropping an earlier entry of the same name, and
	 * stores the history.
	 */
	public static void storeHistory(Context context, LocationEntity location, List<LocationEntity> history) {
		Iterator<LocationEntity> it = history.iterator();
		while (it.hasNext()) {
			String name = it.next().getName();
			if (name != null && name.equals(location.getName())) {
				it.remove();
			}
		}
		history.add(0, location);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY, new Gson().toJson(history)).commit();
	}
}
