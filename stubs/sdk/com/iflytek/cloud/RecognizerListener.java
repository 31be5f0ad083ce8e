package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek speech SDK's dictation listener (the members the app implements).
 * SpeechRecognizer's stand-in calls them in the order of a real session: begin, volume, end,
 * results (the last one with isLast true), or error.
 */
public interface RecognizerListener {
	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
