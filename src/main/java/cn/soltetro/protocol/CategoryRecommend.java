package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * A recommendation special (type 20); a click opens its recommendation list.
 */
public class CategoryRecommend extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public CategoryRecommend() {
		type = 20;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		return "category_recommend_" + id;
	}
}
