package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * The star-DJ entry of a category list (type 21); a click opens the DJ list.
 */
public class CategoryStarDJ extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public CategoryStarDJ() {
		type = 21;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		return "category_stardj_" + id;
	}
}
