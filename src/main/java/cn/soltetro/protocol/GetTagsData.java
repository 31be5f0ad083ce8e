package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One tag of getTags (GetTagsPage values[]): name is the tab title, text the filter sent back as
 * the tag (the name when the server gives no text).
 */
public class GetTagsData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name = "";
	public String text = "";

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		name = JsonUtils.getString(jo, "name");
		text = JsonUtils.getString(jo, "text");
		if (text.length() == 0) {
			text = name;
		}
	}
}
