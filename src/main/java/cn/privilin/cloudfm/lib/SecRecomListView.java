/*
 * Loads the recommend sections through a single RecommendTripleProtocol, which reports back as
 * messages to mHandler. Each merge copies the protocol's list, sorts it by the user's preferences
 * when the request is the info or home type, and gives the result to the adapter. An OK or
 * not-changed answer restarts the refresh throttle, and each of the three answers tells the
 * refreshComplete listener. PreferenceSetChanged re-runs the merge on the cached data without a
 * request. initRecomListView has to run before the other methods do anything; clearData undoes it.
 */
package cn.privilin.cloudfm.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * Recommend page of one resource (SecRecommLayout): the getRecommendTriple sections for the
 * request data it is given, the cached copy first. On the main recommend request (rtp info or
 * home) the sections follow the user's interests (BaseFindListView.sortByPreference) and are
 * re-ordered when the interests change.
 */
public class SecRecomListView extends BaseFindListView {

	private BaseFragmentActivity mActivity;
	private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
	private CommonListAdapter mRecomAdapter;
	private UpRecommendTripleData mUpData;
	private RecommendTripleProtocol mTripleProtocol;
	private refreshComplete mListenser;
	/**
	 * Stays 0 until the first OK or not-changed answer, so the first throttled refresh goes out.
	 */
	private long lastUpdataTripleTime = 0;

	public SecRecomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SecRecomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While isClear is set, the message is ignored entirely, including
			// super.handleMessage.
			if (isClear) {
				return;
			}
			switch (msg.what) {
			case RecommendTripleProtocol.MSG_WHAT_OK:
				lastUpdataTripleTime = System.currentTimeMillis();
				if (mRecomAdapter != null) {
					mergeListData();
				}
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			case RecommendTripleProtocol.MSG_WHAT_FAIL:
				// The fail state is shown only when no cached sections exist; otherwise the old
				// sections stay visible.
				if (mTripleProtocol == null || mTripleProtocol.mData.dataList.size() <= 0) {
					showFail();
				}
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			// The data is unchanged, so only the throttle time is updated and the adapter is left
			// alone.
			case RecommendTripleProtocol.MSG_WHAT_DATA_NOT_CHANGE:
				lastUpdataTripleTime = System.currentTimeMillis();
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
	public void initRecomListView(Context context, UpRecommendTripleData upData, UpRankListData upRankData) {
		mActivity = (BaseFragmentActivity) context;
		// A null request becomes a default UpRecommendTripleData, so followsInterests and refresh
		// always see a non-null object.
		mUpData = upData != null ? upData : new UpRecommendTripleData();
		CommUtils.initListView(this);
		// On a repeated init the first protocol is kept, while mUpData is replaced and used by
		// later refreshes.
		if (mTripleProtocol == null) {
			mTripleProtocol = new RecommendTripleProtocol(null, mUpData, mHandler, mActivity);
			mTripleProtocol.setShowWaitDialogState(false);
		}
		if (mRecomAdapter == null) {
			mRecomAdapter = new CommonListAdapter(getContext());
		}
		// Shows the cached sections before the network answer arrives.
		mergeListData();
		if (getAdapter() == null) {
			setAdapter(mRecomAdapter);
		}
		refreshData();
	}

	/**
	 * True only for the rtp values RtpInfo and RtpHome; other request types keep the server's
	 * order.
	 */
	private boolean followsInterests() {
		return UpRecommendTripleData.RtpInfo.equals(mUpData.rtp)
				|| UpRecommendTripleData.RtpHome.equals(mUpData.rtp);
	}

	/**
	 * Works on a copy, so sorting never reorders mTripleProtocol.mData.dataList itself, and each
	 * merge starts again from the server's order.
	 */
	private void mergeListData() {
		if (mTripleProtocol == null || mRecomAdapter == null) {
			return;
		}
		ArrayList<RecomBaseData> list = new ArrayList<RecomBaseData>(mTripleProtocol.mData.dataList);
		if (followsInterests()) {
			list = sortByPreference(list);
		}
		dataList.clear();
		dataList.addAll(list);
		// The first row gets needHeadSpace unless it is already a space or a title row; an empty
		// list is skipped.
		if (dataList.size() > 0 && dataList.get(0).type != RecomBaseData.TypeSpace
				&& dataList.get(0).type != RecomBaseData.TypeTitle) {
			dataList.get(0).needHeadSpace = true;
		}
		mRecomAdapter.setRecomBaseDataList(dataList);
	}

	@Override
	public void refreshData() {
		// Requests only when more than REFRESH_TIMER_OUT ms have passed since the last OK or
		// not-changed answer.
		if (mTripleProtocol != null
				&& System.currentTimeMillis() - lastUpdataTripleTime > CommUtils.REFRESH_TIMER_OUT) {
			mTripleProtocol.refresh(mUpData);
		}
	}

	@Override
	public void downRefreshData() {
		// A pull-down always asks again, without the throttle.
		if (mTripleProtocol != null) {
			mTripleProtocol.refresh(mUpData);
		}
	}

	@Override
	public void PreferenceSetChanged() {
		mergeListData();
	}

	@Override
	public void setrefreshCompleteListenser(refreshComplete listenser) {
		mListenser = listenser;
	}

	@Override
	public void clearData() {
		super.clearData();
		// Pending protocol messages are removed so that none lands after the protocol and adapter
		// are nulled.
		mHandler.removeCallbacksAndMessages(null);
		dataList.clear();
		if (mRecomAdapter != null) {
			mRecomAdapter.setRecomBaseDataList(dataList);
		}
		setAdapter(null);
		mRecomAdapter = null;
		mTripleProtocol = null;
	}
}
