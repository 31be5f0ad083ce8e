/*
 * Holds a post owner's profile strings read from a JSON object.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PostsOwner implements Serializable{

	private static final long serialVersionUID = 1L;
	public String sex = "";
	public String username = "";
	public String nickname = "";
	public String photo = "";
	public String dj_id = "";
	/**
	 * {"sex":"","username":"","nickname":"","photo":"","dj_id":""}
	 */
	public void parse(JSONObject jo) {
		// A null object keeps every field at its empty-string default.
		if(null != jo){
			sex= JsonUtils.getString( jo,"sex");
			nickname= JsonUtils.getString( jo,"nickname");
			username= JsonUtils.getString( jo,"username");
			photo= JsonUtils.getString( jo,"photo");
			dj_id= JsonUtils.getString( jo,"dj_id");
		}
	}
}
