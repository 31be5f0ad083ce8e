package com.weibo.android.ui;

/**
 * Stand-in for the old Weibo helper library's BASE64Encoder (com.weibo.android.ui.BASE64Encoder),
 * which no registry serves: encode(byte[]) gives standard Base64 text, handed on to
 * android.util.Base64 (NO_WRAP).
 */
public class BASE64Encoder {

	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
