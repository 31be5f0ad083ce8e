/*
 * Pull-down frame over the recommend list layout; the second constructor also hands its
 * UpRecommendTripleData to the base, the first passes null.
 */
package cn.privilin.cloudfm;

import android.content.Context;

import cn.soltetro.protocol.UpRecommendTripleData;

public class FindRecommLayout extends BasePullDownFrameLayout  {

	public FindRecommLayout(Context c) {
		super(c, R.layout.pull_down_find_recommend_listview, null,null);
	}
	
	public FindRecommLayout(Context c, UpRecommendTripleData upData){
		super(c,R.layout.pull_down_find_recommend_listview,upData,null);
	}

}
