package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's engine-start callback (only the member the app calls).
 * Code 0 means the engine is ready.
 */
public interface InitListener {
	void onInit(int code);
}
