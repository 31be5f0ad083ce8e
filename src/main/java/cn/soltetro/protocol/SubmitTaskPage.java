/*
 * Submits one finished task and keeps the points the server reports. Unlike SubmitIntegralPage
 * there is no refresh helper: callers pass the task mark itself as the parameter. getExtParam
 * wraps that mark as tmk. parserJson reads integral from the first element of the reply array, and
 * setData stores it.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;

/**
 * Reports one finished task of getTaskList through action "submitTask" (tmk = the task mark, as
 * in getTaskDetail). integral is result[0].integral, the points given (may be "").
 */
public class SubmitTaskPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 39124011;
	public static final int MSG_WHAT_FAIL = 39124111;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 39124211;

	public String integral = "";

	public SubmitTaskPage(Handler handler) {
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
		return "submitTask";
	}

	@Override
	public String getExtParam(Object param) {
		// A null parameter sends no tmk at all, not an empty one.
		if (param == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// Any object's toString becomes the mark, so a String mark is sent as it is.
		CommUtils.addParam(sb, "tmk", param.toString());
		return sb.toString();
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		if (ja == null) {
			return null;
		}
		// Reads only element 0; any further elements are ignored.
		return JsonUtils.getString(JsonUtils.getJsonArray(ja, 0), "integral");
	}

	@Override
	void setData(Object o) {
		integral = (String) o;
	}
}
