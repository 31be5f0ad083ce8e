package cn.privilin.cloudfm.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * Puts the next timed play back into AlarmManager after a reboot or a change of the clock or time
 * zone (AlarmManager forgets its alarms on reboot).
 */
public class AlarmInitReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (SolteTroApplication.mContext == null) {
			SolteTroApplication.mContext = context;
		}
		LogUtils.d("AlarmInitReceiver " + intent.getAction());
		Alarms.setNextAlert(context);
	}
}
