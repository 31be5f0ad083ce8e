package com.weibo.android.ui;

/**
 * Stand-in for the old Weibo helper library's Values class (com.weibo.android.ui.Values), which
 * no registry serves: holds the platform keys and callback URL as plain static fields, empty
 * until the server config fills them. Only the fields the code uses are here.
 */
public class Values {
	public static String SINA_CONSUMER_KEY = "";
	public static String SINA_CONSUMER_SECRET = "";
	public static String URL_ACTIVITY_CALLBACK = "";
	public static String TENCENT_CONSUMER_KEY = "";
	public static String TENCENT_CONSUMER_SECRET = "";
	/** WeChat app id (the tree's placeholder form, as "YOUR_QQ_APP_ID"). */
	public static String WECHAT_CONSUMER_APPID = "YOUR_WECHAT_APP_ID";
	/** Link and picture a share falls back to when its item has none. */
	public static String COMM_SHARE_URL = "";
	public static String COMM_SHARE_LOGO = "";
	/** Platform names ShareToPlatformActivity takes (extra "platName"). */
	public static String SinaName = "sina_weibo";
	public static String TencentName = "tencent_weibo";
	/** Weibo accounts whose posts the player lists (none until something fills it). */
	public static IDs ids = null;

	/** A list of Weibo accounts (currentIDS). */
	public static class IDs {
		public java.util.List<IDItem> currentIDS = new java.util.ArrayList<IDItem>();
	}

	/** A Weibo account: its id, and a name telling its kind (sina_dj, sina_program, sina_radio, sina_topic). */
	public static class IDItem {
		public String ID = "";
		public String Name = "";
	}
}
