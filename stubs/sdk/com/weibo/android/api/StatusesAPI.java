package com.weibo.android.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.NetUtils;

import com.weibo.net.Weibo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the old, app-adapted Weibo library's API class (com.weibo.android.api.StatusesAPI),
 * which no registry serves. Its calls go to the app's own server
 * (http://<server>/api/ServiceCenter.do?<query>, the query given already encrypted) on a worker
 * thread and answer through the caller's Handler; isUrlValid checks that a picture URL answers.
 */
public class StatusesAPI {
	private static final String SERVICE_PATH = "/api/ServiceCenter.do?";

	public StatusesAPI(Weibo weibo) {
	}

	/** The server's reply to query, or null when there is none. */
	private static JSONObject call(String query) {
		String url = "http://" + AppServerUtils.getInstance().getServerIpFromServer() + SERVICE_PATH + query;
		byte[] data = NetUtils.GetHttpData(url, url.length() > 4000);
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Checks on a worker thread that url (a share picture) can be fetched. Answers what 0 (it
	 * answers 2xx/3xx), 1 (it answers otherwise or cannot be reached) or 2 (no http(s) URL).
	 */
	public void isUrlValid(final String url, final Handler handler) {
		if (handler == null) {
			return;
		}
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			handler.sendEmptyMessage(2);
			return;
		}
		new Thread("isUrlValid") {
			@Override
			public void run() {
				int what = 1;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(AppServerUtils.getTempIp(url)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("HEAD");
					int code = conn.getResponseCode();
					what = code >= 200 && code < 400 ? 0 : 1;
				} catch (Exception e) {
					what = 1;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/**
	 * Sends a platform token to the server (action upUserWeiboAccessToken, query built by the
	 * caller). Answers what 4 with arg1 0 (bound; Bundle "first_qqzone" = result[0].first_qqzone
	 * as JSON text, "sina_friend_ids" = result[0].sina_friend_ids) or -1 (failed).
	 */
	public void userWeiboAccessToken(final String query, final Handler handler) {
		new Thread("userWeiboAccessToken") {
			@Override
			public void run() {
				JSONObject jo = call(query);
				Message msg = handler.obtainMessage(4);
				msg.arg1 = jo != null && "100000".equals(jo.optString("errcode")) ? 0 : -1;
				if (msg.arg1 == 0) {
					Bundle b = new Bundle();
					JSONArray result = jo.optJSONArray("result");
					JSONObject first = result == null ? null : result.optJSONObject(0);
					if (first != null) {
						JSONObject qz = first.optJSONObject("first_qqzone");
						b.putString("first_qqzone", qz == null ? "" : qz.toString());
						b.putString("sina_friend_ids", first.optString("sina_friend_ids"));
					}
					msg.setData(b);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Sends a praise (action appraiseRadio, query built by the caller) to the app's server.
	 * Answers what 9 with arg1 0 and Bundle "praise" = the reply's JSON text, or arg1 -1.
	 */
	public void appRaiseRadio(final String query, final Handler handler) {
		new Thread("appRaiseRadio") {
			@Override
			public void run() {
				JSONObject jo = call(query);
				Message msg = handler.obtainMessage(9);
				msg.arg1 = jo != null ? 0 : -1;
				if (jo != null) {
					Bundle b = new Bundle();
					b.putString("praise", jo.toString());
					msg.setData(b);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** A Weibo user's timeline: no Weibo service can be had here, so no statuses come back. */
	public void userTimeline_withoutaccesstoken(String appKey, String uid, String sinceId, String maxId,
			int count, int page, int baseApp, int feature, int trimUser, Handler handler) {
	}

	/** A Weibo topic's statuses: no Weibo service can be had here, so no statuses come back. */
	public void getTopicsData_withoutaccesstoken(String appKey, String topic, int count, int page,
			Handler handler) {
	}
}
