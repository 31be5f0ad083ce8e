package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's app identity (com.sina.weibo.sdk.auth.AuthInfo): app key,
 * redirect URL and scope of a sign-in.
 */
public class AuthInfo {
	private final String mAppKey;
	private final String mRedirectUrl;
	private final String mScope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}

	public String getScope() {
		return mScope;
	}
}
