package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's answer listener (com.tencent.tauth.IUiListener), which no registry
 * serves: sign-in, profile and share calls answer through it.
 */
public interface IUiListener {
	/** The answer: a JSONObject (sign-in, profile, share). */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
