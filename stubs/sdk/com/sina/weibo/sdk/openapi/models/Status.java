package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

/**
 * Stand-in for the Weibo open API's status record (com.sina.weibo.sdk.openapi.models.Status):
 * created_at, id and text; null when the text is not a status JSON.
 */
public class Status {
	public String created_at;
	public String id;
	public String text;

	public static Status parse(String json) {
		try {
			return parse(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	static Status parse(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		Status s = new Status();
		s.created_at = jo.optString("created_at");
		s.id = jo.optString("id");
		s.text = jo.optString("text");
		return s;
	}
}
