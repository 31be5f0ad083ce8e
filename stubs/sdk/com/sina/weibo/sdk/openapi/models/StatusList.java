package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Weibo open API's status list (com.sina.weibo.sdk.openapi.models.StatusList):
 * the statuses and total_number; null when the text is not such a JSON.
 */
public class StatusList {
	public ArrayList<Status> statusList = new ArrayList<Status>();
	public int total_number;

	public static StatusList parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			StatusList l = new StatusList();
			l.total_number = jo.optInt("total_number");
			JSONArray ja = jo.optJSONArray("statuses");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				Status s = Status.parse(ja.optJSONObject(i));
				if (s != null) {
					l.statusList.add(s);
				}
			}
			return l;
		} catch (Exception e) {
			return null;
		}
	}
}
