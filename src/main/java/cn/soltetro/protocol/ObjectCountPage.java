/*
 * Describes the "objectCount" protocol request and turns its response into a list of
 * ObjectCountData. It supplies the action name, the message codes for success, failure and
 * unchanged data, and the extra request parameter. parserJson builds the list from the response
 * array and setData stores it in mData. File caching is turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数字统计相关
 */
public class ObjectCountPage extends BaseProtocolPage {

	public ObjectCountPage(Handler handler ) {
		super(null, null, handler, null);
		// mData is filled here so readers get an empty list, not null, before any response has
		// been stored.
		if(mData == null){
			mData = new ArrayList<ObjectCountData>();;
		}
	}

	private static final long serialVersionUID = 1L;

	public ArrayList<ObjectCountData> mData;
	public static final int MSG_WHAT_OK = 3701;
	public static final int MSG_WHAT_FAIL = 3711;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 3721;
	public boolean supportCacheFile() {
		return false;
	}
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	public String getActionName() {
		return "objectCount";
	}

	/**
	 * The extra parameter is the argument's toString text, or empty when the argument is null.
	 */
	public String getExtParam(Object iData) {
		String res = "";
		if(iData != null){
			res = iData.toString();
		}
		return res;
	}

	public Object parserJson(byte[] buff){
		Object res = null;
		JSONArray ja = getJsonArray(buff);
		if(ja != null){
			res = new ArrayList<ObjectCountData>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = JsonUtils.getJsonArray(ja, i);

				ObjectCountData data = new ObjectCountData();
				((ArrayList<ObjectCountData>)res).add(data);
				data.parse(jo);
			}
		}
		// Null when no array could be read from the buffer; otherwise a list that may be empty.
		return res;
	}
	void setData(Object data) {
		mData = (ArrayList<ObjectCountData>)data;
	}
}
