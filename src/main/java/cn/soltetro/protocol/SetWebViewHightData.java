package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Web-page action "set_webview_height" (event "load", do 30): the page's content height in dp.
 */
public class SetWebViewHightData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String height = "0";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			height = JsonUtils.getString(jo, "height");
			if (height.length() == 0) {
				height = "0";
			}
		}
	}

	@Override
	public String getKey() {
		return "webview_height_" + height;
	}
}
