package com.weibo.org.json;

/**
 * Stand-in for the org.json copy bundled in the old Weibo library (com.weibo.org.json), which no
 * registry serves: the error of a malformed text or a missing key.
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
