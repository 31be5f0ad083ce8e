/*
 * Sends one live-room message whose request parameters come from
 * UpChatGroupMessageParam.getUploadString, without a cache file. The reply is parsed into an
 * array, but setData ignores it, so the page never holds reply data. The three message codes are
 * this request's own results on the handler.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

/**
 * Stores one live-room message on the server through action "sendChatGroupMessage"
 * (UpChatGroupMessageParam). The reply is not read.
 */
public class SendChatGroupMessagePage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 730;
	public static final int MSG_WHAT_FAIL = 731;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 732;

	public SendChatGroupMessagePage(String url, UpChatGroupMessageParam param, Handler handler,
			BaseFragmentActivity activity) {
		super(url, param, handler, activity);
	}

	@Override
	public boolean supportCacheFile() {
		return false;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getActionName() {
		return "sendChatGroupMessage";
	}

	@Override
	public String getExtParam(Object param) {
		// Any other parameter type yields an empty parameter string rather than an error.
		return param instanceof UpChatGroupMessageParam
				? ((UpChatGroupMessageParam) param).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] resp) {
		return getJsonArray(resp);
	}

	/**
	 * Left empty, so the parsed array is dropped.
	 */
	@Override
	void setData(Object o) {
	}
}
