package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPIStandIn(context, appId);
	}
}
