package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Stand-in for the WeChat client behind IWXAPI (no WeChat client or server here). It counts as
 * installed and current unless the settings INSTALLED / SUPPORT_API say otherwise (tests may
 * switch them off); without the client sendReq answers nothing and returns false, as the SDK
 * does. Otherwise sendReq answers at once the way WeChat does: it starts the app's
 * <package>.wxapi.WXEntryActivity (new task) with the answer in the extras, which
 * handleIntent reads back. A sign-in (SendAuth) is granted to the stand-in WeChat user USER:
 * a fresh authorization code and an open id derived from USER and the app id. A share
 * (SendMessageToWX) is answered as done.
 */
public class WXAPIStandIn implements IWXAPI {
	/** The stand-in WeChat user who signs in. */
	public static String USER = "1";
	/** Whether the stand-in phone has the WeChat client. */
	public static boolean INSTALLED = true;
	/** Whether that client is new enough for the app's requests. */
	public static boolean SUPPORT_API = true;

	static final String EXTRA_TYPE = "wx_type";
	static final String EXTRA_ERR_CODE = "wx_errCode";
	static final String EXTRA_ERR_STR = "wx_errStr";
	static final String EXTRA_TRANSACTION = "wx_transaction";
	static final String EXTRA_OPEN_ID = "wx_openId";
	static final String EXTRA_CODE = "wx_code";
	static final String EXTRA_STATE = "wx_state";

	private final Context mContext;
	private final String mAppId;

	WXAPIStandIn(Context context, String appId) {
		mContext = context == null ? null : context.getApplicationContext();
		mAppId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public void unregisterApp() {
	}

	@Override
	public boolean isWXAppInstalled() {
		return INSTALLED;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return INSTALLED && SUPPORT_API;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || mContext == null || !INSTALLED) {
			return false;
		}
		String pkg = mContext.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		intent.putExtra(EXTRA_TRANSACTION, req.transaction);
		intent.putExtra(EXTRA_OPEN_ID, openIdOf(mAppId, USER));
		if (req instanceof SendAuth.Req) {
			intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
			intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
		}
		try {
			mContext.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
			return false;
		}
		BaseResp resp;
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		if (type == SendAuth.TYPE) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra(EXTRA_CODE);
			auth.state = intent.getStringExtra(EXTRA_STATE);
			resp = auth;
		} else if (type == SendMessageToWX.TYPE) {
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
		handler.onResp(resp);
		return true;
	}

	/** "o" and hex digits from the app id and the user. */
	static String openIdOf(String appId, String user) {
		return "o" + Integer.toHexString((appId + "/" + user).hashCode()) + Integer.toHexString(user.hashCode());
	}
}
