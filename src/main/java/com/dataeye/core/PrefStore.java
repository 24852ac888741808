/*
 * Wraps two SharedPreferences stores. One is a per-app-id file opened by open() and held
 * statically. The other is the fixed "dc.current.preferences" file, reached directly through a
 * context. getString, putString and remove fall back to the default, do nothing, or return false
 * until open has run. Writes use commit, which waits for the disk write.
 */
package com.dataeye.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefStore {
	/**
	 * %1$s takes the app id, e.g. "abc" gives "dc.abc.preferences".
	 */
	public static String prefsFileFormat = "dc.%1$s.preferences";
	private static SharedPreferences prefs = null;

	/**
	 * A later call replaces the store, so reads and writes follow the last app id opened.
	 */
	public static void open(Context context, String appId) {
		prefs = context.getApplicationContext().getSharedPreferences(
				String.format(prefsFileFormat, appId), Activity.MODE_PRIVATE);
	}

	public static String getCurrentString(Context context, String key,
			String defaultValue) {
		String result = defaultValue;
		SharedPreferences currentPrefs = context.getSharedPreferences("dc.current.preferences", Activity.MODE_PRIVATE);
		if (currentPrefs != null)
			result = currentPrefs.getString(key, defaultValue);
		return result;
	}

	/**
	 * Returns the default before open() or when the read throws, for example when the key holds a
	 * non-string value.
	 */
	public static String getString(String key, String defaultValue) {
		String ret = defaultValue;
		try {
			if (prefs != null) {
				ret = prefs.getString(key, defaultValue);
			}
		} catch (Exception e) {
			DebugLogger.logThrowable(
					"Get SharedPreferences Info , error" + e.getMessage(), e);
		}
		return ret;
	}

	public static void putString(String key, String value) {
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public static boolean remove(String key) {
		if (prefs != null) {
			Editor editor = prefs.edit();
			// Returns commit's result; false also when the store is not open.
			return editor.remove(key).commit();
		} else {
			return false;
		}
	}

	public static void saveCurrent(Context context, String key, String value) {
		SharedPreferences currentPrefs = context.getSharedPreferences("dc.current.preferences", Activity.MODE_PRIVATE);
		if (currentPrefs != null) {
			Editor editor = currentPrefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
}
