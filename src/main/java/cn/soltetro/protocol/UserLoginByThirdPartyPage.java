/*
 * Describes a third-party login request: the constructor passes the url, handler and activity to
 * BaseProtocolPage, and the overrides supply the action name "userLoginByThirdParty", the three
 * message codes and the query string. The response array is parsed into UserInfoData entries.
 * setData casts whatever it receives to the same list type that parserJson builds, so the two must
 * stay in step. Caching is turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginByThirdPartyPage extends BaseProtocolPage{
	public static final int MSG_WHAT_OK = 1330;
	public static final int MSG_WHAT_FAIL = 1331;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1332;	// 新的数据没有更新
	private static final long serialVersionUID = 1L;
	public ArrayList<UserInfoData> mData;
	
	public UserLoginByThirdPartyPage(String url,
			Handler handler, BaseFragmentActivity activity) {
		super(url, null, handler, activity);
		// mData is non-null once construction finishes.
		if (mData == null)
			mData = new ArrayList<UserInfoData>();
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
		return "userLoginByThirdParty";
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}


	@Override
	public String getExtParam(Object object) {
		String userLoginParamsStr ="";
		if (object != null) {
			UpLoginByThirdPartyData pd = (UpLoginByThirdPartyData)object;
			userLoginParamsStr = pd.getUploadString();
		}
		return userLoginParamsStr;
	}

	@Override
	public Object parserJson(byte[] jsonData) {
		// Reading jsonData.length requires a non-null byte array.
		LogUtils.d("UserLoginByThirdPartyPage parserJson bytes=" + jsonData.length);
		JSONArray jsonArray =  getJsonArray(jsonData);
		ArrayList<UserInfoData> datas = null;
		// With no array the result is null; an empty array gives an empty list, and otherwise
		// there is one entry per element, in array order.
		if (jsonArray == null)
			return datas;
		datas = new ArrayList<UserInfoData>();
		for (int index = 0; index < jsonArray.length(); index++) {
			UserInfoData data = new UserInfoData();
			datas.add(data);
			JSONObject jsonObject = (JSONObject) JsonUtils.getJsonArray(
					jsonArray, index);
			data.parse(jsonObject);
		}
		return datas;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data) {
		mData = (ArrayList<UserInfoData>) data;
	}
}
