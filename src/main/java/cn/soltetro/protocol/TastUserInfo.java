/*
 * Holds one account summary as five strings. parse copies each field from the JSON key of the same
 * name.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Account summary, reply of getAccountInfo (GetAccountInfoPage).
 */
public class TastUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Fields start as "" and keep their old values when parse gets null.
	 */
	public String register_name = "";
	public String nickname = "";
	public String photo = "";
	public String integral = "";
	public String rank = "";

	public void parse(JSONObject jo) {
		// Returns before any field is touched, so earlier values survive.
		if (jo == null) {
			return;
		}
		register_name = JsonUtils.getString(jo, "register_name");
		nickname = JsonUtils.getString(jo, "nickname");
		photo = JsonUtils.getString(jo, "photo");
		integral = JsonUtils.getString(jo, "integral");
		rank = JsonUtils.getString(jo, "rank");
	}
}
