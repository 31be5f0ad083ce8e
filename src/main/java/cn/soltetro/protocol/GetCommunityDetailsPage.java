/*
 * Requests one community's details for the "getCommunityDetails" action, keyed by mid, and parses
 * each element of the reply array into a GetCommunityDetailsData. refresh builds the parameter
 * text, parserJson returns a new list, and setData swaps mData for it. File caching is on for this
 * page.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommunityDetailsPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 68130;
	public static final int MSG_WHAT_FAIL = 68131;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 68132;
	/** 请求的回调数据 **/
	public ArrayList<GetCommunityDetailsData> mData = null;

	public GetCommunityDetailsPage(Handler handler) {
		super(null, null, handler, null);
		// The "= null" initializer runs after super() returns, so this check always passes and
		// mData starts as an empty list.
		if (mData == null) {
			mData = new ArrayList<GetCommunityDetailsData>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return true;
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
		return "getCommunityDetails";
	}

	@Override
	public String getExtParam(Object obj) {
		// A null object sends an empty extra parameter instead of calling toString on null.
		if(obj==null) {
			return "";
		}
		return obj.toString(); 
	}

	@Override
	public Object parserJson(byte[] data) {
		JSONArray jsonArray = getJsonArray(data);
		// A separate local list keeps mData untouched until setData stores the result; no array
		// gives null, an empty array an empty list.
		ArrayList<GetCommunityDetailsData> tmpmData = null;
		if (jsonArray == null)
			return tmpmData;
		tmpmData = new ArrayList<GetCommunityDetailsData>();
		for (int index = 0; index < jsonArray.length(); index++) {
			JSONObject jsonObject = JsonUtils.getJsonArray(jsonArray, index);
			GetCommunityDetailsData tmp = new GetCommunityDetailsData();
			tmpmData.add(tmp);
			tmp.parse(jsonObject);
		}
		return tmpmData;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data) {
		mData = (ArrayList<GetCommunityDetailsData>)data;
	}

	/**
	 * Sends only mid, turned into a String before it goes to the base refresh.
	 */
	public void refresh(String mid) {// 刷新
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "mid", mid);
		super.refresh(sb.toString());
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
