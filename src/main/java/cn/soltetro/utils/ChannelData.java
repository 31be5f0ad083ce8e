package cn.soltetro.utils;

import java.io.Serializable;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.privilin.cloudfm.BuildConfig;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * The build's ids sent to the server: system id, publish (version) id, channel id and channel
 * sub-id, each 4 digits as text. A new instance holds this build's values: channel and sub-id
 * from the manifest's UMENG_CHANNEL ("<channel>_<sub>"), the version id from the version code.
 */
public class ChannelData implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_SYS_ID = "8997";
	public static final String DEFAULT_CHANNEL_ID = "6010";
	public static final String DEFAULT_CHANNEL_SUB_ID = "5105";

	private String sysId = DEFAULT_SYS_ID;
	private String pubId = String.valueOf(BuildConfig.VERSION_CODE);
	private String channelId = DEFAULT_CHANNEL_ID;
	private String channelSubId = DEFAULT_CHANNEL_SUB_ID;

	public ChannelData() {
		Context c = SolteTroApplication.smAppContext != null ? SolteTroApplication.smAppContext
				: SolteTroApplication.mContext;
		if (c == null) {
			return;
		}
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle md = ai.metaData;
			Object v = md == null ? null : md.get("UMENG_CHANNEL");
			if (v != null) {
				String[] s = v.toString().split("_");
				if (s.length >= 2 && s[0].length() > 0 && s[1].length() > 0) {
					channelId = s[0];
					channelSubId = s[1];
				}
			}
		} catch (Exception e) {
			// keep the defaults
		}
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelSubId() {
		return channelSubId;
	}

	public void setChannelSubId(String channelSubId) {
		this.channelSubId = channelSubId;
	}
}
