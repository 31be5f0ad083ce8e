package cn.soltetro.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns an iFlytek dictation result ({"ws":[{"cw":[{"w":"…"}]}…]}) into its text: the first
 * candidate word of every ws entry, in order. A result it can't read gives "".
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		if (json == null || json.length() == 0) {
			return "";
		}
		try {
			JSONObject joResult = new JSONObject(new JSONTokener(json));
			JSONArray words = joResult.optJSONArray("ws");
			if (words == null) {
				return "";
			}
			for (int i = 0; i < words.length(); i++) {
				JSONObject word = words.optJSONObject(i);
				JSONArray items = word == null ? null : word.optJSONArray("cw");
				if (items == null || items.length() == 0) {
					continue;
				}
				JSONObject obj = items.optJSONObject(0);
				if (obj != null) {
					ret.append(obj.optString("w", ""));
				}
			}
		} catch (Exception e) {
			LogUtils.DebugLog("parseIatResult " + e);
		}
		return ret.toString();
	}
}
