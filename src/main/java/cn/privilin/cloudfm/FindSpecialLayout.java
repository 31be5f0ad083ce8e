/*
 * Builds the pull-down frame from the special list layout, other arguments null.
 */
package cn.privilin.cloudfm;

import android.content.Context;

public class FindSpecialLayout extends BasePullDownFrameLayout  {

	public FindSpecialLayout(Context context) {
		super(context, R.layout.pull_down_find_special_listview,null,null);
	}

}
