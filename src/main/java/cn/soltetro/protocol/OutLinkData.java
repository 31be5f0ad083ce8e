/*
 * Holds a jump target parsed from JSON: its type, URL, count, tracking URL and ad id, added to the
 * general fields. Two instances are equal when their inherited url and id match. Each equals call
 * writes a debug log line.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

/**
 * 消息推送、充值里边要有
 *
 */
public class OutLinkData extends GeneralBaseData{
	private static final long serialVersionUID = 1L;

	public String  js_type = "";// Int  1=跳转WebView 2=充值
	public String  js_url = "";//String
	public String js_count = "";//   Int(仅充值)
	public String js_track_url = "";// "" 点击跳转前收集访次接口
	public String ad_id = "";//广告id,包括站外跳转和站内跳转
	public void parse(JSONObject jo){
		if(jo != null){
			super.parse(jo);
			js_type  = JsonUtils.getString(jo, "js_type");
			js_url = JsonUtils.getString(jo, "js_url");
			js_count = JsonUtils.getString(jo, "js_count");
			js_track_url = JsonUtils.getString(jo, "js_track_url");
			ad_id = JsonUtils.getString(jo, "ad_id");
		}
	}

	/**
	 * 仅比较关键部分
	 */
	public boolean equals(Object o) {
		boolean b = false;
		if(o instanceof OutLinkData){
			OutLinkData t = (OutLinkData)o;
			// name, the js_ fields and ad_id are ignored, so objects that differ only there are
			// equal.
			if(url.equals(t.url) && id.equals(t.id)) b = true; else b = false;
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + b);
		return b;
	}

	@Override
	public String getKey() {
		// Unlike equals, the key also uses name, e.g. id "7", url "u" and name "n" give "7_u_n".
		return id + "_" + url + "_" + name;
	}
}
