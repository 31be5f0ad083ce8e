package com.weibo.org.json;

/**
 * Stand-in for the org.json copy bundled in the old Weibo library (com.weibo.org.json), which no
 * registry serves; only the members the app calls, over Android's org.json.
 */
public class JSONArray {
	private final org.json.JSONArray mArray;

	JSONArray(org.json.JSONArray a) {
		mArray = a;
	}

	public int length() {
		return mArray.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(mArray.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return mArray.toString();
	}
}
