package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's sign-in listener (com.sina.weibo.sdk.auth.WeiboAuthListener):
 * onComplete gets the answer Bundle (uid, access_token, expires_in, refresh_token).
 */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
