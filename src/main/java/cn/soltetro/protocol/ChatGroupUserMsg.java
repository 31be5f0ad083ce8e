/*
 * Holds one chat-room member's four string fields, read from a JSON object by key; a null object
 * leaves every field as an empty string.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One member of a chat room (ChatGroupUsers members of doChatRoomMember).
 */
public class ChatGroupUserMsg implements Serializable {

	private static final long serialVersionUID = 1L;
	public String cui = "";
	public String cun = "";
	public String cup = "";
	public String cus = "";

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		cui = JsonUtils.getString(jo, "cui");
		cun = JsonUtils.getString(jo, "cun");
		cup = JsonUtils.getString(jo, "cup");
		cus = JsonUtils.getString(jo, "cus");
	}
}
