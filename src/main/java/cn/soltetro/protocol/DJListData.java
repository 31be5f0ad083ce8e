package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Target of a "DJ list" action (type 24): the list's title (name), its tag and its own request
 * url; a click opens the DJ list screen.
 */
public class DJListData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String tag = "";

	public DJListData() {
		type = 24;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			tag = JsonUtils.getString(jo, "tag");
		}
	}

	@Override
	public String getKey() {
		return "djlist_" + id + "_" + tag;
	}
}
