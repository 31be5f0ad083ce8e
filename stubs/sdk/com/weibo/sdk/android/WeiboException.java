package com.weibo.sdk.android;

/**
 * Stand-in for the old Weibo library's error (com.weibo.sdk.android.WeiboException), which no
 * registry serves: a message with a status code, or a wrapped cause.
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = -1;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public WeiboException(Exception cause) {
		super(cause);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
