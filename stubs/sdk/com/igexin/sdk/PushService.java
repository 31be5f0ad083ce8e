package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.NetUtils;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Getui push SDK's service (com.igexin.sdk.PushService; no registry serves the
 * SDK). Getui's cloud is the app's stand-in server here: on its first start the service gives this
 * device a client id (kept), then every few seconds fetches the messages the server holds for that
 * id (action getuiPull; a developer posts them with getuiPush) and hands each to the app as Getui
 * does: the broadcast "com.igexin.sdk.action." + the manifest's PUSH_APPID, extras action
 * GET_MSG_DATA, payload (bytes), taskid, messageid.
 */
public class PushService extends Service {
	static final String PREFS = "getui";
	static final String KEY_CID = "cid";
	private static final long POLL_MS = 2000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Thread poller;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (poller == null) {
			final String cid = clientId();
			poller = new Thread("getui") {
				public void run() {
					while (poller == this) {
						fetch(cid);
						try {
							Thread.sleep(POLL_MS);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			poller.setDaemon(true);
			poller.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Thread t = poller;
		poller = null;
		if (t != null) {
			t.interrupt();
		}
		super.onDestroy();
	}

	private String clientId() {
		String cid = PushManager.getInstance().getClientid(this);
		if (cid.length() == 0) {
			cid = UUID.randomUUID().toString().replace("-", "");
			getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_CID, cid).commit();
		}
		return cid;
	}

	/** Fetches the messages held for the client id and broadcasts each on the main thread. */
	private void fetch(String cid) {
		try {
			byte[] body = NetUtils.GetHttpData("http://" + AppServerUtils.getInstance().getServerIpFromServer()
					+ "/api/ServiceCenter.do?action=getuiPull&cid=" + URLEncoder.encode(cid, "UTF-8"), false);
			if (body == null) {
				return; // the server is not reached: try again at the next poll
			}
			JSONArray result = new JSONObject(new String(body, "UTF-8")).optJSONArray("result");
			for (int i = 0; result != null && i < result.length(); i++) {
				JSONObject m = result.getJSONObject(i);
				final Bundle b = new Bundle();
				b.putInt("action", PushConsts.GET_MSG_DATA);
				b.putByteArray("payload", m.optString("payload").getBytes("UTF-8"));
				b.putString("taskid", m.optString("taskid"));
				b.putString("messageid", m.optString("messageid"));
				main.post(new Runnable() {
					public void run() {
						deliver(b);
					}
				});
			}
		} catch (Exception e) {
			// a reply that is not Getui's list: try again at the next poll
		}
	}

	private void deliver(Bundle b) {
		try {
			String appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("PUSH_APPID");
			Intent i = new Intent("com.igexin.sdk.action." + appId);
			i.setPackage(getPackageName());
			i.putExtras(b);
			sendBroadcast(i);
		} catch (PackageManager.NameNotFoundException e) {
			// not installed: nothing to deliver to
		}
	}
}
