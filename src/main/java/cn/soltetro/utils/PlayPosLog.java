/*
 * Remembers a playback position (double) and a separate integer time for each item, keyed by
 * GeneralBaseData.getKey. Both maps are loaded from files in the app folder at construction, and
 * each map is rewritten in full whenever it is updated. Lookups return 0 when logging is off, the
 * data or key is null, or the key has no entry. ProgramData items are never stored.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.HashMap;

public class PlayPosLog {
	/**
	 * Public static switch. When it is false, both getters return 0 and both setters do nothing.
	 */
	public static boolean SEEK_LOG = true;
	private HashMap<String, Double> mLogList;
	private HashMap<String, Integer> mLogTimeList;

	private String saveName = SolteTroApplication.gFileFolder + File.separator
			+ "PlayLog.dat";
	private String saveNameTime;

	public PlayPosLog() {
		mLogList = (HashMap<String, Double>) ObjectUtils
				.loadObjectData(saveName);
		// A null load result is replaced by an empty map, so the lookups never see a null map.
		if (mLogList == null) {
			mLogList = new HashMap<String, Double>();
		}

		saveNameTime = SolteTroApplication.gFileFolder + File.separator
				+ "PlayLogTime.dat";
		mLogTimeList = (HashMap<String, Integer>) ObjectUtils
				.loadObjectData(saveNameTime);
		if (mLogTimeList == null) {
			mLogTimeList = new HashMap<String, Integer>();
		}
		LogUtils.DebugLog("PlayPosLog mLogList: " + mLogTimeList);
	}

	public double getPos(GeneralBaseData data) {
		double ret = 0;
		if (!SEEK_LOG || data == null) {
			return ret;
		}

		String key = data.getKey();
		if (key != null) {
			Double pos = mLogList.get(key);
			LogUtils.DebugLog("PlayPosLog getPos pos: " + pos + " key: " + key);

			if (pos != null) {
				ret = (double) pos;
			}
		}

		return ret;
	}

	public int getPosTime(GeneralBaseData data) {
		int ret = 0;
		if (!SEEK_LOG || data == null) {
			return ret;
		}

		String key = data.getKey();
		if (key != null) {
			// containsKey is checked first because unboxing a missing entry into an int would
			// throw a NullPointerException.
			if(mLogTimeList.containsKey(key)){
			int pos = mLogTimeList
					.get(key);
			LogUtils.DebugLog("PlayPosLog getPos pos: " + pos + " key: " + key);
			ret = pos;
			}
		}
		return ret;
	}

	public void setPos(GeneralBaseData data, double pos) {
		if (!SEEK_LOG || data == null) {
			return;
		}
		if (data instanceof ProgramData) {
			return;
		}

		String key = data.getKey();
		// Empty or null keys are skipped. Each stored value rewrites the whole file.
		if (!TextUtils.isEmpty(key)) {
			LogUtils.DebugLog("PlayPosLog setPos key: " + key + " pos: " + pos);
			mLogList.put(key, pos);
			ObjectUtils.saveObjectData(mLogList, saveName);
		}
	}

	public void setPosTime(GeneralBaseData data, int pos) {
		if (!SEEK_LOG || data == null) {
			return;
		}
		if (data instanceof ProgramData) {
			return;
		}

		String key = data.getKey();
		if (!TextUtils.isEmpty(key)) {
			LogUtils.DebugLog("PlayPosLog setPosTime key: " + key + " pos: "
					+ pos);
			mLogTimeList.put(key, pos);
			ObjectUtils.saveObjectData(mLogTimeList, saveNameTime);
		}
	}
}
