/*
 * Shows a list of slides fetched by a RecommendSlideProtocol that is requested with rtp
 * "special_single". initView creates the protocol and adapter, shows any slides already held and
 * asks for a refresh. Replies posted to mHandler rebuild dataList and push it into the adapter.
 * refreshData keeps separate timestamps for the slide and ad requests and skips each one within
 * CommUtils.REFRESH_TIMER_OUT of its last success, while downRefreshData always requests;
 * clearData drops the adapter and both protocols.
 */
package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendAdTripleProtocol;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class FindSpecialListView extends BaseFindListView {

	protected static final String TAG = "FindSpecialListView";
	private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
	private static final int MSG_INITVIEW = 0x01;
	private BaseFragmentActivity mActivity;
	private CommonListAdapter mRecomAdapter;
    private RecommendSlideProtocol mSlideProtocol;
    private RecommendAdTripleProtocol mAdTripleProtocol;
	private refreshComplete mListenser;
    private UpRecommendTripleData mUpAdData;
    private UpRecommendTripleData mUpData;
    
    /**
     * Epoch milliseconds of the last successful ad and slide updates; refreshData checks each one
     * separately.
     */
    private long lastUpdataAdTripleTime = 0;
	private long lastUpdataSlideTime = 0;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Once isClear is set, late replies are ignored instead of touching the released
			// adapter.
			if (isClear)
				return;
			switch (msg.what) {
			case MSG_INITVIEW:
				initView();
				break;
			case 480:// 轮播数据刷新完成
				lastUpdataSlideTime = System.currentTimeMillis();

				mergeListData();
				// mergeListData does not touch the adapter, so every caller pushes dataList into
				// it afterwards.
				mRecomAdapter.setRecomBaseDataList(dataList);

				if (mListenser != null) {
					mListenser.complete();
				}
				break;
			case 286:// 广告数据刷新完成
				lastUpdataAdTripleTime = System.currentTimeMillis();
				// A non-empty title from the ad reply becomes the activity title.
				if (!TextUtils.isEmpty(mAdTripleProtocol.mData.title.text)) {
					mActivity.setTitle(mAdTripleProtocol.mData.title.text);
				}
				
				if (mRecomAdapter != null) {
					mergeListData();
					mRecomAdapter.setRecomBaseDataList(dataList);
				}
				
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			case 482:
				lastUpdataSlideTime = System.currentTimeMillis();
				if (mListenser != null) {
					mListenser.complete();
				}
				break;
			case 481:// 轮播数据刷新失败
				// A failed slide refresh only notifies the listener and shows no fail view.
				if (mListenser != null) {
					mListenser.complete();
				}
				break;
			case 287: // 广告数据刷新失败
				// The fail view appears only when no ad rows are cached.
				if (mAdTripleProtocol.mData.dataList.size() <= 0) {
					showFail();
				}
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			case 288:
				lastUpdataAdTripleTime = System.currentTimeMillis();
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();

				break;
			}
			super.handleMessage(msg);
		}

	};
	

	private FindSpecialListView(Context context) {
		super(context);
	}

	public FindSpecialListView(Context context, UpRecommendTripleData data) {
		super(context);
		initRecomListView(context, data);
	}

	public FindSpecialListView(Context context, UpRecommendTripleData data,
			boolean useOneItem) {
		super(context);
		initRecomListView(context, data);
	}
	
	/**
	 * These constructors do not run initRecomListView, so an inflated view shows nothing until it
	 * is called.
	 */
	public FindSpecialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindSpecialListView(Context context, AttributeSet attrs, int defStyle) {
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
		if (mSlideProtocol == null) {
			// The request parameters are built together with the protocol and reused by every
			// later refresh.
			mUpData = new UpRecommendTripleData();
			mUpData.rtp = "special_single";
			mSlideProtocol = new RecommendSlideProtocol(null,
					mUpData, mHandler, mActivity);
			mSlideProtocol.setShowWaitDialogState(false);
		}
		
		if (mAdTripleProtocol == null) {
		}
		if (mRecomAdapter == null) {
			mRecomAdapter = new CommonListAdapter(getContext());
		}

		mergeListData();
		
		mRecomAdapter.setRecomBaseDataList(dataList);
		

		if (getAdapter() == null) {
			setAdapter(mRecomAdapter);
		}

		refreshData();
	}
	
	/**
	 * Rebuilds dataList from the slide list only when it is non-empty, so an empty or missing
	 * reply keeps the previous rows. Each slide gets an AddSpaceData call, passed true only for
	 * the first slide, followed by its own type 16 row holding that slide.
	 */
	private void mergeListData() {
		if (mSlideProtocol.mData != null && mSlideProtocol.mData.size() > 0) {
			dataList.clear();
			ArrayList<RecommendSlideItem> recomList = mSlideProtocol.mData;
			int count = recomList.size();
			for (int i = 0; i < count; i ++) {
				RecommendSlideItem rsi = mSlideProtocol.mData.get(i);
				RecomAdData rad = new RecomAdData();
				AddSpaceData(dataList, i == 0);
				AddData2List(dataList, rad);
				rad.type = 16;

				rad.contentList.add(rsi);	
			}
		}
	}

	@Override
	public void refreshData() {
		// After clearData the slide protocol is null, and that also skips the ad request.
		if (mSlideProtocol != null) {
			long curTime = System.currentTimeMillis();
			if (curTime - lastUpdataSlideTime > CommUtils.REFRESH_TIMER_OUT) {
				mSlideProtocol.refresh(mUpData);
			}
			if (curTime - lastUpdataAdTripleTime > CommUtils.REFRESH_TIMER_OUT) {
				if (mAdTripleProtocol != null) {
					mAdTripleProtocol.refresh(mUpAdData);
				}
			}
		}

	}
	
	@Override
	public void clearData() {
		super.clearData();
		System.out.println("lzf " + getClass().getSimpleName() + " clearData is called.");
		// Removing pending messages stops queued replies from reaching the adapter after it is
		// released.
		mHandler.removeCallbacksAndMessages(null);
		
		dataList.clear();
		mRecomAdapter.setRecomBaseDataList(dataList);
		setAdapter(null);
		mRecomAdapter = null;
		mSlideProtocol = null;
		mAdTripleProtocol = null;
	}

	@Override
	public void downRefreshData() {
		// A pull-down refresh ignores both timestamps.
		if (mSlideProtocol != null) {
			mSlideProtocol.refresh(mUpData);
		}
		if (mAdTripleProtocol != null) {
			mAdTripleProtocol.refresh(mUpAdData);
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
