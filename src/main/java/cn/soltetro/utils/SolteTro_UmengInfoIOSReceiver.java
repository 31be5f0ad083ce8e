package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The iOS binding's poll alarm (UmengIOSMsgManager.queryPushMsg, action IOS.QUERY_UMENG): has
 * YtService poll the iOS binding again with the alarm's tig.
 */
public class SolteTro_UmengInfoIOSReceiver extends BroadcastReceiver {
	public static final String QUERY_UMENG_IOS = "android.intent.action.soltetro.IOS.QUERY_UMENG";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !QUERY_UMENG_IOS.equals(intent.getAction())) {
			return;
		}
		SolteTro_UmengInfoReceiver.startPoll(context, intent, YtService.TARGET_IOS);
	}
}
