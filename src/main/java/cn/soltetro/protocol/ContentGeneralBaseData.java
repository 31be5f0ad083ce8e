/*
 * Adapts a GeneralBaseData to the card interface of ContentBaseData by forwarding clicks, texts,
 * tag, style and show type to data. Every accessor checks data for null and falls back to an empty
 * string, 0, UITypeNone or the base class's tag color, so a card built before data is set still
 * renders and ignores clicks.
 */
package cn.soltetro.protocol;

import android.view.View;

/**
 * A list card that shows one GeneralBaseData item (category cells, search results, DJ rows…).
 */
public class ContentGeneralBaseData extends ContentBaseData {
	private static final long serialVersionUID = 1L;

	public GeneralBaseData data;

	@Override
	public void OnClick(View v) {
		if (data != null) {
			data.onClick(v);
		}
	}

	/**
	 * The item's type (4 = DJ, 6 = album …); 0 without data.
	 */
	public int getActionType() {
		return data != null ? data.type : 0;
	}

	@Override
	public int getStyleType() {
		return data != null ? data.getStyleType() : UITypeNone;
	}

	@Override
	public void setStyleType(String style) {
		if (data != null) {
			data.setStyleType(style);
		}
	}

	@Override
	public int getTagColor() {
		return data != null ? data.getTagColor() : super.getTagColor();
	}

	@Override
	public void setTagColor(String color) {
		if (data != null) {
			data.setTagColor(color);
		} else {
			// Without data the color is kept on the card itself, which getTagColor reads back from
			// super in the same case.
			super.setTagColor(color);
		}
	}

	@Override
	public String getTitle() {
		return data != null ? data.getTitle() : "";
	}

	@Override
	public String getSubLine1() {
		return data != null ? data.getSubLine1() : "";
	}

	@Override
	public String getSubLine2() {
		return data != null ? data.getSubLine2() : "";
	}

	@Override
	public String getTagText() {
		return data != null ? data.getTagText() : "";
	}

	@Override
	public int getshowtype() {
		return data != null ? data.getshowtype() : 0;
	}
}
