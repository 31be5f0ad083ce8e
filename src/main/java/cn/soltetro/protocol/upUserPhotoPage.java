/*
 * Describes the "upUserPhoto" request. The constructor passes an UpUserPhotoData to
 * BaseProtocolPage, and getExtParam turns such an object into the upload string. The response is
 * not kept, and caching is turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;

public class upUserPhotoPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 390;
	public static final int MSG_WHAT_FAIL = 391;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 392;	// 新旧数据相同
	private static final long serialVersionUID = 1L;

	public upUserPhotoPage(UpUserPhotoData data,
			Handler handler, BaseFragmentActivity activity) {
		super(null, data, handler, activity);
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
		return "upUserPhoto";
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getExtParam(Object object) {
		String extParams ="";
		// The argument must be null or an UpUserPhotoData; null yields an empty string.
		if (object != null) {
			UpUserPhotoData ud = (UpUserPhotoData)object;
			extParams = ud.getUploadString();
		}
		return extParams;
	}

	@Override
	public Object parserJson(byte[] jsonData) {
	
		JSONArray jsonArray = getJsonArray(jsonData);
		// Whatever getJsonArray returns is the result. setData below ignores it, so the page holds
		// no response state.
		return jsonArray;
	}

	@Override
	void setData(Object data) {
	}

}
