package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.AuthActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's profile request (com.tencent.connect.UserInfo), which no registry
 * serves: getUserInfo answers on the main thread with the stand-in user's profile
 * (AuthActivity.profileOf), or an error when the session is not valid.
 */
public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mToken == null || !mToken.isSessionValid()) {
					listener.onError(new UiError(100030, "not signed in", null));
				} else {
					listener.onComplete(AuthActivity.profileOf(mToken.getOpenId()));
				}
			}
		});
	}
}
