package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk.PushManager; no registry serves
 * the SDK). initialize starts the push service (PushService), which registers this device under
 * a client id and delivers the messages held for it; getClientid gives that id ("" before).
 */
public class PushManager {
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** Starts Getui's push service for the app. */
	public void initialize(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	/** The Getui client id of this device: "" until the push service has registered it. */
	public String getClientid(Context context) {
		return context.getSharedPreferences(PushService.PREFS, Context.MODE_PRIVATE).getString(PushService.KEY_CID, "");
	}
}
