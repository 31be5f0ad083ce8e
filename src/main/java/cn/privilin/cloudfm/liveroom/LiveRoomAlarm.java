/*
 * Keeps the list of booked live rooms that should raise a reminder, schedules one wake-up alarm
 * per booking with the system AlarmManager, and saves the list by serialising it to the file
 * "_alarm_" under the application's file folder. A single shared instance reads that file when it
 * is first created. setAlarm schedules and saves, cancelAlarm unschedules and saves, and hasAlarm
 * only drops the list entry once the alarm has fired. Each alarm is a broadcast to
 * LiveRoomAlarmReceiver carrying the booking under "StartLiveRoomData", with the booking's p_id as
 * request code.
 */
package cn.privilin.cloudfm.liveroom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

public class LiveRoomAlarm {

	/**
	 * Bookings that have a scheduled alarm; isAlarm answers from this list, and loading replaces
	 * it wholesale with the saved list.
	 */
	private ArrayList<GetChatRoomConData> datas = new ArrayList<GetChatRoomConData>();

	private static LiveRoomAlarm smAlarm;

	/**
	 * The saved list is read here, so the first getInstance call does file I/O on the calling
	 * thread.
	 */
	private LiveRoomAlarm() {
		readLocalAlarm();
	}

	public static LiveRoomAlarm getInstance() {
		if (smAlarm == null) {
			smAlarm = new LiveRoomAlarm();
		}
		return smAlarm;
	}

	/**
	 * The next getInstance builds a new instance that rereads the file; alarms already scheduled
	 * stay with the system.
	 */
	public static void destoryInstance() {
		if (smAlarm != null) {
			smAlarm = null;
		}
	}

	private void checkList() {

		// The index only advances when an entry is kept, because removing an entry shifts the next
		// one into position i.
		int i = 0;
		while (i < datas.size()) {
			GetChatRoomConData data = datas.get(i);

			if (data.isCurTime() || data.isLiveRoomEnd()) {
				cancelAlarm(SolteTroApplication.mContext, data);
				datas.remove(data);
			} else {
				updateAlarm(SolteTroApplication.mContext, data);
				i++;
			}
		}
		// Written once after the loop, so the file matches the pruned list.
		saveLocal();
	}

	private void saveLocal_remove(GetChatRoomConData data) {
		datas.remove(data);

		saveLocal();
	}

	private void saveLocal() {
		ObjectUtils.saveObjectData(
				datas,
				SolteTroApplication.gFileFolder + File.separator + "_alarm_");
	}

	private void readLocalAlarm() {
		Object obj = ObjectUtils.loadObjectData(SolteTroApplication.gFileFolder
				+ File.separator + "_alarm_");
		// A null result, or an object that is not an ArrayList, leaves the empty list in place.
		if (obj != null && obj instanceof ArrayList) {
			datas = (ArrayList) obj;
		}
	}

	/**
	 * Called after the alarm fired, so only the list entry and its saved copy go; removal matches
	 * by equals.
	 */
	public void hasAlarm(GetChatRoomConData getChatRoomConData) {
		if (getChatRoomConData != null) {
			saveLocal_remove(getChatRoomConData);
		}
	}

	public static final boolean isTest = false;

	public static final String Action_LiveRoom_Alarm = "Action_LiveRoom_Alarm";

	private static final int test_delay_time = 10000;

	private void updateAlarm(Context context,
			GetChatRoomConData getChatRoomConData) {
		if (context != null && getChatRoomConData != null) {
			Intent intent = new Intent(context, LiveRoomAlarmReceiver.class);
			intent.setAction(Action_LiveRoom_Alarm);
			intent.putExtra("StartLiveRoomActivity", true);
			intent.putExtra("StartLiveRoomData", getChatRoomConData);
			// p_id must be a decimal integer or Integer.valueOf throws NumberFormatException;
			// FLAG_UPDATE_CURRENT lets a repeat call for the same p_id reuse the PendingIntent
			// with the new extras.
			PendingIntent pi = PendingIntent.getBroadcast(context,
					Integer.valueOf(getChatRoomConData.p_id), intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			long startT = CommUtils.dateConverToLongTime(getChatRoomConData.start_time);
			// RTC_WAKEUP fires at wall-clock time startT even while the device sleeps; a time
			// already past fires at once.
			alarmManager.set(AlarmManager.RTC_WAKEUP, startT, pi);
		}
	}

	public void setAlarm(Context context, GetChatRoomConData getChatRoomConData) {

		if (context != null && getChatRoomConData != null) {
			// A second call for an equal booking appends another list entry, while the system
			// keeps one alarm per request code.
			updateAlarm(context, getChatRoomConData);
			datas.add(getChatRoomConData);
			saveLocal();
		}
	}

	public void cancelAlarm(Context context,
			GetChatRoomConData getChatRoomConData) {
		if (context != null && getChatRoomConData != null) {
			// The action, receiver class and request code must match updateAlarm's for cancel to
			// find the scheduled PendingIntent; extras play no part in that match.
			Intent intent = new Intent(context, LiveRoomAlarmReceiver.class);
			intent.setAction(Action_LiveRoom_Alarm);
			intent.putExtra("StartLiveRoomActivity", true);
			intent.putExtra("StartLiveRoomData", getChatRoomConData);
			PendingIntent pi = PendingIntent.getBroadcast(context,
					Integer.valueOf(getChatRoomConData.p_id), intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pi);

			saveLocal_remove(getChatRoomConData);
		}
	}

	public boolean isAlarm(GetChatRoomConData getChatRoomConData) {
		if (getChatRoomConData == null) {
			return false;
		} else {
			return datas.contains(getChatRoomConData);
		}
	}
}
