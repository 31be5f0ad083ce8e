package cn.privilin.cloudfm.bean;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.SolteTro_Action;

import org.json.JSONObject;

/**
 * Web-page action "alipay" (do 34): pay an order with Alipay, then call the page's success or
 * error function. Billing stand-in: there is no Alipay here, so every payment comes back unpaid
 * ("6001", not paid) to the handler as SolteTro_Action.SDK_PAY_FLAG with the Alipay result
 * string. Only test code may set TEST_PAID, which makes it answer paid ("9000").
 */
public class ALiPayBean extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	/** Test switch: answer paid. Nothing in the app sets it. */
	public static boolean TEST_PAID = false;

	public String success = "";
	public String error = "";
	/** The order as the page gives it (Alipay's order string). */
	public String order_info = "";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			success = JsonUtils.getString(jo, "success");
			error = JsonUtils.getString(jo, "error");
			order_info = JsonUtils.getString(jo, "order_info");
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
		return "alipay_" + id;
	}

	/** Without a handler there is nobody to answer. */
	@Override
	public void onClick(View v) {
	}

	/** "Pays": the result string goes to handler (what SDK_PAY_FLAG, obj the string). */
	@Override
	public void onClick(View v, Handler handler) {
		if (handler == null) {
			return;
		}
		String result;
		if (TEST_PAID) {
			result = "resultStatus={9000};memo={};result={" + order_info + "}";
		} else {
			result = "resultStatus={6001};memo={未支付};result={}";
		}
		LogUtils.d("ALiPayBean pay " + id + " -> " + result);
		Message msg = handler.obtainMessage(SolteTro_Action.SDK_PAY_FLAG, result);
		handler.sendMessage(msg);
	}
}
