package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoAuthActivity;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Stand-in for the Weibo open API's users calls (com.sina.weibo.sdk.openapi.UsersAPI), which no
 * registry serves: show answers on the main thread with the stand-in user's profile
 * (SsoAuthActivity.profileOf), or an error when the token is not valid.
 */
public class UsersAPI {
	private final Oauth2AccessToken mToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		mToken = token;
	}

	public void show(final long uid, final RequestListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mToken == null || !mToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException(
							"{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
				} else {
					listener.onComplete(SsoAuthActivity.profileOf(uid));
				}
			}
		});
	}
}
