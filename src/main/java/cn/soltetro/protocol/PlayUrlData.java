package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One stream address of a radio or chapter (play_list[{url, code_rate}]).
 */
public class PlayUrlData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url = "";
	public String code_rate = "";

	public void parse(JSONObject jo) {
		if (jo != null) {
			url = JsonUtils.getString(jo, "url");
			code_rate = JsonUtils.getString(jo, "code_rate");
		}
	}
}
