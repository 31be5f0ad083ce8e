/*
 * Parses one comment from JSON after GeneralBaseData's own parsing. The raw content is routed
 * through setContent, which detects reward comments and shortens their text. An empty nickname
 * falls back to register_name. getKey returns null, so comments give no key.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class CommentData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	/**
	 * Declares its own id, which hides the inherited id; super.parse fills the inherited field and
	 * this parse fills this one.
	 */
	public String id = "";
	public String register_name = "";
	public String nickname = "";
	public String photo = "";
	private String content = "";//评论内容
	public String create_time = "";
	public String moryType = "";
	public String sex = "";
	public int floor = 0;
	/**
	 * Read with getInt, as is floor.
	 */
	public int comment_count = 0;// 盖楼评论数
    public boolean isReward = false;//是否打赏

	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			id = JsonUtils.getString(jo, "id");
			register_name = JsonUtils.getString(jo, "register_name");
			nickname = JsonUtils.getString(jo, "nickname");
			photo = JsonUtils.getString(jo, "photo");
			setContent(JsonUtils.getString(jo, "content"));
			sex = JsonUtils.getString(jo, "sex");
			create_time = JsonUtils.getString(jo, "create_time");
			floor = JsonUtils.getInt(jo, "floor");
			moryType = JsonUtils.getString(jo, "type");
			comment_count = JsonUtils.getInt(jo, "comment_count");
			// Falls back to the registered name so there is always something to show when one of
			// the two is present.
			if(TextUtils.isEmpty(nickname))
			{
				nickname  = register_name;
			}
		}
		// Called even when jo is null.
		printMe();
	}

	@Override
	public String getKey() {
		return null;
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe id: " + id);
		LogUtils.DebugLog("printMe register_name: " + register_name);
		LogUtils.DebugLog("printMe nickname: " + nickname);
		LogUtils.DebugLog("printMe photo: " + photo);
		LogUtils.DebugLog("printMe content: " + content);
		LogUtils.DebugLog("printMe create_time: " + create_time);
		LogUtils.DebugLog("printMe floor: " + floor);
		LogUtils.DebugLog("printMe moryType: " + moryType);
	}

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // An empty or null content leaves isReward at its previous value.
        if(!TextUtils.isEmpty(content))
        {
              // A reward comment both starts with "#打赏" and contains "元#".
              isReward = content.startsWith("#打赏")&&content.contains("元#");
              if(isReward)
              {
                 // Drops the leading "#" and everything from "#" after "元" onward: "#打赏5元#谢谢" has
                 // "元#" at index 4, so substring(1,5) gives "打赏5元".
                 this.content = content.substring(1,content.indexOf("元#")+1);
              }
        }
    }

}
