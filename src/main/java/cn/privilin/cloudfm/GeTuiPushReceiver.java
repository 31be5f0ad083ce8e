package cn.privilin.cloudfm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GeTuiData;

import com.igexin.sdk.PushConsts;

/**
 * Getui's broadcast to the app (com.igexin.sdk.action.<PUSH_APPID>): a pushed message. Its payload
 * is read by GeTuiData.parse and handed to UmengDelayReceiver (Delay_UMENG, extra GeTuiData): at
 * once, or by an alarm at the time sub_time gives when that is still to come.
 */
public class GeTuiPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.getInt("action") != PushConsts.GET_MSG_DATA
				|| bundle.getByteArray("payload") == null) {
			return;
		}
		GeTuiData data = new GeTuiData();
		data.parse(new String(bundle.getByteArray("payload")));
		data.taskid = bundle.getString("taskid", "");
		data.messageid = bundle.getString("messageid", "");
		Intent delay = new Intent(context, UmengDelayReceiver.class);
		delay.setAction(UmengDelayReceiver.QUERYUMENG);
		delay.putExtra("GeTuiData", data);
		long at = CommUtils.dateConverToLongTime(data.sub_time[0]);
		if (at > System.currentTimeMillis()) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, at, PendingIntent.getBroadcast(context, data.id, delay,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		} else {
			context.sendBroadcast(delay);
		}
	}
}
