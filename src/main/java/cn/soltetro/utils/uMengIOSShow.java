package cn.soltetro.utils;

import android.content.Context;

/**
 * uMengShow for the records of the iOS binding (UmengIOSMsgManager, or a record whose device id
 * is an iOS token): the same binding, remembered apart.
 */
public class uMengIOSShow extends uMengShow {
	private static uMengIOSShow instance;

	private uMengIOSShow(Context context) {
		super(context);
	}

	public static synchronized uMengIOSShow getInstance(Context context) {
		if (instance == null) {
			instance = new uMengIOSShow(context);
		} else {
			instance.setContext(context);
		}
		return instance;
	}

	@Override
	protected String getPrefKey() {
		return "umeng_bind_ios";
	}

	@Override
	protected String getDefaultType() {
		return "ios";
	}
}
