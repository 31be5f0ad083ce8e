package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;

/**
 * Uploads a local file (picture or recording) through action "upFile" (UpFilePageData: the file
 * Base64-encoded as phc, its extension as phe). url is the reply's result[0].url, where the
 * server keeps the file.
 */
public class UpFilePage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 2010;
	public static final int MSG_WHAT_FAIL = 2011;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2012;

	public String url = "";

	public UpFilePage(Handler handler) {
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
		return "upFile";
	}

	@Override
	public String getExtParam(Object param) {
		return param instanceof UpFilePageData ? ((UpFilePageData) param).getUploadString() : "";
	}

	/**
	 * A reply without a url counts as a failure.
	 */
	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		if (ja == null) {
			return null;
		}
		String u = JsonUtils.getString(JsonUtils.getJsonArray(ja, 0), "url");
		return u.length() > 0 ? u : null;
	}

	@Override
	void setData(Object o) {
		url = (String) o;
	}
}
