/*
 * Uses the same frame-with-overlays pattern as the plain list frame, but the list sits inside a
 * PullDownListView that supplies the pull-to-refresh gesture. A pull calls onRefresh, which asks
 * the list for a fresh top-of-list load. When the list finishes, it fires the refreshComplete
 * callback, which closes the pull-down header. A tap on the failure view hides it, shows the wait
 * view and triggers the same reload.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.privilin.cloudfm.lib.BaseListView;
import cn.privilin.cloudfm.lib.PullDownListView;
import cn.privilin.cloudfm.lib.refreshComplete;

public class BasePullDownFrameLayout extends FrameLayout implements PullDownListView.OnRefreshListioner, InterfaceShowWaitOrFail {
	public InterfaceShowWaitOrFail mShowWaitOrFail;
	public PullDownListView mPullDownView;
	public BaseListView mListView;
	private FrameLayout wait_progress;
	private View failLayout;
	public Context mContext;

	
	public BasePullDownFrameLayout(Context context, int layoutId,
			UpRecommendTripleData upRecomData,UpRankListData upRankingData) {
		super(context);
		init(context, layoutId, upRecomData,upRankingData);
	}

	private BasePullDownFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private BasePullDownFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void init(Context context, int layoutId,
			UpRecommendTripleData upRecomData,UpRankListData upRankingData) {
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View rootView = mInflater.inflate(layoutId, this);
		wait_progress = (FrameLayout) rootView.findViewById(R.id.wait_progress);
		// Unlike the wait view, failLayout must exist in the layout, because its click listener is
		// attached without a null check.
		failLayout = rootView.findViewById(R.id.failLayout);
		// a tap on the retry view reloads the list
		failLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideFail();
				showWait();
				downRefreshData();
			}
		});
		mPullDownView = (PullDownListView) rootView.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		// The list is the one held by the pull-down view, not a separate view looked up by id.
		mListView = (BaseListView) mPullDownView.mListView;
		mListView.setFastScrollEnabled(true);
		mListView.setInterfaceShowWaitOrFail(this);
		mListView.initRecomListView(mContext, upRecomData,upRankingData);
		// Closes the loop: a pull starts onRefresh, and this callback reports the finished load
		// back to the pull-down view.
		mListView.setrefreshCompleteListenser(new refreshComplete(){
			@Override
			public void complete() {
				mPullDownView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// The pull gesture takes the same reload path as the retry tap.
		mListView.downRefreshData();
	}

	@Override
	public void onLoadMore() {

	}

	public void refreshData() {
		if (mListView != null)
			mListView.refreshData();
	}

	public void onPause() {
		if (mListView != null) {
			mListView.onPause();
		}
	}

	public void onResume() {
		if (mListView != null) {
			mListView.onResume();
		}
	}


	public void clearData() {
		// Detaches every child, the pull-down list and both overlays alike, before clearing the
		// list's data, so the frame is left empty.
		this.removeAllViews();
		if (mListView != null) {
			mListView.clearData();
		}
	}

	public void PreferenceChanged() {
		if (mListView != null) {
			mListView.PreferenceSetChanged();
		}
	}

	public void scroll2Top() {
		if (mListView != null) {
			mListView.setSelection(0);

		}
	}

	@Override
	public void showWait() {
		if (wait_progress != null)
			wait_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideWait() {
		if (wait_progress != null)
			wait_progress.setVisibility(View.GONE);
	}

	@Override
	public void showFail() {
		hideWait();
		if (failLayout != null)
			failLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFail() {
		if (failLayout != null)
			failLayout.setVisibility(View.GONE);
	}

	public void scrollBottom() {

		if (mListView != null) {
			mListView.setSelection(130);
		}
	}

	@Override
	public void downRefreshData() {
		if (mListView != null)
			mListView.downRefreshData();
	}
}
