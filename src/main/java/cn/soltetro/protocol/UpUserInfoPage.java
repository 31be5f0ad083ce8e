/*
 * Sends a request under the action upUserInfo with the text of an UploadUserInfoData as its extra
 * parameter. It overrides the hooks of BaseProtocolPage with codes 320, 321 and 322 and no cache
 * file. The reply is returned as the base class's JSON array, and setData keeps nothing.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

public class UpUserInfoPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 320;
	public static final int MSG_WHAT_FAIL = 321;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 322;
	private static final long serialVersionUID = 1L;

	public UpUserInfoPage(Handler handle,
			BaseFragmentActivity act) {
		// Passes null for both the first parameter and the extra parameter object.
		super(null, null, handle, act);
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
		return "upUserInfo";
	}


	@Override
	public String getExtParam(Object obj) {
		String result =  "";
		// A null object gives an empty string; any other must be an UploadUserInfoData or the cast
		// throws.
		if (obj != null) {
			UploadUserInfoData s = (UploadUserInfoData) obj;
			result = s.getUploadString();
		}
		return result;
	}


	@Override
	public Object parserJson(byte [] response) {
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
