/*
 * Shows a list of live broadcasts fetched through a RecommendLiveProtocol, which reports back by
 * posting messages to mHandler. initRecomListView builds the protocol and adapter in initView,
 * shows any data the protocol already holds and asks for a refresh. On success the handler
 * rebuilds the rows with mergeListData; on failure it shows the fail view if nothing is cached.
 * refreshData only sends a request once CommUtils.REFRESH_TIMER_OUT has passed since the last
 * success, downRefreshData always sends one, and clearData releases adapter and protocol.
 */
package cn.privilin.cloudfm.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendLiveProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class FindLiveListView extends BaseFindListView {

	protected static final String TAG = "SecRecomListView";
	private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
	private static final int MSG_INITVIEW = 0x01;
	private BaseFragmentActivity mActivity;
	private CommonListAdapter mRecomAdapter;
	private RecommendLiveProtocol mLiveProtocol;
	private refreshComplete mListenser;
	
	/**
	 * Epoch milliseconds of the last successful update; starting at 0 lets the first refreshData
	 * call pass the time check.
	 */
	private long lastUpdataLiveTime = 0;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Once isClear is set, replies that arrive late are dropped instead of touching views
			// and the released adapter.
			if (isClear)
				return;
			switch (msg.what) {
			case MSG_INITVIEW:
				initView();
				break;
			case 510: // 直播数据刷新完成
				lastUpdataLiveTime = System.currentTimeMillis();
				if (mRecomAdapter != null) {
					mergeListData();
				}
				if (mListenser != null) {
					mListenser.complete();
				}
				hideFail();
				hideWait();
				break;
			case 511: // 直播数据刷新失败
				// The fail view appears only when no earlier content is cached, so a failed
				// refresh over existing rows keeps showing them.
				if (mLiveProtocol == null
						|| mLiveProtocol.mData == null
						|| mLiveProtocol.mData.contentList.size() <= 0) {
					showFail();
				}
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();

				break;
			case 512:
				lastUpdataLiveTime = System.currentTimeMillis();
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			}
			super.handleMessage(msg);
		}

	};
	

	private FindLiveListView(Context context) {
		super(context);
	}

	public FindLiveListView(Context context, UpRecommendTripleData data) {
		super(context);
		initRecomListView(context, data);
	}

	public FindLiveListView(Context context, UpRecommendTripleData data,
			boolean useOneItem) {
		super(context);
		initRecomListView(context, data);
	}
	
	/**
	 * The AttributeSet constructors do not run initRecomListView, so an inflated view stays empty
	 * until the caller invokes it.
	 */
	public FindLiveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindLiveListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initRecomListView(Context context, UpRecommendTripleData data) {
		mActivity = (BaseFragmentActivity) context;
		CommUtils.initListView(this);
		initView();
	}

	@Override
	public void initRecomListView(Context context,
			UpRecommendTripleData data, UpRankListData upRankListData) {
		mActivity = (BaseFragmentActivity) context;
		CommUtils.initListView(this);
		initView();
	}

	private void initView() {
		// Protocol and adapter are created once and reused if initView runs again.
		if (mLiveProtocol == null) {
			mLiveProtocol = new RecommendLiveProtocol(null, mHandler,
					mActivity);
			mLiveProtocol.setShowWaitDialogState(false);
		}
		
		if (mRecomAdapter == null) {
			mRecomAdapter = new CommonListAdapter(getContext());
		}

		mergeListData();

		if (getAdapter() == null) {
			setAdapter(mRecomAdapter);
		}

		refreshData();
	}

	/**
	 * Rebuilds dataList from the protocol content, one row per content item, dropping items that
	 * are not live and moving live rooms to the front. For example, content [A live room, B live,
	 * C not live, D live room] becomes [A type 36, D type 36, B with its style layout], and C is
	 * skipped.
	 */
	private void mergeListData() {
		if (mLiveProtocol != null && mLiveProtocol.mData != null
				&& mLiveProtocol.mData.contentList.size() > 0) {
			dataList.clear();

			ArrayList<ContentBaseData> list = mLiveProtocol.mData.contentList;
			ArrayList<RecomAdData> liveList = new ArrayList<RecomAdData>();
			for (int i = 0; i < list.size(); i++) {
				ContentBaseData rbd = list.get(i);
				RecomAdData rad = new RecomAdData();
				// Items that are not Content keep both flags true and so end up among the live
				// rooms.
				boolean isLive = true;
				boolean isLiveRoom = true;
				if (rbd instanceof Content) {
					Content c = (Content) rbd;
					// isExist only searches dataList, which was just cleared, so it only sees rows
					// added earlier in this pass; rows waiting in liveList are not searched.
					if (isExist(c)) {
						continue;
					}
					isLive = c.checkLive();
					isLiveRoom = c.checkLiveRoom();
				}

				if (isLive) {
					// 直播间条目排在列表最前
					if (isLiveRoom) {
						rad.type = 36;
						liveList.add(rad);
					} else {
						rad.type = rad.getLayoutType(rbd.getStyleType());
						dataList.add(rad);
					}

					rad.contentList.add(rbd);
				}
				
			}
			
			if (liveList.size() > 0) {
				dataList.addAll(0, liveList);
			}

		}

		mRecomAdapter.setRecomBaseDataList(dataList);
	}
	
	/**
	 * True when some row's first content item equals this Content.
	 */
	private boolean isExist(Content content) {
		boolean exists = false;
		for (int i = 0; i < dataList.size(); i ++) {
			RecomBaseData d = dataList.get(i);
			if (d instanceof RecomAdData) {
				RecomAdData rad = (RecomAdData) d;
				if (rad.contentList.size() > 0) {
					ContentBaseData cbd = rad.contentList.get(0);
					if (cbd instanceof Content) {
						Content c = (Content) cbd;
						if (c.equals(content)) {
							return true;
						}
					}
				}
			}
		}
		return exists;
	}

	@Override
	public void refreshData() {
		if (mLiveProtocol != null) {
			long curTime = System.currentTimeMillis();
			// Skips the request while the last successful update is younger than the timeout.
			if (curTime - lastUpdataLiveTime > CommUtils.REFRESH_TIMER_OUT) {
				mLiveProtocol.refresh(null);
			}
		}
	}

	@Override
	public void clearData() {
		super.clearData();
		System.out.println("lzf " + getClass().getSimpleName() + " clearData is called.");
		mHandler.removeCallbacksAndMessages(null);
		
		dataList.clear();
		mRecomAdapter.setRecomBaseDataList(dataList);
		mRecomAdapter = null;
		setAdapter(null);
		mLiveProtocol = null;
	}

	@Override
	public void downRefreshData() {
		if (mLiveProtocol != null) {
			mLiveProtocol.refresh(null);
		}
	}

	@Override
	public void setrefreshCompleteListenser(refreshComplete listenser) {
		mListenser = listenser;
	}
	
	@Override
	public void PreferenceSetChanged() {
	}
}
