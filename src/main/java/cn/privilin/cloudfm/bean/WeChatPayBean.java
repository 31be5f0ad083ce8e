package cn.privilin.cloudfm.bean;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.wxapi.WXPayEntryActivity;

import org.json.JSONObject;

/**
 * Web-page action "wxpay" (do 35): pay an order with WeChat, then call the page's success or
 * error function. Billing stand-in: there is no WeChat pay here; clicking goes straight to the
 * app's WeChat pay entry (WXPayEntryActivity), as WeChat would after its pay screen, and that
 * entry answers unpaid (see WXPayEntryActivity.TEST_PAID). The web page reads the answer when it
 * resumes.
 */
public class WeChatPayBean extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String success = "";
	public String error = "";
	/** WeChat's pre-pay order id, as the page gives it. */
	public String prepayid = "";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			success = JsonUtils.getString(jo, "success");
			error = JsonUtils.getString(jo, "error");
			prepayid = JsonUtils.getString(jo, "prepayid");
		}
	}

	public String getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	@Override
	public String getKey() {
		return "wxpay_" + prepayid;
	}

	@Override
	public void onClick(View v) {
		onClick(v, null);
	}

	@Override
	public void onClick(View v, Handler handler) {
		if (v == null) {
			return;
		}
		Context ctx = v.getContext();
		LogUtils.d("WeChatPayBean pay " + prepayid);
		Intent intent = new Intent(ctx, WXPayEntryActivity.class);
		intent.putExtra(WXPayEntryActivity.EXTRA_PREPAY_ID, prepayid);
		ActivityUtils.startActivity(ctx, intent);
	}
}
