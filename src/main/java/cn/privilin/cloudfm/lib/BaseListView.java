package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.privilin.cloudfm.InterfaceShowWaitOrFail;

/**
 * Base of the lists a page layout (BaseFrameLayout, BasePullDownFrameLayout) hosts. The page hands
 * the list its wait/fail views, its request data and a listener for finished reloads, and passes
 * on its lifecycle. Every hook does nothing here; the lists override what they need.
 */
public class BaseListView extends ListView {

	protected InterfaceShowWaitOrFail mShowWaitOrFail;

	public BaseListView(Context context) {
		super(context);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInterfaceShowWaitOrFail(InterfaceShowWaitOrFail showWaitOrFail) {
		mShowWaitOrFail = showWaitOrFail;
	}

	/** Binds the list to its activity and request data and starts the first load. */
	public void initRecomListView(Context context, UpRecommendTripleData upRecomData,
			UpRankListData upRankData) {
	}

	public void setrefreshCompleteListenser(refreshComplete listenser) {
	}

	/** Reloads when the data is older than the list's refresh time-out. */
	public void refreshData() {
	}

	/** Reloads now (pull-down, retry). */
	public void downRefreshData() {
	}

	/** Drops the list's data; replies arriving later are ignored. */
	public void clearData() {
	}

	/** The user's interests (PreferenceKeeper) changed. */
	public void PreferenceSetChanged() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
