package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Web-page action "login" (do 24): sign in, then call back the page; {success, error}: the names of the page's JavaScript functions called with the result.
 */
public class LoginData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String success = "";
	public String error = "";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			success = JsonUtils.getString(jo, "success");
			error = JsonUtils.getString(jo, "error");
		}
	}

	@Override
	public String getKey() {
		return "login_" + id;
	}
}
