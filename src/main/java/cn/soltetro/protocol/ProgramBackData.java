/*
 * Holds one replay of a program as five string fields that parse fills from a single reply object.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Replay of one program, reply of getProgramBackPlay (ProgramBackPlayProtocol).
 */
public class ProgramBackData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String start_time = "";
	public String end_time = "";
	public String playback_url = "";

	/**
	 * A null object returns at once, so the fields keep what they held, which is empty strings on
	 * a new instance; otherwise each field is overwritten from the key of the same name.
	 */
	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = JsonUtils.getString(jo, "id");
		name = JsonUtils.getString(jo, "name");
		start_time = JsonUtils.getString(jo, "start_time");
		end_time = JsonUtils.getString(jo, "end_time");
		playback_url = JsonUtils.getString(jo, "playback_url");
	}
}
