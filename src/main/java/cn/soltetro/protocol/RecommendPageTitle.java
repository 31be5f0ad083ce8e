/*
 * Holds a recommendation page's title text and its special type, both read as strings by parse.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Title of a recommendation page: {text, special_type}.
 */
public class RecommendPageTitle implements Serializable {
	private static final long serialVersionUID = 1L;

	public String text = "";
	public String special_type = "";

	/**
	 * A null object leaves both fields as they were, which is empty on a new instance.
	 */
	public void parse(JSONObject jo) {
		if (jo != null) {
			text = JsonUtils.getString(jo, "text");
			special_type = JsonUtils.getString(jo, "special_type");
		}
	}
}
