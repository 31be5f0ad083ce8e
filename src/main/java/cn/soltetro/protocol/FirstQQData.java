package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The first QQ-zone share offered after a QQ sign-in or bind (UserInfoData first_qqzone).
 */
public class FirstQQData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public String text = "";
	public String pic = "";
	public String url = "";

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		title = JsonUtils.getString(jo, "title");
		text = JsonUtils.getString(jo, "text");
		pic = JsonUtils.getString(jo, "pic");
		url = JsonUtils.getString(jo, "url");
	}
}
