package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo open API's status calls (com.sina.weibo.sdk.openapi.StatusesAPI), which
 * no registry serves: upload answers on the main thread with the new status
 * {created_at, id, text}, or an error when the token is not valid.
 */
public class StatusesAPI {
	private final Oauth2AccessToken mToken;

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken token) {
		mToken = token;
	}

	public void upload(final String content, Bitmap bitmap, String lat, String lon,
			final RequestListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mToken == null || !mToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException(
							"{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
					return;
				}
				JSONObject jo = new JSONObject();
				try {
					jo.put("created_at", new java.util.Date().toString());
					jo.put("id", System.currentTimeMillis());
					jo.put("text", content);
				} catch (JSONException e) {
					// not with plain values
				}
				listener.onComplete(jo.toString());
			}
		});
	}
}
