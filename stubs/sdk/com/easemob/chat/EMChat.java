package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the easemob chat SDK's entry point: remembers the context and the debug flag.
 */
public class EMChat {
	private static EMChat instance;
	Context appContext;
	boolean debugMode;

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	public void init(Context context) {
		appContext = context != null ? context.getApplicationContext() : null;
	}

	public void setDebugMode(boolean debug) {
		debugMode = debug;
	}
}
