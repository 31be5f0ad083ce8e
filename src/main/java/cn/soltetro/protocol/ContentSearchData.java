/*
 * Minimal content entry for search results: only the title, set directly by the caller, and the
 * background's actions matter, while the sub lines and tag text are empty.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.privilin.cloudfm.SearchFragment_Child;

public class ContentSearchData extends ContentBaseData {

	private static final long serialVersionUID = 1L;
	public ContentBackground background = new ContentBackground();
	public String title; 
	public SearchFragment_Child fragment;

	@Override
	public void OnClick(View v) {
		if (background != null) {
			background.OnClick(v);
		} 
	}

	@Override
	public String getTitle() {
		return title;
	}
	

	@Override
	public String getSubLine1() {
		return "";
	}

	@Override
	public String getSubLine2() {
		return "";
	}

	@Override
	public String getTagText() {
		return "";
	}

	@Override
	public int getStyleType() {
		return 0;
	}

	/**
	 * Ignores the style, so getStyleType stays 0.
	 */
	@Override
	public void setStyleType(String style) {
	}
}
