package com.tencent.open.t;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent Weibo poster (com.tencent.open.t.Weibo), which no registry
 * serves: sendText answers on the main thread with {"ret":0} when the session is valid.
 */
public class Weibo {
	private final QQToken mToken;

	public Weibo(Context context, QQToken token) {
		mToken = token;
	}

	public void sendText(String text, final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mToken == null || !mToken.isSessionValid()) {
					listener.onError(new UiError(100030, "not signed in", null));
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
