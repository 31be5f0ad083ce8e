/*
 * Builds the WeChat API with the app id and lets it turn the incoming intent into onReq or onResp
 * calls on this activity, then finishes straight away. A response is passed to ThirdPartyCommen;
 * requests are ignored.
 */
package cn.privilin.cloudfm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.soltetro.thirdparty.ThirdPartyCommen;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.android.ui.Values;

/**
 * Where WeChat answers the app's requests (WeChat starts <package>.wxapi.WXEntryActivity): the
 * answer is handed to ThirdPartyCommen and the screen closes. No layout.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent calls back synchronously into onReq or onResp on this object, so finish
		// comes after the answer has been handed on.
		api = WXAPIFactory.createWXAPI(this, Values.WECHAT_CONSUMER_APPID, false);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so a later getIntent returns this new answer and not the
		// first one.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		ThirdPartyCommen.getInstance().onWeChatResp(resp);
	}
}
