/*
 * Reacts to the broadcast whose action equals QUERYPUSH by sending two start requests to YtService
 * in a fixed order: first the "start_simulate" action with extra "tig" set to "push", then the
 * "start_push" action. A null intent or any other action is ignored.
 */
package cn.privilin.cloudfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.utils.YtService;

/**
 * 处理延时推送广播
 * 
 */
public class PushDelayReceiver extends BroadcastReceiver {

	/**
	 * The action string is compared exactly in onReceive, so the sender must set this value as the
	 * intent action.
	 */
	public static final String QUERYPUSH = "android.intent.action.soltetro.Delay_PUSH";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !intent.getAction().equals(QUERYPUSH))
			return;
		// 首先启动 start_simulate，来源标记为 push
		Intent intent_simulate = new Intent(context, YtService.class);
		intent_simulate.setAction("start_simulate");
		intent_simulate.putExtra("tig", "push");
		context.startService(intent_simulate);
		// 然后启动推送查询的服务
		Intent intent_push = new Intent(context, YtService.class);
		intent_push.setAction("start_push");
		context.startService(intent_push);
	}

}
