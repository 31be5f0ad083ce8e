package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the Weibo SDK's share interface (com.sina.weibo.sdk.api.share.IWeiboShareAPI). */
public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/** Reads a share answer (extras errCode, errMsg, transaction) and hands it to handler. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
