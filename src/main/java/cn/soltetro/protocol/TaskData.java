/*
 * Holds one task's five string fields. parse overwrites each field from the JSON key of the same
 * name.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One task of getTaskList (GetTaskListPage).
 */
public class TaskData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as "", so an unparsed or null-parsed task shows empty strings.
	 */
	public String id = "";
	public String name = "";
	public String intro = "";
	public String integral = "";
	public String status = "";

	public void parse(JSONObject jo) {
		// A null object leaves all fields as they were.
		if (jo == null) {
			return;
		}
		id = JsonUtils.getString(jo, "id");
		name = JsonUtils.getString(jo, "name");
		intro = JsonUtils.getString(jo, "intro");
		integral = JsonUtils.getString(jo, "integral");
		status = JsonUtils.getString(jo, "status");
	}
}
