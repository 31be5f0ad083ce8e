/*
 * Parses one slide picture and exposes it through the ContentBaseData accessors that a card reads:
 * title as the title, subtitle as the first sub line, an empty second sub line, and the label as
 * tag text. The style string becomes a UI type once, at parse time, and a click runs the parsed
 * actions.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One picture of the recommendation slide: {pic_url, background, title, subtitle, label,
 * label_color, style, +actions}.
 */
public class RecommendSlideItem extends ContentBaseData {
	private static final long serialVersionUID = 1L;

	public String pic_url = "";
	public String background = "";
	public String title = "";
	public String subtitle = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();

	/**
	 * Both fields are private and are reached only through the overridden getters.
	 */
	private String tagText = "";
	private int styleType = UITypeNone;

	public void parse(JSONObject jo) {
		if (jo != null) {
			pic_url = JsonUtils.getString(jo, "pic_url");
			background = JsonUtils.getString(jo, "background");
			title = JsonUtils.getString(jo, "title");
			subtitle = JsonUtils.getString(jo, "subtitle");
			tagText = JsonUtils.getString(jo, "label");
			// label_color goes to the base class's setTagColor rather than to a field here.
			setTagColor(JsonUtils.getString(jo, "label_color"));
			setStyleType(JsonUtils.getString(jo, "style"));
			JsonUtils.parseActionArray(actionList, jo);
		}
	}

	@Override
	public void OnClick(View v) {
		Action.actionOnClick(actionList, v);
	}

	@Override
	public int getStyleType() {
		return styleType;
	}

	@Override
	public void setStyleType(String style) {
		// The converted type is stored, so getStyleType returns it without converting again.
		styleType = convertStyle2UIType(style);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubLine1() {
		return subtitle;
	}

	@Override
	public String getSubLine2() {
		return "";
	}

	@Override
	public String getTagText() {
		return tagText;
	}
}
