/*
 * Supplies the BaseProtocolPage hooks for the enterChatRoom action. The UploadChatRoomData becomes
 * the extra parameter string. Each element of the response array is parsed into a
 * ChatRoomPageData, and setData keeps the resulting list in mData. Outcomes share the codes 200,
 * 201 and 202 with the chat member page, and no cache file is used.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class ChatRoomPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public ArrayList<ChatRoomPageData> mData;

	public static final int MSG_WHAT_OK = 200;
	public static final int MSG_WHAT_FAIL = 201;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 202;

    public ChatRoomPage(String url, UploadChatRoomData uploadData,
			Handler handler, BaseFragmentActivity activity) {
		super(url, uploadData, handler, activity);
		// Created only if the superclass constructor left it unset, so mData is non-null right
		// after construction.
		if (mData == null) {
			mData = new ArrayList<ChatRoomPageData>();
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
		return "enterChatRoom";
	}

	@Override
	public String getExtParam(Object uploadData) {
        UploadChatRoomData data = (UploadChatRoomData)uploadData;
		// A null upload object gives an empty extra parameter.
		return null != data ? data.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		// No JSON array in the response gives null, not an empty list.
		if (jsonArray == null)
			return null;
		ArrayList<ChatRoomPageData> res = new ArrayList<ChatRoomPageData>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ChatRoomPageData data = new ChatRoomPageData();
			// Each element is added before it is parsed, keeping response order.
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
		// Unchecked cast that relies on parserJson's list type.
		mData = (ArrayList<ChatRoomPageData>) data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
