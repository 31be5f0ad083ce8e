package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * A community entry of a category list (type 37); a click opens the community page.
 */
public class CategoryCommunity extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public CategoryCommunity() {
		type = 37;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		return "category_community_" + id;
	}
}
