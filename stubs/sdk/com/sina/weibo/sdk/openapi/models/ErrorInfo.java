package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

/**
 * Stand-in for the Weibo open API's error record (com.sina.weibo.sdk.openapi.models.ErrorInfo):
 * error and error_code of an error JSON; null when the text is not one.
 */
public class ErrorInfo {
	public String error;
	public String error_code;

	public static ErrorInfo parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			ErrorInfo info = new ErrorInfo();
			info.error = jo.optString("error");
			info.error_code = jo.optString("error_code");
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
