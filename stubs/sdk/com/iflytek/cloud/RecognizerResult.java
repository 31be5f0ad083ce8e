package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's recognition result: the result JSON as a string, in the
 * dictation form {"sn":1,"ls":false,"ws":[{"cw":[{"w":"..."}]}, ...]}.
 */
public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String json) {
		resultString = json;
	}

	public String getResultString() {
		return resultString;
	}
}
