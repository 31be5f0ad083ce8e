package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's sign-in handler (com.sina.weibo.sdk.auth.sso.SsoHandler), which no
 * registry serves. authorize starts the stand-in Weibo sign-in screen (SsoAuthActivity) for a
 * result with request code 32973; the host activity passes its results to authorizeCallBack,
 * which answers the listener: onComplete(Bundle uid, access_token, expires_in, refresh_token),
 * onWeiboException (extra "error") or onCancel.
 */
public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private final Activity mActivity;
	private final AuthInfo mAuthInfo;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
		mAuthInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		Intent intent = new Intent(mActivity, SsoAuthActivity.class);
		intent.putExtra(SsoAuthActivity.EXTRA_APP_KEY, mAuthInfo == null ? "" : mAuthInfo.getAppKey());
		mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	/** Results of other request codes are left alone. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		Bundle values = data == null ? null : data.getExtras();
		if (resultCode != Activity.RESULT_OK || values == null) {
			mListener.onCancel();
		} else if (values.getString("error") != null) {
			mListener.onWeiboException(new WeiboException(values.getString("error")));
		} else {
			mListener.onComplete(values);
		}
	}
}
