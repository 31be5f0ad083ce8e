/*
 * Holds one user's login details read from a JSON object; every field except bind_weixin starts as
 * an empty string, so it is non-null before parse runs.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户登陆信息
 */
public class UserLoginData  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mobilephone = "";
	public String sex = "";
	public String nickname = "";
	public String register_name = "";
	public String resister_password = "";
	public String chatroom_username = "";
	public String chatroom_password = "";
	public String photo = "";
	/**
	 * Stays null until parse runs, unlike the other fields.
	 */
	public String bind_weixin ;//是否绑定微信
	
	
	public void parse(JSONObject jsonObject) {
		// A null object leaves every field at its current value.
		if (jsonObject == null) {
			return;
		}
		register_name = JsonUtils.getString(jsonObject, "register_name");
		// Keys are matched exactly, so "resister_password" must be kept as spelled here.
		resister_password = JsonUtils.getString(jsonObject, "resister_password");
		nickname = JsonUtils.getString(jsonObject, "nickname");
		chatroom_username = JsonUtils.getString(jsonObject, "chatroom_username");
		chatroom_password = JsonUtils.getString(jsonObject, "chatroom_password");
		photo = JsonUtils.getString(jsonObject, "photo");
		sex = JsonUtils.getString(jsonObject, "sex");
		mobilephone = JsonUtils.getString(jsonObject, "mobilephone");
		bind_weixin = JsonUtils.getString(jsonObject,"bind_weixin");
	}
}
