package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Web-page action "share" / "shareconf" (do 27): what to share {title, subtitle, logo, url} and
 * the platform (shareto "1" WeChat, "2" moments, "3" QQ, "4" QZone, "5" Tencent Weibo, "6" Sina;
 * anything else lets the user choose). cn.soltetro.thirdparty.SharedData.init turns it into the
 * share request.
 */
public class SharedData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String title = "";
	public String subtitle = "";
	public String shareto = "";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			title = JsonUtils.getString(jo, "title");
			subtitle = JsonUtils.getString(jo, "subtitle");
			shareto = JsonUtils.getString(jo, "shareto");
		}
	}

	@Override
	public String getKey() {
		return "share_" + url;
	}
}
