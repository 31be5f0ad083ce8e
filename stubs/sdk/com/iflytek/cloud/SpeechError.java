package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's error: a code and a description.
 */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String description;

	public SpeechError(int code, String description) {
		super(description);
		this.errorCode = code;
		this.description = description == null ? "" : description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The description, followed by the code when withCode is true. */
	public String getPlainDescription(boolean withCode) {
		if (withCode) {
			return description + "(错误码:" + errorCode + ")";
		}
		return description;
	}
}
