package cn.soltetro.alarm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in a named SharedPreferences file (the live room keeps its praised message ids in
 * "room_praise").
 */
public class PreferencesUtils {

	public static String getString(Context context, String file, String key, String defValue) {
		if (context == null || file == null || key == null) {
			return defValue;
		}
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void writeString(Context context, String file, String key, String value) {
		if (context == null || file == null || key == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
}
