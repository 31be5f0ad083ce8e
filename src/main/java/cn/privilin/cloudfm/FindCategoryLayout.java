/*
 * Builds the pull-down frame from the category list layout, other arguments null.
 */
package cn.privilin.cloudfm;

import android.content.Context;

/**发现分类*/
public class FindCategoryLayout extends BasePullDownFrameLayout  {

	public FindCategoryLayout(Context context) {
		super(context, R.layout.pull_down_find_category_listview,null,null);
	}

}
