package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the chat SDK's incoming voice-call broadcast (registered by SolteTroApplication).
 * The app has no call screen, so the call is only logged.
 */
public class VoiceCallReceiver extends BroadcastReceiver {
	private static final String TAG = "VoiceCallReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		Log.d(TAG, "incoming call from " + from + " type " + type);
	}
}
