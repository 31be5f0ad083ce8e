package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the QQ SDK's entry class (com.tencent.tauth.Tencent), which no registry serves.
 * login starts the stand-in QQ sign-in screen (AuthActivity) for a result with request code
 * 11101; the host activity hands that result back through onActivityResult or
 * onActivityResultData, which answer the listener with the sign-in JSON (openid, access_token,
 * expires_in) and keep the session (shared with QQAuth of the same app id).
 * The share calls answer the listener on the main thread as the QQ client does: {"ret":0} when
 * it shared, or, when the setting QQ_INSTALLED is false (no QQ client on the phone), an error
 * (UiError -6) and nothing is shared.
 */
public class Tencent {
	/** Whether the stand-in phone has the QQ client (tests may switch it off). */
	public static boolean QQ_INSTALLED = true;
	/** UiError code of a share when the QQ client is missing. */
	public static final int ERROR_QQ_NOT_INSTALLED = -6;

	/** Request code of the sign-in screen. */
	public static final int REQUEST_LOGIN = 11101;

	private static final HashMap<String, Tencent> sInstances = new HashMap<String, Tencent>();

	private final QQAuth mAuth;
	private IUiListener mLoginListener;

	private Tencent(String appId, Context context) {
		mAuth = QQAuth.createInstance(appId, context);
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent t = sInstances.get(appId);
		if (t == null) {
			t = new Tencent(appId, context);
			sInstances.put(appId, t);
		}
		return t;
	}

	/** Starts the sign-in screen; the answer comes with the activity result (request 11101). */
	public int login(Activity activity, String scope, IUiListener listener) {
		mLoginListener = listener;
		Intent intent = new Intent(activity, AuthActivity.class);
		intent.putExtra(AuthActivity.EXTRA_APP_ID, mAuth.getQQToken().getAppId());
		intent.putExtra(AuthActivity.EXTRA_SCOPE, scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	public boolean isSessionValid() {
		return mAuth.isSessionValid();
	}

	public String getOpenId() {
		return mAuth.getQQToken().getOpenId();
	}

	public QQToken getQQToken() {
		return mAuth.getQQToken();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAuth.getQQToken().setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		mAuth.getQQToken().setOpenId(openId);
	}

	/** Hands a sign-in result to the listener of the last login. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResultData(requestCode, resultCode, data, mLoginListener);
	}

	/**
	 * Hands an activity result of the sign-in screen to listener: onComplete(JSONObject) when it
	 * signed in (the session of its app id is kept first), onCancel when it was left, onError
	 * when its answer cannot be read. False for other request codes.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (requestCode != REQUEST_LOGIN || listener == null) {
			return false;
		}
		String resp = data == null ? null : data.getStringExtra(AuthActivity.EXTRA_RESPONSE);
		if (resultCode != Activity.RESULT_OK || resp == null) {
			listener.onCancel();
			return true;
		}
		JSONObject jo;
		try {
			jo = new JSONObject(resp);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad answer", resp));
			return true;
		}
		Tencent t;
		synchronized (Tencent.class) {
			t = sInstances.get(data.getStringExtra(AuthActivity.EXTRA_APP_ID));
		}
		if (t != null) {
			t.setAccessToken(jo.optString("access_token"), jo.optString("expires_in"));
			t.setOpenId(jo.optString("openid"));
		}
		listener.onComplete(jo);
		return true;
	}

	// ---- share (answered as the QQ client does: done, or an error when it is missing)

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerShare(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerShare(listener);
	}

	/**
	 * Posts the QQ client's answer to the main thread: onComplete({"ret":0}), or onError(-6) when
	 * QQ_INSTALLED is false.
	 */
	static void answerShare(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		final boolean installed = QQ_INSTALLED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!installed) {
					listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ client not installed", null));
					return;
				}
				JSONObject jo = new JSONObject();
				try {
					jo.put("ret", 0);
				} catch (JSONException e) {
					// not with a plain int
				}
				listener.onComplete(jo);
			}
		});
	}
}
