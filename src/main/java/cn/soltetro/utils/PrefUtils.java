/*
 * Reads and writes single boolean, string and int values in the app's default shared preferences.
 * Each getter returns the given default, and each setter does nothing, when the context is null.
 * Setters use commit(), so the value is written before they return.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Small getters and setters over the app's default shared preferences. */
public class PrefUtils {

	private static SharedPreferences prefs(Context context) {
		// Prefers the application context so callers from any activity or service reach the same
		// file; falls back to the given context when getApplicationContext returns null.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		if (context == null) {
			return defValue;
		}
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		if (context != null) {
			prefs(context).edit().putBoolean(key, value).commit();
		}
	}

	public static String getPrefString(Context context, String key, String defValue) {
		if (context == null) {
			return defValue;
		}
		return prefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		if (context != null) {
			prefs(context).edit().putString(key, value).commit();
		}
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		if (context == null) {
			return defValue;
		}
		// getInt throws ClassCastException if the key already holds a non-int value.
		return prefs(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		if (context != null) {
			prefs(context).edit().putInt(key, value).commit();
		}
	}
}
