package com.weibo.net;

/** Stand-in for the old Weibo library's helpers (com.weibo.net.Utility). */
public class Utility {
	public static boolean isBundleEmpty(WeiboParameters params) {
		return params == null || params.size() == 0;
	}
}
