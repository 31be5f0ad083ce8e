/*
 * Holds the id, name and header_url of an enterChatRoom reply as strings; parse copies them from a
 * JSON object and leaves the empty defaults when the object is null.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Reply of enterChatRoom (ChatRoomPage): header_url is the live room's header page.
 */
public class ChatRoomPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String header_url = "";

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = JsonUtils.getString(jo, "id");
		name = JsonUtils.getString(jo, "name");
		header_url = JsonUtils.getString(jo, "header_url");
	}
}
