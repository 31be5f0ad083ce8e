package cn.privilin.cloudfm.alarm;

import android.content.Context;
import android.text.TextUtils;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.bean.RadioItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Booking of an upcoming radio programme from the player's schedule: a one-shot Alarm at the
 * programme's start that plays the radio (AlarmReceiver). The radio is also kept in the favourite
 * radios file (fvrt.dat), where CommUtils.GetTimerRadioBean looks it up when the alarm goes off.
 */
public class AddedTimer {
	/** Not booked (the time could not be read). */
	public static final int STATE_UNKNOWN = -1;
	public static final int STATE_FREE = 1;
	public static final int STATE_BOOKED = 2;

	/** start "HH:mm" on date "yyyy-MM-dd" in ms, or -1. */
	private static long toTime(String start, String date) {
		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(date)) {
			return -1;
		}
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date.trim() + " " + start.trim());
			return d.getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	/** 2 when this radio's programme at start on date is booked, 1 when not, -1 when start or date is unreadable. */
	public static int checkAlarm(Context context, String radioId, String start, String date) {
		long time = toTime(start, date);
		if (time < 0 || context == null) {
			return STATE_UNKNOWN;
		}
		return Alarms.findAlarm(context, radioId, time) != null ? STATE_BOOKED : STATE_FREE;
	}

	/**
	 * Books the programme, or cancels the booking when there is one. url is the radio's play
	 * address. Returns the new state (2 booked, 1 free, -1 nothing done).
	 */
	public static int Add(Context context, String radioName, String programName, String start, String radioId,
			String url, String date) {
		long time = toTime(start, date);
		if (time < 0 || context == null || TextUtils.isEmpty(radioId)) {
			CommUtils.showToast(context, "无法预约该节目");
			return STATE_UNKNOWN;
		}
		Alarm old = Alarms.findAlarm(context, radioId, time);
		if (old != null) {
			Alarms.deleteAlarm(context, old.id);
			CommUtils.showToast(context, "已取消预约" + nonNull(programName));
			return STATE_FREE;
		}
		if (time <= System.currentTimeMillis()) {
			CommUtils.showToast(context, "节目已开始，无法预约");
			return STATE_UNKNOWN;
		}
		keepRadio(radioId, radioName, url);
		Alarm a = new Alarm();
		a.item = radioId;
		a.radioName = nonNull(radioName);
		a.label = nonNull(programName);
		a.time = time;
		String[] hm = start.trim().split(":");
		a.hour = CommUtils.convert2int(hm[0]);
		a.minutes = hm.length > 1 ? CommUtils.convert2int(hm[1]) : 0;
		Alarms.addAlarm(context, a);
		CommUtils.showToast(context, "已预约" + nonNull(programName) + "，" + date.trim() + " " + start.trim() + "开始播放");
		return STATE_BOOKED;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** Puts the radio into fvrt.dat (replacing an older entry with the same id). */
	@SuppressWarnings("unchecked")
	private static void keepRadio(String radioId, String radioName, String url) {
		String path = FileUtils.getAppBasePath() + SolteTroApplication.gFavorateFile;
		Object o = ObjectUtils.loadObjectData(path);
		Vector<RadioItemBean> v = o instanceof Vector ? (Vector<RadioItemBean>) o : new Vector<RadioItemBean>();
		RadioItemBean bean = new RadioItemBean();
		bean.ChannelID = radioId;
		bean.ChannelName = nonNull(radioName);
		bean.ChannelAddress = nonNull(url);
		bean.url = nonNull(url);
		// the playing radio knows its logo and stream list
		GeneralBaseData cur = null;
		try {
			cur = PlayManager.getInstance().getCurPlayData();
		} catch (Exception e) {
			cur = null;
		}
		RadioData radio = null;
		if (cur instanceof RadioData && radioId.equals(cur.id)) {
			radio = (RadioData) cur;
		} else if (cur instanceof ProgramData && (radioId.equals(cur.id)
				|| (((ProgramData) cur).radio != null && radioId.equals(((ProgramData) cur).radio.id)))) {
			// during a replay the schedule books with the playing programme's id: the alarm
			// plays that programme's radio
			radio = ((ProgramData) cur).radio;
			if (radio != null) {
				bean.ChannelName = nonNull(radio.name);
				bean.ChannelAddress = nonNull(radio.url);
				bean.url = nonNull(radio.url);
			}
		}
		if (radio != null) {
			bean.RadioLogo = nonNull(radio.logo);
			if (TextUtils.isEmpty(bean.ChannelAddress) && radio.playUrlList.size() > 0) {
				PlayUrlData p = radio.playUrlList.get(0);
				bean.ChannelAddress = p == null ? "" : nonNull(p.url);
			}
		}
		for (int i = v.size() - 1; i >= 0; i--) {
			RadioItemBean b = v.get(i);
			if (b == null || radioId.equals(b.ChannelID)) {
				v.remove(i);
			}
		}
		v.add(bean);
		ObjectUtils.saveObjectData(v, path);
	}
}
