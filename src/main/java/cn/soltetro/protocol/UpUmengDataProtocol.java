/*
 * Sends a request under the action name runBindDevice and hands the reply back as the JSON array
 * read by the base class. It overrides the hooks of BaseProtocolPage: message codes 620, 621 and
 * 622, no cache file, and a setData that keeps nothing, so the reply lives only in the value
 * parserJson returns.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

public class UpUmengDataProtocol extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 620;
	public static final int MSG_WHAT_FAIL = 621;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 622;
	private static final long serialVersionUID = 1L;

	public UpUmengDataProtocol(String param, Handler handle,
			BaseFragmentActivity act) {
		super(param, null, handle, act);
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
	public String getActionName() {
		return "runBindDevice";
	}

	@Override
	public String getExtParam(Object obj) {
		UmengData s = (UmengData) obj;
		// A null object gives an empty string; any other object must be a UmengData or the cast
		// throws.
		return s != null ? s.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] response) {
		return getJsonArray(response);
	}

	@Override
	void setData(Object obj) {

	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
};
