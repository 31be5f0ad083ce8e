package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * A category (type 1/31/32 with show_type 0); a click opens its list.
 */
public class CategoryData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public CategoryData() {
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
		return "category_" + id;
	}
}
