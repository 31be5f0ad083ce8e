/*
 * Fetches a list under the action friending and turns each element of the reply array into a
 * FriendsPageData. The caller's UpUserFriendsPageData is the extra parameter, and getExtParam
 * turns it into the request text. This page enables the cache file. parserJson builds the list,
 * and setData stores it in mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendsPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 670;
	public static final int MSG_WHAT_FAIL = 671;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 672;
	public ArrayList<FriendsPageData> mData;
	private static final long serialVersionUID = 1L;


	public UserFriendsPage(UpUserFriendsPageData param, Handler handle,
						   BaseFragmentActivity act) {
		super(null, param, handle, act);
		// mData has no initializer, so this keeps any list set before this point and otherwise
		// starts with an empty list.
		if (mData == null) {
			mData = new ArrayList<FriendsPageData>();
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
		return "friending";
	}


	@Override
	public String getExtParam(Object obj) {
		return obj != null ? ((UpUserFriendsPageData) obj).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jarray = getJsonArray(response);
		ArrayList<FriendsPageData> result = null;
		if(jarray == null){
			result = null;
		}else{
			result = new ArrayList<FriendsPageData>();
			// One FriendsPageData per array element, in array order. An empty array gives an empty
			// list, and a null array gives a null result.
			for(int i = 0; i < jarray.length(); i++){
				FriendsPageData data = new FriendsPageData();
				JSONObject jo = JsonUtils.getJsonArray(jarray, i);
				data.parse(jo);
				result.add(data);
			}
		}
		return result;
	}


	@Override
	void setData(Object obj) {
		mData = (ArrayList<FriendsPageData>) obj;
	}


	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
};
