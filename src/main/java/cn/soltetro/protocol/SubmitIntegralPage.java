/*
 * Submits one finished points task and keeps the points the server reports. refresh(id, name)
 * builds the iid and inm query text and passes it as one string to the base class's refresh.
 * getExtParam returns that string as it stands. parserJson takes integral from the first element
 * of the reply array, and setData stores it in integral.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;

/**
 * Reports one finished points task through action "submitIntegral": the task id (iid) and name
 * (inm) of a getIntegralList entry. integral is result[0].integral, the points given (may be "").
 */
public class SubmitIntegralPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 39123011;
	public static final int MSG_WHAT_FAIL = 39123111;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 39123211;

	/**
	 * Starts as "" so readers get a String before any reply is stored.
	 */
	public String integral = "";

	public SubmitIntegralPage(Handler handler) {
		// Passes null for the url, the second argument and the activity; only the handler is
		// given.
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
		return "submitIntegral";
	}

	@Override
	public String getExtParam(Object param) {
		// The parameter is already query text, so it is used unchanged; null adds no parameters.
		return param == null ? "" : param.toString();
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		// A reply with no readable array yields null instead of a points string.
		if (ja == null) {
			return null;
		}
		return JsonUtils.getString(JsonUtils.getJsonArray(ja, 0), "integral");
	}

	@Override
	void setData(Object o) {
		// Expects the String built by parserJson.
		integral = (String) o;
	}

	public void refresh(String id, String name) {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "iid", id);
		CommUtils.addParam(sb, "inm", name);
		super.refresh(sb.toString());
	}
}
