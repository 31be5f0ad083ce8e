package cn.privilin.cloudfm;

import android.content.Context;

import cn.soltetro.protocol.UpRecommendTripleData;

/**
 * Recommend tab of SecRecommendFragment: a SecRecomListView (recommend sections of the resource
 * in upData) with wait and retry views.
 */
public class SecRecommLayout extends BaseFrameLayout {

	public SecRecommLayout(Context context, UpRecommendTripleData upData) {
		super(context, R.layout.sec_page_recom, upData, null);
	}
}
