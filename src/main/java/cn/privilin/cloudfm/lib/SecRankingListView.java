/*
 * Loads one ranking through a single SpecialListProtocol, which reports back as messages to
 * mHandler. On an OK answer the handler rebuilds the adapter's rows from the protocol's mData. An
 * OK or not-changed answer restarts the refresh throttle. A failure shows the fail state only when
 * there are no cached rows. Each of these three answers tells the refreshComplete listener.
 * initRecomListView must run first: it builds the protocol and adapter, shows the cached rows,
 * then asks for a refresh. clearData drops both objects so the next init builds new ones.
 */
package cn.privilin.cloudfm.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.SpecialListProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * Ranking of one resource (SecRankingLayout): the rows the special-list action
 * (SpecialListProtocol, default action) returns for the given UpRankListData (rkt resource type,
 * rid, oby "2" hottest / "1" newest), numbered from 1. The cached copy shows first.
 */
public class SecRankingListView extends BaseFindListView {

	/**
	 * Set by casting the context passed to initRecomListView, so that context has to be a
	 * BaseFragmentActivity.
	 */
	private BaseFragmentActivity mActivity;
	private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
	private CommonListAdapter mRecomAdapter;
	private UpRankListData mUpData;
	private SpecialListProtocol mRankProtocol;
	private refreshComplete mListenser;
	/**
	 * Stays 0 until the first OK or not-changed answer, so the first refreshData counts all the
	 * time since the epoch as elapsed.
	 */
	private long lastUpdataTime = 0;

	public SecRankingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SecRankingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While isClear is set, the message is dropped before it can reach the protocol or the
			// adapter, and super.handleMessage is not called either.
			if (isClear) {
				return;
			}
			switch (msg.what) {
			case SpecialListProtocol.MSG_WHAT_OK:
				lastUpdataTime = System.currentTimeMillis();
				mergeListData();
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			case SpecialListProtocol.MSG_WHAT_FAIL:
				// A failed reload keeps the cached rows on screen; the fail state appears only
				// when there is nothing to show.
				if (mRankProtocol == null || mRankProtocol.mData == null
						|| mRankProtocol.mData.dataList.size() <= 0) {
					showFail();
				}
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			// Counts as a fresh answer for the throttle, but leaves the rows as they are.
			case SpecialListProtocol.MSG_WHAT_DATA_NOT_CHANGE:
				lastUpdataTime = System.currentTimeMillis();
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void initRecomListView(Context context, UpRecommendTripleData upRecomData, UpRankListData upRankData) {
		mActivity = (BaseFragmentActivity) context;
		// A null request is replaced by a default one, so later refresh calls always pass a
		// non-null mUpData.
		mUpData = upRankData != null ? upRankData : new UpRankListData();
		CommUtils.initListView(this);
		// A repeated init keeps the existing protocol, which was built with the first request
		// object; later refreshes still pass the current mUpData.
		if (mRankProtocol == null) {
			mRankProtocol = new SpecialListProtocol(null, mUpData, mHandler, mActivity, null);
			mRankProtocol.setShowWaitDialogState(false);
		}
		if (mRecomAdapter == null) {
			mRecomAdapter = new CommonListAdapter(getContext());
		}
		// Merging before the request goes out lets any cached rows show at once.
		mergeListData();
		if (getAdapter() == null) {
			setAdapter(mRecomAdapter);
		}
		// This call is throttled, so an init that comes soon after a successful load sends no
		// request.
		refreshData();
	}

	/**
	 * Rebuilds dataList in the protocol's order. Only RecomAdData rows are marked as ranked and
	 * numbered, counting from 0 and skipping other rows: for [title, ad, ad] the two ads get
	 * indexes 0 and 1.
	 */
	private void mergeListData() {
		if (mRankProtocol == null || mRankProtocol.mData == null || mRecomAdapter == null) {
			return;
		}
		dataList.clear();
		int index = 0;
		for (RecomBaseData d : mRankProtocol.mData.dataList) {
			if (d instanceof RecomAdData) {
				RecomAdData rad = (RecomAdData) d;
				rad.hasRank = true;
				rad.index = index++;
			}
			dataList.add(d);
		}
		mRecomAdapter.setRecomBaseDataList(dataList);
	}

	@Override
	public void refreshData() {
		if (mRankProtocol != null
				&& System.currentTimeMillis() - lastUpdataTime > CommUtils.REFRESH_TIMER_OUT) {
			mRankProtocol.refresh(mUpData);
		}
	}

	@Override
	public void downRefreshData() {
		if (mRankProtocol != null) {
			mRankProtocol.refresh(mUpData);
		}
	}

	@Override
	public void setrefreshCompleteListenser(refreshComplete listenser) {
		mListenser = listenser;
	}

	@Override
	public void clearData() {
		super.clearData();
		// Pending protocol messages are removed so that a late answer cannot reach the handler
		// after the protocol is nulled.
		mHandler.removeCallbacksAndMessages(null);
		dataList.clear();
		if (mRecomAdapter != null) {
			mRecomAdapter.setRecomBaseDataList(dataList);
		}
		// The adapter and protocol are detached and nulled, so the next initRecomListView creates
		// fresh ones.
		setAdapter(null);
		mRecomAdapter = null;
		mRankProtocol = null;
	}
}
