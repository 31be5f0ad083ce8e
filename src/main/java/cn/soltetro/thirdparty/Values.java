package cn.soltetro.thirdparty;

/**
 * Platform settings of the sign-in and share helpers. The Sina values are taken, when first
 * used, from the server config's holder (com.weibo.android.ui.Values), which the Weibo share
 * screens read, so both use one app key.
 */
public class Values {
	public static class Sina {
		public static String SINA_CONSUMER_KEY = com.weibo.android.ui.Values.SINA_CONSUMER_KEY;
		public static String URL_ACTIVITY_CALLBACK = com.weibo.android.ui.Values.URL_ACTIVITY_CALLBACK;
	}
}
