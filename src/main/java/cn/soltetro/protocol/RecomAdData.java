package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row of recommendation cards; type picks the row layout, index is the rank of the row.
 */
public class RecomAdData extends RecomBaseData {
	private static final long serialVersionUID = 1L;

	public ArrayList<ContentBaseData> contentList = new ArrayList<ContentBaseData>();
	public int index = 0;
	public String name = "";

	public RecomAdData() {
		this.type = RecomBaseData.TypeAd1;
	}

	/**
	 * One Content per element of the array; null elements are skipped.
	 */
	public void parse(JSONArray ja) {
		if (ja == null) {
			return;
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(ja, i);
			if (jo != null) {
				Content c = new Content();
				c.parse(jo);
				contentList.add(c);
			}
		}
	}

	/**
	 * Gives every card the row type, which the cards read to choose their text lines.
	 */
	public void initContentTypes() {
		for (int i = 0; i < contentList.size(); i++) {
			ContentBaseData c = contentList.get(i);
			if (c != null) {
				c.setRecomBaseType(type);
			}
		}
	}

	@Override
	public void OnClick(View view) {
		if (contentList.size() > 0 && contentList.get(0) != null) {
			contentList.get(0).OnClick(view);
		}
	}
}
