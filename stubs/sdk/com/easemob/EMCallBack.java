package com.easemob;

/**
 * Stand-in for the easemob chat SDK's result callback (only the members the app calls).
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
