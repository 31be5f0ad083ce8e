/*
 * Holds one text part of a card with its color string and the actions a tap runs.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A text part of a card (title, subtitle, corner, shortcut): {text, color, +actions}.
 */
public class ContentItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String text = "";
	public String color = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();

	public void parse(JSONObject jo) {
		if (jo != null) {
			// A null object leaves text and color empty.
			text = JsonUtils.getString(jo, "text");
			color = JsonUtils.getString(jo, "color");
			JsonUtils.parseActionArray(actionList, jo);
		}
	}

	public void OnClick(View v) {
		// A tap passes the whole actionList and the view to Action.actionOnClick; with no actions
		// parsed the list is empty, not null.
		Action.actionOnClick(actionList, v);
	}
}
