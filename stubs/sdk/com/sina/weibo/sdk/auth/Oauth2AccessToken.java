package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's token (com.sina.weibo.sdk.auth.Oauth2AccessToken), which no
 * registry serves: uid (decimal), access token, refresh token and when it runs out.
 */
public class Oauth2AccessToken {
	private String mUid = "";
	private String mToken = "";
	private String mRefreshToken = "";
	/** When the token runs out (ms since the epoch). */
	private long mExpiresTime;

	/** The token of a sign-in answer (keys uid, access_token, expires_in in seconds, refresh_token). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.mUid = nonNull(values.getString("uid"));
			t.mToken = nonNull(values.getString("access_token"));
			t.mRefreshToken = nonNull(values.getString("refresh_token"));
			try {
				long sec = Long.parseLong(nonNull(values.getString("expires_in")).trim());
				t.mExpiresTime = System.currentTimeMillis() + sec * 1000L;
			} catch (NumberFormatException e) {
				t.mExpiresTime = 0;
			}
		}
		return t;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
