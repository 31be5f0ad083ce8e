package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the mobile data the player uses in the current month, against the quota and alert level
 * of SettingManager (流量监控). The play engine reports the bytes it read (FlushFlow); only bytes
 * read while not on Wi-Fi count. The figures are kept in the preferences file "SolteTroFlow" and
 * start again at zero in a new month. Each change is told to the added handler as
 * MSG_WHAT_FLOW_CHANGE. The constructor does not touch PlayManager (PlayManager builds it).
 */
public class FlowManager {

	public static final int MSG_WHAT_FLOW_CHANGE = 101;

	private static final String PREFS = "SolteTroFlow";
	private static final String KEY_MONTH = "month";
	private static final String KEY_BYTES = "mobile_bytes";
	private static final String KEY_TOTAL = "total_bytes";

	private static final Object sLock = new Object();
	private static boolean sLoaded = false;
	private static String sMonth = "";
	/** Mobile bytes of this month. */
	private static long sMobileBytes = 0;
	/** All bytes the player read (mobile and Wi-Fi), since install. */
	private static long sTotalBytes = 0;
	private static boolean sDirty = false;

	private Handler mHandler;

	public FlowManager() {
		load();
	}

	public void addFlowHandler(Handler handler) {
		mHandler = handler;
	}

	public void delFlowHandler() {
		mHandler = null;
	}

	private static String thisMonth() {
		return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
	}

	private static SharedPreferences prefs() {
		Context c = SolteTroApplication.mContext;
		return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void load() {
		synchronized (sLock) {
			if (sLoaded) {
				return;
			}
			SharedPreferences p = prefs();
			if (p == null) {
				return;
			}
			sMonth = p.getString(KEY_MONTH, thisMonth());
			sMobileBytes = p.getLong(KEY_BYTES, 0);
			sTotalBytes = p.getLong(KEY_TOTAL, 0);
			sLoaded = true;
			checkMonth();
		}
	}

	private static void checkMonth() {
		String m = thisMonth();
		if (!m.equals(sMonth)) {
			sMonth = m;
			sMobileBytes = 0;
			sDirty = true;
		}
	}

	/** Adds bytes the player read; counts them as mobile data unless on Wi-Fi. */
	public void FlushFlow(Context context, int bytes) {
		if (bytes <= 0) {
			return;
		}
		load();
		boolean mobile = context != null && CommUtils.isConnect(context) && !CommUtils.isWifi(context);
		synchronized (sLock) {
			checkMonth();
			sTotalBytes += bytes;
			if (mobile) {
				sMobileBytes += bytes;
			}
			sDirty = true;
		}
		if (mobile && mHandler != null) {
			mHandler.sendEmptyMessage(MSG_WHAT_FLOW_CHANGE);
		}
	}

	/** Saves the figures (the player calls it when it stops). */
	public static void WriteFlowToFile() {
		load();
		synchronized (sLock) {
			if (!sDirty) {
				return;
			}
			SharedPreferences p = prefs();
			if (p == null) {
				return;
			}
			p.edit().putString(KEY_MONTH, sMonth).putLong(KEY_BYTES, sMobileBytes)
					.putLong(KEY_TOTAL, sTotalBytes).commit();
			sDirty = false;
		}
	}

	/** Saves the figures after the quota or alert level was changed. */
	public static void saveDefaultData() {
		load();
		synchronized (sLock) {
			checkMonth();
			sDirty = true;
		}
		WriteFlowToFile();
	}

	/** Mobile data used this month, bytes. */
	public static long getMonthFlow() {
		load();
		synchronized (sLock) {
			checkMonth();
			return sMobileBytes;
		}
	}

	/** Mobile data used this month, MB. */
	public static double getMonthFlowMB() {
		return getMonthFlow() / 1024.0 / 1024.0;
	}

	/** All data the player read, bytes. */
	public static long getTotalFlow() {
		load();
		synchronized (sLock) {
			return sTotalBytes;
		}
	}

	/** The quota in bytes (SettingManager, MB). */
	private static long quotaBytes() {
		int mb = SettingManager.getInstance().getAvailable_TRAFFIC_MAX_NUMBER();
		if (mb <= 0) {
			mb = SettingManager.DEFAULT_TRAFFIC_MAX;
		}
		return mb * 1024L * 1024L;
	}

	/** This month's mobile data has reached the quota. */
	public boolean OverflowMax() {
		return getMonthFlow() >= quotaBytes();
	}

	/** This month's mobile data has reached the alert level (a percentage of the quota). */
	public boolean WarnningOverflow() {
		int pc = SettingManager.getInstance().getPercentage();
		if (pc <= 0) {
			pc = SettingManager.DEFAULT_PERCENTAGE;
		}
		return getMonthFlow() >= quotaBytes() * pc / 100;
	}
}
