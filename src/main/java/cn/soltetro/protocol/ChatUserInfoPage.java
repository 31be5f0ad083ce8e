/*
 * Supplies the BaseProtocolPage hooks for the getChatUserInfo action. The page is built without
 * upload data, so the extra parameter comes from whatever UpChatUserInfoData getExtParam receives.
 * Each element of the response array is parsed into a UserInfoData, and setData keeps the list in
 * mData. Message codes are 1340 to 1342, and no cache file is used.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class ChatUserInfoPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public ArrayList<UserInfoData> mData;

	public static final int MSG_WHAT_OK = 1340;
	public static final int MSG_WHAT_FAIL = 1341;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1342;

	public ChatUserInfoPage(String url, Handler handler,
			BaseFragmentActivity activity) {
		// No upload object is passed up here; the constructor accepts none.
		super(url, null, handler, activity);
		if (mData == null) {
			mData = new ArrayList<UserInfoData>();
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
		return "getChatUserInfo";
	}

	@Override
	public String getExtParam(Object uploadData) {
		// Non-null upload data must be an UpChatUserInfoData, otherwise the cast throws.
		return null != uploadData ? ((UpChatUserInfoData)uploadData).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		// A response without a JSON array gives null.
		if (jsonArray == null)
			return null;
		ArrayList<UserInfoData> res = new ArrayList<UserInfoData>();
		for (int i = 0; i < jsonArray.length(); i++) {
			UserInfoData data = new UserInfoData();
			res.add(data);
			data.parse(JsonUtils.getJsonArray(jsonArray, i));
		}
		return res;
	}

	@Override
	public boolean supportCacheFile() {
		return false;
	}

	@Override
	void setData(Object data) {
		// Unchecked cast relying on parserJson's list type.
		mData = (ArrayList<UserInfoData>) data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
