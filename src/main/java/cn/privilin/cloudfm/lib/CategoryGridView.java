package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The older name of CategoryListView, kept for MainCategory: the same album-category list, set up
 * through initCategoryGridView.
 */
public class CategoryGridView extends CategoryListView {

	public CategoryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The pager and type are the host's; the list loads the album categories either way. */
	public void initCategoryGridView(Context context, ViewPager pager, int type) {
		initRecomListView(context, null, null);
	}
}
