package com.weibo.net;

import com.weibo.android.ui.Values;

/**
 * Stand-in for the old Weibo library's client (com.weibo.net.Weibo), which no registry serves.
 * There is no Weibo server here: SERVER is empty; the app key is the one the server config gives
 * (Values.SINA_CONSUMER_KEY).
 */
public class Weibo {
	/** Base URL of the Weibo API; none here. */
	public static String SERVER = "";

	public static String getAppKey() {
		return Values.SINA_CONSUMER_KEY;
	}
}
