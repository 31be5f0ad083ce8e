/*
 * Handles the live-room alarm broadcast. It posts a notification saying the booked room has
 * started, then removes the booking from LiveRoomAlarm. Tapping the notification opens
 * SolteTroMainActivity with every extra the alarm carried. Both the notification and its
 * PendingIntent use the booking's p_id, so each room has at most one notification showing.
 */
package cn.privilin.cloudfm.liveroom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.R;

public class LiveRoomAlarmReceiver extends BroadcastReceiver {

	/**
	 * Set by onReceive before showNotification runs; showNotification reads them instead of taking
	 * parameters.
	 */
	private Intent intent;
	private Context context;
	
	private String liveRoomName = "直播间";

	private static final String CHANNEL_ID = "liveroom_alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.d("LiveRoomAlarmReceiver " + intent.getAction());
		this.context = context;
		this.intent = intent;

		GetChatRoomConData mRadioData = (GetChatRoomConData) intent
				.getSerializableExtra("StartLiveRoomData");

		if (mRadioData != null) {
			// The room name, wrapped in Chinese title marks, goes into both the ticker and the
			// title.
			liveRoomName = "《" + mRadioData.name + "》";
			showNotification(mRadioData);
			// The booking is dropped only after the notification is posted; a broadcast without
			// the booking extra does neither.
			LiveRoomAlarm.getInstance().hasAlarm(mRadioData);
		}
	}

	private void showNotification(GetChatRoomConData mRadioData) {
		// 1、创建一个通知

		Notification notification = new Notification();
		// This legacy object only gathers the icon, defaults, time and ticker, which are copied
		// into the Builder below.
		notification.icon = R.drawable.ic_launcher;
		notification.defaults = Notification.DEFAULT_LIGHTS;// 闪光
		notification.defaults |= Notification.DEFAULT_SOUND;// 叮咚~~~的声音
		notification.defaults |= Notification.DEFAULT_VIBRATE;// 震动
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.when = System.currentTimeMillis();
		
		notification.tickerText = "预约的"+liveRoomName+"开始了，快点我收听吧~";

		// 2、为通知设置事件
		Intent notificationIntent = new Intent(context,
				SolteTroMainActivity.class);
		// Copies both alarm extras, so the activity receives the booking under
		// "StartLiveRoomData".
		notificationIntent.putExtras(intent);
		// Keyed by p_id; FLAG_UPDATE_CURRENT gives an earlier tap intent for the same room the new
		// extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				Integer.valueOf(mRadioData.p_id), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		notification = new Notification.Builder(context).setSmallIcon(notification.icon)
				.setDefaults(notification.defaults).setAutoCancel(true).setWhen(notification.when)
				.setTicker(notification.tickerText).setContentTitle("预约的"+liveRoomName+"开始了，快点我收听吧~")
				.setContentText(mRadioData.topic).setContentIntent(contentIntent).getNotification();
		
		// 3、把Notification发给NotificationManager
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification shows only in a channel.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new android.app.NotificationChannel(
					CHANNEL_ID, "直播间预约", NotificationManager.IMPORTANCE_DEFAULT));
			// recoverBuilder reopens the built notification so the channel id can be added without
			// repeating each setter.
			notification = Notification.Builder.recoverBuilder(context, notification)
					.setChannelId(CHANNEL_ID).build();
		}

		// Same id as the request code, so a second alarm for one room replaces its notification.
		notificationManager.notify(Integer.valueOf(mRadioData.p_id),
				notification);
	}

}
