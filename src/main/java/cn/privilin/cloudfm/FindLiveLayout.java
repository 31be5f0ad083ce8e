/*
 * Builds the pull-down frame from the live list layout, other arguments null.
 */
package cn.privilin.cloudfm;

import android.content.Context;

public class FindLiveLayout extends BasePullDownFrameLayout  {

	public FindLiveLayout(Context context) {
		super(context, R.layout.pull_down_find_live_listview,null,null);
	}

}
