package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;

/**
 * Stand-in for the iFlytek speech SDK's built-in dictation dialog. The app only creates one (it
 * shows its own popup and uses SpeechRecognizer), so only the constructor is here.
 */
public class RecognizerDialog {
	private final Context context;
	private final InitListener initListener;

	public RecognizerDialog(Context context, InitListener listener) {
		this.context = context;
		this.initListener = listener;
	}
}
