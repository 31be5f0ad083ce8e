package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

/**
 * Stand-in for the QQ SDK's session holder (com.tencent.connect.auth.QQAuth), which no registry
 * serves. There is one per app id, shared with the Tencent object of that app id, so a sign-in
 * through either is seen by both.
 */
public class QQAuth {
	private static final HashMap<String, QQAuth> sAuths = new HashMap<String, QQAuth>();

	private final QQToken mToken;

	private QQAuth(String appId) {
		mToken = new QQToken(appId);
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQAuth auth = sAuths.get(appId);
		if (auth == null) {
			auth = new QQAuth(appId);
			sAuths.put(appId, auth);
		}
		return auth;
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void logout(Context context) {
		mToken.clear();
	}

	/** Signs in again (as Tencent.login). */
	public int reAuth(Activity activity, String scope, IUiListener listener) {
		return Tencent.createInstance(mToken.getAppId(), activity).login(activity, scope, listener);
	}
}
