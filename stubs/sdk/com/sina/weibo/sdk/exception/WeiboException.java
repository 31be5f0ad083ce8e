package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's error (com.sina.weibo.sdk.exception.WeiboException), which no
 * registry serves. Its message may be the platform's error JSON (ErrorInfo.parse reads it).
 */
public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException() {
		super();
	}

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(String message, Throwable cause) {
		super(message, cause);
	}
}
