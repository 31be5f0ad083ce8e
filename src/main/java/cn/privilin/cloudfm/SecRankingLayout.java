package cn.privilin.cloudfm;

import android.content.Context;

import cn.soltetro.protocol.UpRankListData;

/**
 * Ranking tab of SecRecommendFragment (hottest or newest): a SecRankingListView with wait and
 * retry views.
 */
public class SecRankingLayout extends BaseFrameLayout {

	public SecRankingLayout(Context context, UpRankListData upRankData) {
		super(context, R.layout.pull_down_sec_ranking_listview, null, upRankData);
	}
}
