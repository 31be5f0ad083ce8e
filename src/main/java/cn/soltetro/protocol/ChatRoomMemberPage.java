/*
 * Supplies the BaseProtocolPage hooks for the doChatRoomMember action. getExtParam turns the
 * UpChatRoomMemberData into the request's extra parameter string. parserJson converts each element
 * of the response array into a ChatGroupUsers, and setData stores that list in mData. Outcomes use
 * the message codes 200, 201 and 202, and caching to file is turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class ChatRoomMemberPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public ArrayList<ChatGroupUsers> mData;

	public static final int MSG_WHAT_OK = 200;
	public static final int MSG_WHAT_FAIL = 201;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 202;

	public ChatRoomMemberPage(String url, UpChatRoomMemberData uploadData,
			Handler handler, BaseFragmentActivity activity) {
		super(url, uploadData, handler, activity);
		// Created only if the superclass constructor has not already set it, so mData is non-null
		// right after construction.
		if (mData == null) {
			mData = new ArrayList<ChatGroupUsers>();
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
		return "doChatRoomMember";
	}

	@Override
	public String getExtParam(Object uploadData) {
		UpChatRoomMemberData data = (UpChatRoomMemberData) uploadData;
		// A null upload object yields an empty extra parameter instead of failing.
		return null != data ? data.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		// A response without a JSON array yields null rather than an empty list.
		if (jsonArray == null)
			return null;
		ArrayList<ChatGroupUsers> res = new ArrayList<ChatGroupUsers>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ChatGroupUsers data = new ChatGroupUsers();
			// Added before parsing, so list order always matches array order.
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
		// Unchecked cast; data must be the list type parserJson returns.
		mData = (ArrayList<ChatGroupUsers>) data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
