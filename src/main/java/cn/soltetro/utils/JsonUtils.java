package cn.soltetro.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.soltetro.protocol.Action;

/**
 * Null-tolerant JSON readers: a missing key or a null object gives "" / 0 / false / null
 * instead of an exception.
 */
public class JsonUtils {

	public static String getString(JSONObject jo, String key) {
		if (jo == null || key == null || !jo.has(key) || jo.isNull(key)) {
			return "";
		}
		try {
			return jo.getString(key);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getString(JSONArray ja, int index) {
		if (ja == null || index < 0 || index >= ja.length() || ja.isNull(index)) {
			return "";
		}
		try {
			return ja.getString(index);
		} catch (Exception e) {
			return "";
		}
	}

	public static int getInt(JSONObject jo, String key) {
		if (jo == null || key == null || !jo.has(key) || jo.isNull(key)) {
			return 0;
		}
		try {
			return jo.getInt(key);
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getLong(JSONObject jo, String key) {
		if (jo == null || key == null || !jo.has(key) || jo.isNull(key)) {
			return 0;
		}
		try {
			return jo.getLong(key);
		} catch (Exception e) {
			return 0;
		}
	}

	/** True for a JSON true, the text "true" (any case) and a non-zero number. */
	public static boolean getBoolean(JSONObject jo, String key) {
		if (jo == null || key == null || !jo.has(key) || jo.isNull(key)) {
			return false;
		}
		try {
			Object o = jo.get(key);
			if (o instanceof Boolean) {
				return ((Boolean) o).booleanValue();
			}
			if (o instanceof Number) {
				return ((Number) o).intValue() != 0;
			}
			String s = o.toString().trim();
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		} catch (Exception e) {
			return false;
		}
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		if (jo == null || key == null) {
			return null;
		}
		return jo.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		if (jo == null || key == null) {
			return null;
		}
		return jo.optJSONArray(key);
	}

	/** The element at index as an object, or null. */
	public static JSONObject getJsonArray(JSONArray ja, int index) {
		if (ja == null || index < 0 || index >= ja.length()) {
			return null;
		}
		return ja.optJSONObject(index);
	}

	/** Adds each action under the object's "action" key (one object or an array of them). */
	public static void parseActionArray(ArrayList<Action> list, JSONObject jo) {
		if (list == null || jo == null || !jo.has("action")) {
			return;
		}
		JSONArray array = jo.optJSONArray("action");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					Action action = new Action();
					action.parse(o);
					list.add(action);
				}
			}
			return;
		}
		JSONObject o = jo.optJSONObject("action");
		if (o != null) {
			Action action = new Action();
			action.parse(o);
			list.add(action);
		}
	}
}
