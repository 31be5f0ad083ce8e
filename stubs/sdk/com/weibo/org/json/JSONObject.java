package com.weibo.org.json;

/**
 * Stand-in for the org.json copy bundled in the old Weibo library (com.weibo.org.json), which no
 * registry serves; only the members the app calls, over Android's org.json.
 */
public class JSONObject {
	private final org.json.JSONObject mObject;

	public JSONObject(String source) throws JSONException {
		try {
			mObject = new org.json.JSONObject(source == null ? "" : source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject o) {
		mObject = o;
	}

	public boolean has(String key) {
		return mObject.has(key);
	}

	public String getString(String key) throws JSONException {
		try {
			return mObject.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(mObject.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return mObject.toString();
	}
}
