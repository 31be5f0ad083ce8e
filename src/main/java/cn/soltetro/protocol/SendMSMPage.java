/*
 * Sends a text message request built from UpSendMSMData, without a cache file, and keeps only one
 * string from the reply. parserJson takes the code of the first result object. setData stores that
 * code and turns null into an empty string.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;

/**
 * Sends a verification text message through action "sendMSM" (UpSendMSMData: number and
 * content). code is the reply's result[0].code; "0" means sent.
 */
public class SendMSMPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 21310;
	public static final int MSG_WHAT_FAIL = 21311;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 21312;

	/**
	 * Empty until a reply is parsed, and empty again whenever parsing yields null.
	 */
	public String code = "";

	public SendMSMPage(Handler handler) {
		super(null, null, handler, null);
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
		return "sendMSM";
	}

	@Override
	public String getExtParam(Object param) {
		return param instanceof UpSendMSMData ? ((UpSendMSMData) param).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		if (ja == null) {
			return null;
		}
		// Only the first element's code is read; any further elements are ignored.
		return JsonUtils.getString(JsonUtils.getJsonArray(ja, 0), "code");
	}

	@Override
	void setData(Object o) {
		// The null check means a missing array still leaves code as an empty string rather than
		// null.
		code = o == null ? "" : (String) o;
	}
}
