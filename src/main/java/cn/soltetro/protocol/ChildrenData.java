package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * A sub-category of a category (children[{id, name, url…}]); a click opens its list.
 */
public class ChildrenData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public ChildrenData() {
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
		return "children_" + id;
	}
}
