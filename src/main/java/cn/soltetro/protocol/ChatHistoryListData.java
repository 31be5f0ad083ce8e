/*
 * Holds one chat-history record: its id, a nickname and photo, the message content and
 * create_time. All are kept as the strings JsonUtils returns, and create_time is not parsed into a
 * time.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One chat-room history record, reply of the chat history page (GetChatHistoryPage).
 */
public class ChatHistoryListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String nickname = "";
	public String photo = "";
	public String content = "";
	public String create_time = "";

	public void parse(JSONObject jo) {
		// A null object returns early and keeps the empty-string defaults.
		if (jo == null) {
			return;
		}
		id = JsonUtils.getString(jo, "id");
		nickname = JsonUtils.getString(jo, "nickname");
		photo = JsonUtils.getString(jo, "photo");
		content = JsonUtils.getString(jo, "content");
		create_time = JsonUtils.getString(jo, "create_time");
	}
}
