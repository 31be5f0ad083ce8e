/*
 * Turns the push poll alarm into a YtService start that polls the Android binding. startPoll is
 * shared with the iOS receiver, which passes its own target.
 */
package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The push poll alarm (UmengMsgManager.queryPushMsg, action QUERY_UMENG): has YtService poll
 * again with the alarm's tig.
 */
public class SolteTro_UmengInfoReceiver extends BroadcastReceiver {
	public static final String QUERY_UMENG = "android.intent.action.soltetro.QUERY_UMENG";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !QUERY_UMENG.equals(intent.getAction())) {
			return;
		}
		startPoll(context, intent, YtService.TARGET_ANDROID);
	}

	static void startPoll(Context context, Intent intent, String target) {
		String tig = intent.getStringExtra("tig");
		// An empty or missing tig becomes "alarm", so the service always gets a trigger name.
		if (TextUtils.isEmpty(tig)) {
			tig = "alarm";
		}
		LogUtils.DebugLog("Umeng alarm " + target + " tig " + tig);
		Intent start = new Intent(context, YtService.class);
		start.setAction(YtService.ACTION_START_PUSH_UMENG);
		start.putExtra("tig", tig);
		// The target extra makes YtService poll only this binding.
		start.putExtra(YtService.EXTRA_TARGET, target);
		// startService can throw on newer Android when the app is in the background; the error is
		// logged and this poll is skipped.
		try {
			context.startService(start);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
}
