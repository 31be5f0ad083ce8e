package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One update of a subscribed album or program: the new record (record_id, record_name,
 * record_type "chapter"/"aod", record_playurl, play_time), its parent (parent_id, album_name) and
 * when it was found (check_time "yyyy-MM-dd HH:mm:ss"); isHaveDownLoad marks it as queued for
 * automatic download.
 */
public class RefreshData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String parent_id = "";
	public String album_name = "";
	public String record_id = "";
	public String record_name = "";
	public String record_type = "";
	public String record_playurl = "";
	public String play_time = "";
	public String check_time = "";
	public boolean isHaveDownLoad = false;

	public void parse(JSONObject jo) {
		if (jo != null) {
			parent_id = JsonUtils.getString(jo, "parent_id");
			album_name = JsonUtils.getString(jo, "album_name");
			record_id = JsonUtils.getString(jo, "record_id");
			record_name = JsonUtils.getString(jo, "record_name");
			record_type = JsonUtils.getString(jo, "record_type");
			record_playurl = JsonUtils.getString(jo, "record_playurl");
			play_time = JsonUtils.getString(jo, "play_time");
			check_time = JsonUtils.getString(jo, "check_time");
		}
	}

	/**
	 * The same record of the same parent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof RefreshData) {
			RefreshData d = (RefreshData) o;
			return TextUtils.equals(parent_id, d.parent_id) && TextUtils.equals(record_id, d.record_id)
					&& TextUtils.equals(record_type, d.record_type);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (parent_id + "_" + record_id).hashCode();
	}
}
