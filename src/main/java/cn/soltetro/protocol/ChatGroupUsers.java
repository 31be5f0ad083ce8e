/*
 * Parses one chat-room group entry into its key string and a ChatGroupUserMsg for each object in
 * the members array, appended in array order to users.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//聊天室组群信息
public class ChatGroupUsers implements Serializable {

	private static final long serialVersionUID = 1L;
	public String key = "";
	/**
	 * Not cleared by parse, so a second parse call appends to the existing members.
	 */
	public ArrayList<ChatGroupUserMsg> users = new ArrayList<ChatGroupUserMsg>();

	public void parse(JSONObject jo) {
		if (jo != null) {
			key = JsonUtils.getString(jo, "key");
			try {
                JSONArray jsonArray = JsonUtils.getJSONArray(jo, "members");
                if(jsonArray != null && jsonArray.length() > 0)
                {
                	for (int i = 0; i < jsonArray.length(); i ++) {
            			ChatGroupUserMsg item = new ChatGroupUserMsg();
            			item.parse((JSONObject)jsonArray.get(i));
            			users.add(item);
            		}
                }
			} catch (JSONException e) {
				// A JSONException is logged and keeps the members added before it.
				LogUtils.PST(e);
			}

		}
	}

}
