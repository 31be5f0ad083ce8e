package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK's interface (com.tencent.mm.sdk.openapi.IWXAPI). */
public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Sends a request to WeChat; its answer comes to the app's wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** Reads an answer from the intent WeChat started WXEntryActivity with. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
