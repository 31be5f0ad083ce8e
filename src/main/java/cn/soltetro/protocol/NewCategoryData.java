package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * A category shown as a live/upcoming entry (type 1/31/32, show_type 1 = on air, 2 = coming).
 */
public class NewCategoryData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public NewCategoryData() {
		type = 1;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		return "newcategory_" + id;
	}
}
