/*
 * Sends one praise request built from UpApraiseData parameters and stores the my_praise string of
 * the reply's first result element.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;

/**
 * Praises a record through action "apraise" (UpApraiseData: ari id, aro kind, arv value).
 * my_praise is result[0].my_praise.
 */
public class ApraisePage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 2350;
	public static final int MSG_WHAT_FAIL = 2351;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2352;

	public String my_praise = "";

	public ApraisePage(String url, UpApraiseData data, Handler handler,
			BaseFragmentActivity activity, boolean preload) {
		super(url, data, handler, activity, preload);
	}

	@Override
	public boolean supportCacheFile() {
		// Without a cache every good reply is parsed and reported as OK, never as unchanged.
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
		return "apraise";
	}

	@Override
	public String getExtParam(Object param) {
		// Any parameter other than UpApraiseData sends no extra parameters.
		return param instanceof UpApraiseData ? ((UpApraiseData) param).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		if (ja == null) {
			return null;
		}
		return JsonUtils.getString(JsonUtils.getJsonArray(ja, 0), "my_praise");
	}

	@Override
	void setData(Object o) {
		// The base calls this only with the non-null String returned by parserJson.
		my_praise = (String) o;
	}
}
