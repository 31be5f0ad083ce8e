package cn.soltetro.thirdparty;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.android.ui.Values;

/**
 * WeChat sign-in. login asks WeChat for an authorization (SendAuth, scope snsapi_userinfo);
 * WeChat answers the app's wxapi.WXEntryActivity, which hands the answer here through
 * ThirdPartyCommen.onWeChatResp. The authorization code goes to the app's server as the token
 * (it trades the code for the user's WeChat token and profile, so no app secret is kept in the
 * app); the open id as the user id. 608009: WeChat not installed; 608008: WeChat too old.
 */
public class WeChatUtils extends UserLoginUtils {
	public static final int MSG_WHAT_ERR_NOINSTALL = 608009;
	public static final int MSG_WHAT_ERR_NONAPI = 608008;

	private final IWXAPI mApi;
	/** The state of the pending request, echoed back by WeChat. */
	private String mState;

	public WeChatUtils(Context context) {
		mContext = context;
		mApi = WXAPIFactory.createWXAPI(context, Values.WECHAT_CONSUMER_APPID, true);
		mApi.registerApp(Values.WECHAT_CONSUMER_APPID);
	}

	@Override
	protected void login(Handler outHandler) {
		super.login(outHandler);
		if (!mApi.isWXAppInstalled()) {
			sendMSG(MSG_WHAT_ERR_NOINSTALL);
			return;
		}
		if (!mApi.isWXAppSupportAPI()) {
			sendMSG(MSG_WHAT_ERR_NONAPI);
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		mState = "login_" + System.currentTimeMillis();
		req.state = mState;
		req.transaction = mState;
		if (!mApi.sendReq(req)) {
			sendMSG(MSG_WHAT_FAIL);
		}
	}

	/** obj[0]: WeChat's answer (BaseResp). Answers other than this sign-in's are left alone. */
	@Override
	public void onReturned(Object... obj) {
		if (obj == null || obj.length == 0 || !(obj[0] instanceof SendAuth.Resp)) {
			return;
		}
		SendAuth.Resp resp = (SendAuth.Resp) obj[0];
		if (mState == null || !mState.equals(resp.state)) {
			return;
		}
		mState = null;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			onSuccess("wechat", resp.code, resp.openId);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			sendMSG(MSG_WHAT_CANCEL);
		} else {
			Message msg = new Message();
			msg.what = MSG_WHAT_FAIL;
			msg.obj = resp.errCode;
			sendMSG(msg);
		}
	}
}
