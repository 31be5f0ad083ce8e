/*
 * Keeps one ChannelManager in SolteTroApplication.gChannelManager, made by getInstance. The
 * constructor starts from ChannelData's own defaults and replaces each of the four ids with any
 * value saved under the same key. saveData writes all four back in one synchronous commit.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * Keeps the build's ChannelData (sys / version / channel / sub ids). The debug screen may change
 * them; saveData() stores them in the "channel" preferences, and later starts read them back.
 */
public class ChannelManager {
	private static final String PREFS = "channel";

	private Context mContext;
	private ChannelData mData;

	private ChannelManager(Context context) {
		// Uses the application context when there is one, so the kept instance does not hold the
		// caller's screen.
		mContext = context == null ? null : (context.getApplicationContext() != null
				? context.getApplicationContext() : context);
		mData = new ChannelData();
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			mData.setSysId(sp.getString("sysId", mData.getSysId()));
			mData.setPubId(sp.getString("pubId", mData.getPubId()));
			mData.setChannelId(sp.getString("channelId", mData.getChannelId()));
			mData.setChannelSubId(sp.getString("channelSubId", mData.getChannelSubId()));
		}
	}

	public static synchronized ChannelManager getInstance(Context context) {
		ChannelManager cm = SolteTroApplication.gChannelManager;
		// An instance built without a context can neither load nor save, so it is rebuilt once a
		// caller passes one. Ids set on the old data are then lost.
		if (cm == null || (cm.mContext == null && context != null)) {
			cm = new ChannelManager(context);
			SolteTroApplication.gChannelManager = cm;
		}
		return cm;
	}

	public ChannelData getData() {
		return mData;
	}

	public void saveData() {
		// Without a context, changes stay in memory only.
		if (mContext == null) {
			return;
		}
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("sysId", mData.getSysId())
				.putString("pubId", mData.getPubId())
				.putString("channelId", mData.getChannelId())
				.putString("channelSubId", mData.getChannelSubId())
				.commit();
	}
}
