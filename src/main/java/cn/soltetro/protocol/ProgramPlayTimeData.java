package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One weekly play time of a program: week 0 (Sunday) .. 6, start_time / end_time "HH:mm".
 */
public class ProgramPlayTimeData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int week = 0;
	public String start_time = "";
	public String end_time = "";

	public void parse(JSONObject jo) {
		if (jo != null) {
			week = JsonUtils.getInt(jo, "week");
			start_time = JsonUtils.getString(jo, "start_time");
			end_time = JsonUtils.getString(jo, "end_time");
		}
	}
}
