/*
 * Describes the "upPushToken" request, which uploads a push id. The constructor passes the id to
 * BaseProtocolPage as its request object, and getExtParam writes its argument into the query
 * string. The response is reduced to at most one string, which setData stores in mData. Caching is
 * turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上传推送id
 */
public class upPushTokenPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 630;
	public static final int MSG_WHAT_FAIL = 631;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 632;	// 新的数据和上次的数据如果相同，则显示此消息
	private static final long serialVersionUID = 1L;
	public ArrayList<String> mData;
	
	public upPushTokenPage(String id, Handler handler) {
		super(null, id, handler, null);
		if (mData == null)
			mData = new ArrayList<String>();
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
		return "upPushToken";
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getExtParam(Object object) {
		
		// The same value fills both keys, so the id "abc" gives "ptn=abc&cti=abc"; a null argument
		// yields "null" in both places.
		return "ptn=" +  (String) object + "&cti=" + (String) object;
	}

	@Override
	public Object parserJson(byte[] jsonData) {
		JSONArray jsonArray = getJsonArray(jsonData);
		ArrayList<String> datas = null;
		if (jsonArray == null)
			return datas;
		datas = new ArrayList<String>();
		// Only the first element is kept; a JSONException is printed and leaves the list empty.
		if (jsonArray.length() > 0) {
			try {
				datas.add(jsonArray.get(0).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data) {
		mData = (ArrayList<String>) data;
	}

}
