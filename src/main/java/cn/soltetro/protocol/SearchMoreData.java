package cn.soltetro.protocol;

import android.view.View;

/**
 * "More" row at the end of a search or detail list; a click asks the listener for more, with the
 * row's title.
 */
public class SearchMoreData extends RecomBaseData {
	private static final long serialVersionUID = 1L;

	public String title = "";
	private transient InterfaceSearchAll searchAll;

	public SearchMoreData() {
		this.type = RecomBaseData.TypeSearchMore;
	}

	public void setSearchMoreOnClick(InterfaceSearchAll l) {
		searchAll = l;
	}

	public InterfaceSearchAll getListener() {
		return searchAll;
	}

	@Override
	public void OnClick(View view) {
		if (searchAll != null) {
			searchAll.onSearchMoreClick(view, title);
		}
	}
}
