/*
 * Schedule entry of type 23 that reads only the shared item keys; a click opens the special-list
 * screen through GeneralBaseData.
 */
package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * A programme-schedule entry (type 23).
 */
public class CategorySchedule extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public CategorySchedule() {
		type = 23;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		// The prefix keeps schedule keys apart from other item kinds with the same id.
		return "category_schedule_" + id;
	}
}
