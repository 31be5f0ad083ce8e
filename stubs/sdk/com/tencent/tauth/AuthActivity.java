package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.soltetro.utils.AppServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Stand-in for the QQ sign-in screen (no QQ client or QQ server here). Started by Tencent.login
 * for a result, it signs in at once as the stand-in QQ user and finishes with RESULT_OK and the
 * sign-in answer {ret, openid, access_token, expires_in} in the extra "key_response".
 * The user is the setting USER: its open id is derived from it (and the app id), so signing in
 * again gives the same open id and a new token. profileOf gives that user's profile.
 */
public class AuthActivity extends Activity {
	public static final String EXTRA_APP_ID = "appid";
	public static final String EXTRA_SCOPE = "scope";
	public static final String EXTRA_RESPONSE = "key_response";

	/** The stand-in QQ user who signs in. */
	public static String USER = "1";
	/** Avatar URL of the profile; null = the picture /img/user.png on the app's server. */
	public static String FIGURE_URL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = getIntent().getStringExtra(EXTRA_APP_ID);
		JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("openid", openIdOf(appId, USER));
			jo.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			jo.put("expires_in", "7776000");
		} catch (JSONException e) {
			// not with plain values
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_APP_ID, appId);
		data.putExtra(EXTRA_RESPONSE, jo.toString());
		setResult(RESULT_OK, data);
		finish();
	}

	/** 32 upper-case hex digits from the app id and the user. */
	static String openIdOf(String appId, String user) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((appId + "/" + user).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "QQ" + user;
		}
	}

	/** The profile of the signed-in user: nickname, gender and avatar (figureurl_qq_1/2). */
	public static JSONObject profileOf(String openId) {
		String figure = FIGURE_URL != null ? FIGURE_URL
				: "http://" + AppServerUtils.getInstance().getServerIpFromServer() + "/img/user.png";
		JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("nickname", "QQ用户" + USER);
			jo.put("gender", "男");
			jo.put("figureurl_qq_1", figure);
			jo.put("figureurl_qq_2", figure);
			jo.put("openid", openId);
		} catch (JSONException e) {
			// not with plain values
		}
		return jo;
	}
}
