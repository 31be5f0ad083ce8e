package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * The user's settings, kept in the app's preferences file "SolteTroSetting": traffic reminder and
 * quota, push, channel display, start-up radio, update check, exit after the sleep timer, chapter
 * auto-download, play buffer.
 */
public class SettingManager {

	private static final String PREFS = "SolteTroSetting";

	private static final String KEY_SERVICE_PROVIDER = "service_provider";
	private static final String KEY_ENABLE_PUSH = "enable_push";
	private static final String KEY_AVAILABLE_CHANNEL = "available_channel";
	private static final String KEY_DEFUALT_ENABLE = "defualt_enable";
	private static final String KEY_CHECK_UPDATE = "check_update";
	private static final String KEY_STOP_EXIT = "stop_exit";
	private static final String KEY_AUTO_LOAD = "auto_load";
	private static final String KEY_CHECK_OVERFLOW = "check_overflow";
	private static final String KEY_PLAY_BUFFER = "play_buffer";
	private static final String KEY_PERCENTAGE = "traffic_percentage";
	private static final String KEY_TRAFFIC_MAX = "traffic_max_number";

	/** Default quota of mobile data per month, MB. */
	public static final int DEFAULT_TRAFFIC_MAX = 30;
	/** Default alert level, percent of the quota. */
	public static final int DEFAULT_PERCENTAGE = 90;
	/** Default play buffer, seconds. */
	public static final int DEFAULT_PLAY_BUFFER = 2;

	private static SettingManager gInstance = null;

	private SharedPreferences mPrefs;

	public static synchronized SettingManager getInstance() {
		if (gInstance == null) {
			gInstance = new SettingManager();
		}
		return gInstance;
	}

	private SettingManager() {
	}

	private SharedPreferences prefs() {
		if (mPrefs == null) {
			Context c = SolteTroApplication.mContext;
			if (c == null) {
				return null;
			}
			mPrefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		}
		return mPrefs;
	}

	private boolean getBoolean(String key, boolean def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getBoolean(key, def);
	}

	private void putBoolean(String key, boolean value) {
		SharedPreferences p = prefs();
		if (p != null) {
			p.edit().putBoolean(key, value).commit();
		}
	}

	private int getInt(String key, int def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getInt(key, def);
	}

	private void putInt(String key, int value) {
		SharedPreferences p = prefs();
		if (p != null) {
			p.edit().putInt(key, value).commit();
		}
	}

	/** 流量提醒: ask before playing or downloading on mobile data, and watch the data quota. */
	public boolean isServiceProvider() {
		return getBoolean(KEY_SERVICE_PROVIDER, true);
	}

	public void setServiceProvider(boolean on) {
		putBoolean(KEY_SERVICE_PROVIDER, on);
	}

	/** 推送 */
	public boolean isEnablePush() {
		return getBoolean(KEY_ENABLE_PUSH, true);
	}

	public void setEnabluePush(boolean on) {
		putBoolean(KEY_ENABLE_PUSH, on);
	}

	/** Show every channel of a radio list (false: only the ones that can be played). */
	public boolean isAvailableChannel() {
		return getBoolean(KEY_AVAILABLE_CHANNEL, true);
	}

	public void setAvailableChannel(boolean on) {
		putBoolean(KEY_AVAILABLE_CHANNEL, on);
	}

	/** Play the start-up radio when the app starts. */
	public boolean isDefualtEnable() {
		return getBoolean(KEY_DEFUALT_ENABLE, false);
	}

	public void setDefualtEnable(boolean on) {
		putBoolean(KEY_DEFUALT_ENABLE, on);
	}

	/** Check for a new version at start. */
	public boolean isCheckUpdate() {
		return getBoolean(KEY_CHECK_UPDATE, true);
	}

	public void setCheckUpdate(boolean on) {
		putBoolean(KEY_CHECK_UPDATE, on);
	}

	/** Leave the app when the sleep timer runs out (false: only stop playing). */
	public boolean isStopExit() {
		return getBoolean(KEY_STOP_EXIT, false);
	}

	public void setStopExit(boolean on) {
		putBoolean(KEY_STOP_EXIT, on);
	}

	/** Download the new chapters of followed albums by themselves (on Wi-Fi only). */
	public boolean isAutoLoad() {
		return getBoolean(KEY_AUTO_LOAD, false);
	}

	public void setAutoLoad(boolean on) {
		putBoolean(KEY_AUTO_LOAD, on);
	}

	/** Stop playing when the mobile-data quota is used up. */
	public boolean isCheckOverflow() {
		return getBoolean(KEY_CHECK_OVERFLOW, true);
	}

	public void setCheckOverflow(boolean on) {
		putBoolean(KEY_CHECK_OVERFLOW, on);
	}

	/** Watch mobile data against the quota: follows the traffic reminder setting. */
	public boolean isTrafficControl() {
		return isServiceProvider();
	}

	/** Seconds of audio collected before playing starts. */
	public int getPlayBuffer() {
		return getInt(KEY_PLAY_BUFFER, DEFAULT_PLAY_BUFFER);
	}

	public void setPlayBuffer(int seconds) {
		putInt(KEY_PLAY_BUFFER, seconds);
	}

	/** Alert level, percent of the quota (50..100). */
	public int getPercentage() {
		return getInt(KEY_PERCENTAGE, DEFAULT_PERCENTAGE);
	}

	public void setPercentage(int percent) {
		putInt(KEY_PERCENTAGE, percent);
	}

	/** Mobile-data quota per month, MB. */
	public int getAvailable_TRAFFIC_MAX_NUMBER() {
		return getInt(KEY_TRAFFIC_MAX, DEFAULT_TRAFFIC_MAX);
	}

	public void setAvailable_TRAFFIC_MAX_NUMBER(int mb) {
		putInt(KEY_TRAFFIC_MAX, mb);
	}
}
