/*
 * Fetches user data under the action getUserInfo and turns each element of the reply array into a
 * UserInfoData. The extra parameter is sent as the object's toString text. Caching is off.
 * parserJson builds the list, and setData stores it in mData, which callers read after the OK
 * message.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class UserInfoPage extends BaseProtocolPage {
	/**
	 * 信息获取成功
	 */
	public static final int MSG_WHAT_OK = 330;
	/**
	 * 信息获取失败
	 */
	public static final int MSG_WHAT_FAIL = 331;
	/**
	 * arg1的消息
	 * 获取用户信息失败
	 */
	public static final int MSG_ARG1_GetUserInfoFail = 100218;
	/**
	 * 数据没有更新,不用处理
	 */
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 332;
	/**
	 * 数据返回值
	 */
	public ArrayList<UserInfoData> mData;
	
	private static final long serialVersionUID = 1L;
	public UserInfoPage(String param, Handler handle, BaseFragmentActivity act) {
		// Passes null as the extra parameter object to the base class.
		super(param, null, handle, act);
		if (mData == null) {
			mData = new ArrayList<UserInfoData>();
		}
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
		return "getUserInfo";
	}
	
	@Override
	public String getExtParam(Object obj) {
		// Any non-null object is accepted and sent as its toString text.
		return obj != null ? obj.toString(): "";
	}
	
	@Override
	public Object parserJson(byte [] response) {
		JSONArray jarray = getJsonArray(response);
		ArrayList<UserInfoData> res = null;
		if(jarray == null){
			res = null;
		}else{
			res = new ArrayList<UserInfoData>();
			// Each element is added to the list before it is parsed, which gives the same result
			// because the list holds the same object that parse fills. An empty array gives an
			// empty list, and a null array gives null.
			for(int i = 0; i < jarray.length(); i++){
				UserInfoData data = new UserInfoData();
				res.add(data);
				JSONObject j = JsonUtils.getJsonArray(jarray, i);
				data.parse(j);
			}
		}
		return res;
	}


	@Override
	void setData(Object obj) {
		mData = (ArrayList<UserInfoData>) obj;
	}


	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	
}
