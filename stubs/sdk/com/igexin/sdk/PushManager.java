package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk.PushManager; no registry serves
 * the SDK). There is no Getui service here: no client id is ever assigned, so getClientid gives
 * "" and no payload is ever delivered.
 */
public class PushManager {
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** The Getui client id of this device: "" (never registered). */
	public String getClientid(Context context) {
		return "";
	}
}
