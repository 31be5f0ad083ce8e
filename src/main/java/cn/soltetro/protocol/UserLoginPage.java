/*
 * Describes the "userLogin" request. refresh packs the user name and password into one parameter
 * string and passes it to BaseProtocolPage.refresh. The response array is parsed into
 * UserLoginData entries, which setData stores in datas. datas starts as an empty list, so it is
 * non-null before any response arrives. Caching is turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户登陆界面
 * */
public class UserLoginPage  extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 32510;
	public static final int MSG_WHAT_FAIL = 32511;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 32512;	// 新的数据和上次的数据如果相同，则显示此消息
	private static final long serialVersionUID = 1L;
	public ArrayList<UserLoginData> datas = new ArrayList<UserLoginData>();
	public static final int ERRCODE_IllegalUserNameExceptio = 100112;		// 账号异常
	public UserLoginPage(Handler handler) {
		// Passes null for the url, the request object and the activity, and false as the fifth
		// argument.
		super(null, null, handler, null, false);
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public boolean supportCacheFile() {
		return false;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public String getActionName() {
		return "userLogin";
	}

	@Override
	public Object parserJson(byte[] jsonData) {
		JSONArray jsonArray = getJsonArray(jsonData);
		ArrayList<UserLoginData> resultsList = null;
		// With no array the result is null; otherwise each element becomes one UserLoginData, in
		// array order.
		if (jsonArray == null)
			return resultsList;
		resultsList = new ArrayList<UserLoginData>();
		for (int index = 0; index < jsonArray.length(); index++) {
			UserLoginData res = new UserLoginData();
			JSONObject jsonObject = (JSONObject) JsonUtils.getJsonArray(
					jsonArray, index);
			res.parse(jsonObject);
			resultsList.add(res);
		}
		return resultsList;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data) {
		datas = (ArrayList<UserLoginData>) data;
	}

	@Override
	public String getExtParam(Object object) {
		// String concatenation turns a null argument into the text "null".
		return object + "";
	}
	
	public void refresh(String userName, String pwd) {
		StringBuffer sb = new StringBuffer();
		// Both parameters are written into one buffer, pwd and then un, and the buffer's text
		// becomes the refresh argument.
		CommUtils.addParam(sb, "pwd", pwd);
		CommUtils.addParam(sb, "un", userName);
		super.refresh(sb.toString());
	}

}
