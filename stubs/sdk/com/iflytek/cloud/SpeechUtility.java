package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's utility: keeps the parameter string it was created with.
 */
public class SpeechUtility {
	private static SpeechUtility utility;
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility(params);
		}
		return utility;
	}

	/** The utility createUtility made, or null before that (the recognizer then fails to start). */
	public static synchronized SpeechUtility getUtility() {
		return utility;
	}
}
