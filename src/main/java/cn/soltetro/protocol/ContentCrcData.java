/*
 * Holds a set of string fields, an int type, nested dj and guest objects and a list of album
 * entries, all filled from one JSON object by parse.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentCrcData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String p_id;
	public String topic;

	public String end_time;
	public String verify;
	public DjData dj = new DjData();
	public ArrayList<AlbumData> album = new ArrayList<AlbumData>();
	public String group_id;
	public GuestData guest = new GuestData();
	public String start_time;
	public int type;

	public String mCount;
	/**
	 * Each field is read with JsonUtils in turn; the nested dj and guest objects parse their own
	 * sub-objects.
	 */
	public void parse(JSONObject jo) {
		topic = JsonUtils.getString(jo, "topic");
		end_time = JsonUtils.getString(jo, "end_time");
		verify = JsonUtils.getString(jo, "verify");
		dj.parse(JsonUtils.getJSONObject(jo, "dj"));

		// Album entries are appended, so a second parse call keeps the first call's entries as
		// well.
		JSONArray array = JsonUtils.getJSONArray(jo, "album");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i ++) {
				AlbumData data = new AlbumData();
				data.parse(JsonUtils.getJsonArray(array, i));
				album.add((AlbumData) data);
			}
		}
		group_id = JsonUtils.getString(jo, "group_id");
		guest.parse(JsonUtils.getJSONObject(jo, "guest"));
		start_time = JsonUtils.getString(jo, "start_time");
		type = JsonUtils.getInt(jo, "type");
		p_id = JsonUtils.getString(jo, "p_id");
		mCount = JsonUtils.getString(jo, "mCount");
	}
}
