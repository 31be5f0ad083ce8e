/*
 * Supplies the BaseProtocolPage hooks for the userClickPush action. The page is built with a null
 * url and carries UpClickPushData as its extra parameter. The response body's content is not read:
 * parserJson returns an empty list whenever the response holds a JSON array. Unlike the chat
 * pages, this page allows caching to file and uses message codes 710 to 712.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class ClickPushPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public ArrayList<String> mData;

	public static final int MSG_WHAT_OK = 710;
	public static final int MSG_WHAT_FAIL = 711;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 712;

	public ClickPushPage(UpClickPushData uploadData, Handler handler,
			BaseFragmentActivity activity) {
		// The url passed up is null; only the upload data shapes the request.
		super(null, uploadData, handler, activity);
		if (mData == null) {
			mData = new ArrayList<String>();
		}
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
		return "userClickPush";
	}

	@Override
	public String getExtParam(Object uploadData) {
		// Null upload data gives an empty extra parameter; anything else must be an
		// UpClickPushData.
		return null != uploadData ? ((UpClickPushData)uploadData).getUploadString()
				: "";
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		// Only the presence of an array matters: null without one, an empty list with one.
		if (jsonArray == null)
			return null;
		ArrayList<String> res = new ArrayList<String>();
		return res;
	}

	@Override
	public boolean supportCacheFile() {
		return true;
	}

	@Override
	void setData(Object data) {
		// Unchecked cast of the list parserJson returns.
		mData = (ArrayList<String>) data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
