/*
 * Holds one record's counters and identifying fields, parsed from a JSON object and kept as
 * strings. parse fills the superclass fields first and then reads each key by its own name. A null
 * object leaves every field at its empty default.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

public class ObjectCountData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	public String NUM                  = "";
	//评论数
	public String comment_count       = "";
	//下载数
	public String download_count = "";
	//分享数
	public String share_count           = "";
	//收听数
	public String listened_count      = "";
	//唯一码
	public String marker    = "";
	public String record_id        = "";
	public String record_type    = "";
	public String uptime      = "";

	public void parse(JSONObject jo){
		if(jo != null){
			super.parse(jo);
			NUM                 = JsonUtils.getString(jo, "NUM");
			comment_count       = JsonUtils.getString(jo, "comment_count");
			download_count   = JsonUtils.getString(jo, "download_count");
			share_count         = JsonUtils.getString(jo, "share_count");
			listened_count         = JsonUtils.getString(jo, "listened_count");
			marker  = JsonUtils.getString(jo, "marker");
			record_id      = JsonUtils.getString(jo, "record_id");
			record_type  = JsonUtils.getString(jo, "record_type");
			uptime     = JsonUtils.getString(jo, "uptime");
		}
	}
	@Override
	public String getKey() {
		// Every instance returns null here, whatever its fields hold.
		return null;
	}
}
