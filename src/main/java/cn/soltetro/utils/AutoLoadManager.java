package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * Which followed albums have their new chapters downloaded by themselves (SubscribeManager's
 * auto-download, on Wi-Fi with SettingManager.isAutoLoad on). Kept in the preferences file
 * "SolteTroAutoLoad", one flag per album id; every followed album takes part until switched off.
 */
public class AutoLoadManager {

	private static final String PREFS = "SolteTroAutoLoad";

	private static AutoLoadManager gInstance = null;

	public static synchronized AutoLoadManager getInstance() {
		if (gInstance == null) {
			gInstance = new AutoLoadManager();
		}
		return gInstance;
	}

	private SharedPreferences prefs() {
		Context c = SolteTroApplication.mContext;
		return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isAutoDownload(String albumId) {
		SharedPreferences p = prefs();
		if (p == null || albumId == null) {
			return false;
		}
		return p.getBoolean(albumId, true);
	}

	public void setAutoDownload(String albumId, boolean on) {
		SharedPreferences p = prefs();
		if (p == null || albumId == null) {
			return;
		}
		p.edit().putBoolean(albumId, on).commit();
	}
}
