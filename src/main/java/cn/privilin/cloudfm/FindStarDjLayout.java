/*
 * Builds the pull-down frame from the ranking list layout, other arguments null.
 */
package cn.privilin.cloudfm;

import android.content.Context;

public class FindStarDjLayout extends BasePullDownFrameLayout  {

	public FindStarDjLayout(Context context) {
		super(context, R.layout.pull_down_find_ranking_listview,null,null);

	}

}
