/*
 * Holds one reply in a post thread, parsed from JSON. The base fields are read first, then the
 * reply text, the author and quote ids, the timestamps and the floor value, and the nested owner
 * and post objects when they are present. Clicks are handed on to the base handler.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

public class ReplayData extends GeneralBaseData implements View.OnClickListener {
    private static final long serialVersionUID = 2L;

    public String content;
    public String user_id;
    public String quote_reply_id;
    public String modify_time;
    public String create_time;
    public String flo;
    public String logo;
    public String name;
    public String post_title;
    /**
     * Created with the object, so postsOwner and postData are non-null even when "owner" or "post"
     * is absent; parse fills them only when the object exists.
     */
    public PostsOwner postsOwner = new PostsOwner();
    public String post_id;
    public PostData postData = new PostData();

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            // The base parse runs first, so the values set below replace any it stored in the same
            // fields.
            super.parse(jo);
            type = GeneralBaseData.getType(jo);
            content = JsonUtils.getString(jo, "content");
            user_id = JsonUtils.getString(jo, "user_id");
            quote_reply_id= JsonUtils.getString(jo, "quote_reply_id");
            modify_time= JsonUtils.getString(jo, "modify_time");
            create_time= JsonUtils.getString(jo, "create_time");
            flo= JsonUtils.getString(jo, "flo");
            JSONObject objUser = JsonUtils.getJSONObject(jo, "owner");
            if (objUser != null) {
                postsOwner.parse(objUser);
            }
            post_id = JsonUtils.getString(jo, "post_id");
            JSONObject objPostData = JsonUtils.getJSONObject(jo, "post");
            if (objPostData != null) {
                postData.parse(objPostData);
            }
        }
    }

    @Override
    public String getKey() {
        // Returns null, so code that keys items by this value gets no key for replies.
        return null;
    }

    public void printMe() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

}
