package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * A special (type 22); a click opens the special's list.
 */
public class CategorySpecial extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public CategorySpecial() {
		type = 22;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		return "category_special_" + id;
	}
}
