/*
 * Static wrappers over one private SharedPreferences file named PREFERENCE_NAME. Each call looks
 * the file up through the given context, and every write is committed on the calling thread.
 */
package com.fenrarix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置读写，键为StaticArguments中的字面值
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "ybb_preferences";

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE restricts the file to this app, and every helper reaches the same instance
		// by this name.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks until the value is stored; its success flag is not returned to the caller.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// Returns null when the key is absent.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		// getInt throws ClassCastException if the key holds a value of another type.
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// Returns false when the key is absent.
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}
}
