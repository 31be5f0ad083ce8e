/*
 * Holds one topic post parsed from JSON: its flags and counts as strings, its owner and community
 * objects, and its body. The body arrives as a URL-encoded JSON array string. The inner
 * PostContent decodes it, picks the first element whose type is "text", and keeps that text with
 * two HTML markers turned into plain text. parse then copies that text into post_content. Clicks
 * go to the superclass handler, and getKey returns null.
 */
package cn.soltetro.protocol;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题
 * 
 * 
 */
public class PostData extends GeneralBaseData implements View.OnClickListener{

	/**
	 * This is a non-static inner class, so each instance holds a reference to its PostData. Both
	 * fields stay empty when the body string is empty.
	 */
	class PostContent implements Serializable {

		private static final long serialVersionUID = 1L;
		public String text = "";
		public String type = "";

		public void parse(String jsonStr) {
			if(!TextUtils.isEmpty(jsonStr)) {

				JSONObject jo = getJson(jsonStr);
				text = JsonUtils.getString(jo, "text");
				
				// Turns the two HTML markers into plain text, e.g. "a<br>b&nbsp;c" becomes "a" +
				// newline + "b c"; no other entities are converted.
				text = text.replaceAll("<br>", "\n");
				text = text.replaceAll("&nbsp;", " ");
				
				// getJson picks only elements whose type is "text", so when one was found this
				// reads back "text".
				type = JsonUtils.getString(jo, "type");
			}
		}

		// 取URL解码后的JSON数组中第一个type为text的对象
		private JSONObject getJson(String jsonStr) {
			JSONObject jo = null;
			if(!TextUtils.isEmpty(jsonStr)) {
				// Uri.decode turns percent escapes back into characters, e.g. "%5B%5D" becomes
				// "[]", before the array is parsed.
				String json = Uri.decode(jsonStr);
				if(!TextUtils.isEmpty(json)) {
					try {
						// If the JSON is malformed, or an element before the first match is not an
						// object, the catch below logs the error and null is returned.
						JSONArray ja = new JSONArray(json);
						if(ja != null && ja.length() > 0) {
							for(int i = 0; i < ja.length(); i++){
								JSONObject object = ja.getJSONObject(i);
								String type = JsonUtils.getString(object, "type");
								if(TextUtils.equals(type, "text")){
									jo = object;
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return jo;
		}
	}
	
	private static final long serialVersionUID = 2L;

	/**
	 * Unlike the fields of the sibling data classes, these start as null until parse sets them.
	 */
	public String is_agree            ;
	public String agree_count         ;
	public String is_offline          ;
	public String modify_time         ;
	public String is_essence          ;
	public String user_id             ;
	public String is_top              ;
	public String community_id        ;
	public String content             ;
	public String status              ;
	public String post_content        ;
	public String reply_count         ;
	public String browse_count        ;
	public String create_time         ;
	public String post_title          ;
	public String is_online           ;
	public String post_id             ;
	public String is_report           ;

	public PostsOwner owner;
	public PostsCommunityInfo communityInfo;
	
	/**
	 * Created along with the post, so isTextType can read it even before parse runs.
	 */
	public PostContent postContent = new PostContent();
	
	public String name                ;
	public String logo                ;
	public String intro               ;
	public String photo               ;
	public String user_count          ;
	public String post_count          ;
	
	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Set after super.parse, so this value replaces any type the superclass stored.
			type = getType(jo);
			post_id              = JsonUtils.getString(jo, "post_id");
			is_report            = JsonUtils.getString(jo, "is_report");
			is_agree             = JsonUtils.getString(jo, "is_agree");
			agree_count          = JsonUtils.getString(jo, "agree_count");
			is_offline           = JsonUtils.getString(jo, "is_offline");
			modify_time          = JsonUtils.getString(jo, "modify_time");
			is_essence           = JsonUtils.getString(jo, "is_essence");
			user_id              = JsonUtils.getString(jo, "user_id");
			is_top               = JsonUtils.getString(jo, "is_top");
			community_id         = JsonUtils.getString(jo, "community_id");
			content              = JsonUtils.getString(jo, "content");
			status               = JsonUtils.getString(jo, "status");

			// post_content keeps only the decoded text, not the encoded string from the JSON.
			postContent.parse(JsonUtils.getString(jo, "post_content"));
			post_content = postContent.text;
			
			reply_count          = JsonUtils.getString(jo, "reply_count");
			browse_count         = JsonUtils.getString(jo, "browse_count");
			create_time          = JsonUtils.getString(jo, "create_time");
			post_title           = JsonUtils.getString(jo, "post_title");
			is_online            = JsonUtils.getString(jo, "is_online");
			
			// owner and communityInfo are left as they were when their objects are absent, so they
			// can still be null after parse.
			JSONObject jo1 = JsonUtils.getJSONObject(jo, "owner");
			if (jo1 != null) {
				owner = new PostsOwner();
				owner.parse(jo1);
			}
			
			jo1 = JsonUtils.getJSONObject(jo, "community");
			if (jo1 != null) {
				communityInfo = new PostsCommunityInfo();
				communityInfo.parse(jo1);
			}
		}
	}

	/**
	 * True only when a body element of type "text" was found; false when the body was empty.
	 */
	public boolean isTextType(){
		boolean r = false;
		if(postContent != null){
			r = TextUtils.equals(postContent.type, "text");
		}
		return r;
	}
	public void printMe(){

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public String getKey(){
		return null;
	}
}
