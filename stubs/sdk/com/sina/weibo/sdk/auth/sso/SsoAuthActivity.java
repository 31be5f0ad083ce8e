package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.soltetro.utils.AppServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Weibo client's sign-in screen (no Weibo client or Weibo server here). Started
 * by SsoHandler.authorize for a result, it signs in at once as the stand-in Weibo user and
 * finishes with RESULT_OK and the extras uid, access_token, expires_in, refresh_token.
 * The user is the setting USER: the uid (decimal) is derived from it and the app key, so
 * signing in again gives the same uid and a new token. profileOf gives that user's profile.
 */
public class SsoAuthActivity extends Activity {
	public static final String EXTRA_APP_KEY = "appKey";

	/** The stand-in Weibo user who signs in. */
	public static String USER = "1";
	/** Avatar URL of the profile; null = the picture /img/user.png on the app's server. */
	public static String AVATAR_URL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appKey = getIntent().getStringExtra(EXTRA_APP_KEY);
		Intent data = new Intent();
		data.putExtra("uid", uidOf(appKey, USER));
		data.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
		data.putExtra("expires_in", "157679999");
		data.putExtra("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		setResult(RESULT_OK, data);
		finish();
	}

	/** A ten-digit decimal uid from the app key and the user. */
	static String uidOf(String appKey, String user) {
		long h = ((appKey == null ? "" : appKey) + "/" + user).hashCode() & 0x7fffffffL;
		return Long.toString(5000000000L + h % 1000000000L);
	}

	/** The profile of a uid: screen_name, gender ("m") and profile_image_url. */
	public static String profileOf(long uid) {
		String avatar = AVATAR_URL != null ? AVATAR_URL
				: "http://" + AppServerUtils.getInstance().getServerIpFromServer() + "/img/user.png";
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", uid);
			jo.put("idstr", Long.toString(uid));
			jo.put("screen_name", "微博用户" + USER);
			jo.put("gender", "m");
			jo.put("profile_image_url", avatar);
			jo.put("avatar_large", avatar);
		} catch (JSONException e) {
			// not with plain values
		}
		return jo.toString();
	}
}
