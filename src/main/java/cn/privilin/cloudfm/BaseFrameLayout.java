/*
 * Hosts a list view inside a frame inflated from a layout the caller supplies, and shows its
 * loading and failure overlays. The list reports progress back through this frame's
 * InterfaceShowWaitOrFail methods. A tap on the failure view hides it, shows the wait view and
 * asks the list to reload from the top. Refresh, lifecycle, preference and scroll calls are passed
 * on to the list, each behind a null check, so a frame built without init ignores them.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.privilin.cloudfm.lib.BaseFindListView;
import cn.privilin.cloudfm.lib.BaseListView;

public class BaseFrameLayout extends FrameLayout implements InterfaceShowWaitOrFail{
	public BaseListView mListView;
	private FrameLayout wait_progress;
	private View failLayout;
	public Context mContext;
	
	public BaseFrameLayout(Context context, int layoutId,UpRecommendTripleData upRecomData,UpRankListData upRankingData) {
		super(context);
		init(context, layoutId, upRecomData,upRankingData);
	}

	/**
	 * Skips init, so mListView and the overlay views stay null and every forwarded call does
	 * nothing.
	 */
	public BaseFrameLayout(Context context) {
		super(context);
	}

	private BaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private BaseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void init(Context context, int layoutId,UpRecommendTripleData upRecomData,UpRankListData upRankingData) {
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// With a non-null root, inflate attaches the layout to this frame and returns the frame
		// itself, so rootView is this.
		View rootView = mInflater.inflate(layoutId, this);
			// The layout must hold a BaseFindListView with id pullDownList, otherwise the cast or
			// the calls below fail.
			mListView = (BaseFindListView) rootView.findViewById(R.id.pullDownList);
		mListView.setFastScrollEnabled(true);
		// Registered before initRecomListView, so any wait or fail call the list makes while
		// initialising already reaches this frame.
		mListView.setInterfaceShowWaitOrFail(this);
		mListView.initRecomListView(mContext,upRecomData,upRankingData);
		this.initWaitAndFailView(rootView, this);
	}
	
	
	protected void initWaitAndFailView(View view,final InterfaceShowWaitOrFail showWaitOrFail) {
		wait_progress = (FrameLayout) view.findViewById(R.id.wait_progress);
		failLayout = view.findViewById(R.id.failLayout);

		// A layout without failLayout simply gets no retry handler.
		if (failLayout != null)
			failLayout.setOnClickListener(new OnClickListener() {
				// 点击失败后的处理
				public void onClick(View v) {

					showWaitOrFail.hideFail(); // 隐藏加载失败框
					showWaitOrFail.showWait(); // 显示等待框
					showWaitOrFail.downRefreshData();
				}
			});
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
		if (mListView != null) {
			mListView.clearData();
		}
	}
	public void PreferenceChanged() {
		if (mListView != null) {
			mListView.PreferenceSetChanged();
		}
	}
	      //滚动到列表顶部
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
		// Hiding the wait view first keeps the spinner and the failure view from showing together.
		hideWait();
		if (failLayout != null)
			failLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFail() {
		if (failLayout != null)
			failLayout.setVisibility(View.GONE);
	}

	@Override
	public void downRefreshData() {
		if (mListView != null)
			mListView.downRefreshData();
	}
}
