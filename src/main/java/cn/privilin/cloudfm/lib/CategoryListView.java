/*
 * Loads a recommendation set for the "album_root" rtp through RecommendTripleProtocol and shows
 * its rows with a CommonListAdapter. initView creates the protocol and the adapter once, requests
 * data, and binds the merged rows. Replies arrive on mHandler, which re-merges the rows, updates
 * the activity title and tells the refresh listener. refreshData requests again only after
 * CommUtils.REFRESH_TIMER_OUT has passed since the handler last stamped a reply. clearData drops
 * queued messages, the adapter and the protocol.
 */
package cn.privilin.cloudfm.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class CategoryListView extends BaseFindListView {
	
	protected static final String TAG = CategoryListView.class.getSimpleName();
	
	private static final int MSG_INITVIEW = 1;
	private BaseFragmentActivity mActivity;
	
	private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
	private CommonListAdapter mRecomAdapter;
	private UpRecommendTripleData mUpTripleData;
	private RecommendTripleProtocol mTripleProtocol;
	
	private long lastUpdataTripleTime = 0;
	private refreshComplete mListenser;
	
	/**
	 * Neither this constructor nor the two inflation constructors call initRecomListView, so
	 * mTripleProtocol stays null and refreshData and downRefreshData do nothing until
	 * initRecomListView is called.
	 */
	private CategoryListView(Context context) {
		super(context);
	}

	public CategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CategoryListView(Context context, UpRecommendTripleData upData) {
		super(context);
		initRecomListView(context, upData);
	}
	
	public CategoryListView(Context context, UpRecommendTripleData upData, boolean isTopBgSpace) {
		super(context);
		initRecomListView(context, upData);
	}
	
	@Override
	public void clearData() {
		super.clearData();
		System.out.println("dbg " + getClass().getSimpleName() + " clearData is called.");
		// Queued protocol replies and MSG_INITVIEW are removed before the adapter and protocol are
		// nulled, so none of them runs against the torn-down state.
		mHandler.removeCallbacksAndMessages(null);
		dataList.clear();
		// The empty list is pushed before the adapter is dropped, so the adapter notifies with
		// zero rows.
		mRecomAdapter.setRecomBaseDataList(dataList);
		mRecomAdapter = null;
		setAdapter(null);
		mTripleProtocol = null;
	}
	
	@Override
	public void PreferenceSetChanged() {
	}
	
	@Override
	public void downRefreshData() {
		if (mTripleProtocol != null) {
			mTripleProtocol.refresh(mUpTripleData);
		}
	}
	
	public void initRecomListView(Context context, UpRecommendTripleData upData) {
		// The context must be a BaseFragmentActivity, or this cast throws ClassCastException.
		mActivity = (BaseFragmentActivity) context;
		CommUtils.initListView(this);
		initView();
	}

	@Override
	public void initRecomListView(Context context, UpRecommendTripleData upData,
			UpRankListData upRankData) {
		mActivity = (BaseFragmentActivity) context;
		CommUtils.initListView(this);
		initView();
	}
	
	/**
	 * The null checks let initView run again without creating a second protocol or adapter. On its
	 * first run it sets the title if the new protocol's data already has one, then requests data.
	 * The refreshData call at the end passes its time check on the first run because
	 * lastUpdataTripleTime is still 0.
	 */
	private void initView() {
		if (mTripleProtocol == null) {
			mUpTripleData = new UpRecommendTripleData();
			mUpTripleData.rtp = "album_root";
			mTripleProtocol = new RecommendTripleProtocol(null, mUpTripleData, mHandler, mActivity);
			mTripleProtocol.setShowWaitDialogState(false);
			if (!TextUtils.isEmpty(mTripleProtocol.mData.title.text)) {
				mActivity.setTitle(mTripleProtocol.mData.title.text);
			}
			mTripleProtocol.refresh(mUpTripleData);
		}
		if (mRecomAdapter == null) {
			mRecomAdapter = new CommonListAdapter(getContext());
		}
		mergeListData();
		mRecomAdapter.setRecomBaseDataList(dataList);
		if (getAdapter() == null)
			setAdapter(mRecomAdapter);
		
		refreshData();
	}
	
	/**
	 * Gives each RecomAdData a running count of ad rows whose first content is a RadioData with a
	 * non-empty name. Example: a named radio row, a row with no content, and another named radio
	 * row get indexes 1, 1 and 2. The index is written on the protocol's own row objects, because
	 * dataList holds the same references.
	 */
	private void mergeListData() {
		if (mTripleProtocol != null) {
			dataList.clear();
			ArrayList<RecomBaseData> recomList = mTripleProtocol.mData.dataList;
			int index = 0;
			for (RecomBaseData d : recomList) {
				if (d instanceof RecomAdData) {
					RecomAdData rad = (RecomAdData) d;
					if (rad.contentList.size() > 0) {
						ContentBaseData cbd = rad.contentList.get(0);
						if (cbd instanceof ContentGeneralBaseData) {
							ContentGeneralBaseData cgbd = (ContentGeneralBaseData) cbd;
							if (cgbd.data instanceof RadioData) {
								if (!TextUtils.isEmpty(cgbd.data.name)) {
									index++;
								}
							}
						}
					}
					rad.index = index;
				}
			}
			dataList.addAll(recomList);
			if (dataList.size() > 0 && dataList.get(0) instanceof RecomAdData) {
				RecomAdData data = (RecomAdData) dataList.get(0);
				// 第一行不是空白或标题时，需要header space
				if (data.type != 3
						&& data.type != 1) {
					// The flag is set on the shared row object, and nothing in this class sets it
					// back to false.
					dataList.get(0).needHeadSpace = true;
				}
			}
		}
	}

	@Override
	public void refreshData() {
		// Example: a call made before REFRESH_TIMER_OUT has passed since the last 280 or 282 reply
		// does nothing. A 281 reply leaves the timestamp unchanged, so it does not hold back the
		// next refresh.
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdataTripleTime > CommUtils.REFRESH_TIMER_OUT &&
				mTripleProtocol != null) { // 距离上次刷新超过时限，才进行刷新
			mTripleProtocol.refresh(mUpTripleData);
		}
	}
	
	@Override
	public void setrefreshCompleteListenser(refreshComplete listenser) {
		mListenser = listenser;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (isClear) {
				return;
			}
			
			switch (msg.what) {
				case 280:
					lastUpdataTripleTime = System.currentTimeMillis();
					if (!TextUtils.isEmpty(mTripleProtocol.mData.title.text)) {
						mActivity.setTitle(mTripleProtocol.mData.title.text);
					}
					// mRecomAdapter is null after clearData, so a reply at that point only updates
					// the title and listeners.
					if (mRecomAdapter != null) {
						mergeListData();
						mRecomAdapter.setRecomBaseDataList(dataList);
					}
					if (mListenser != null) {
						mListenser.complete();
					}
					if (mActivity != null) {
						mActivity.hideWaitGIF();
					}
					hideWait();
					break;
				case 281:
					// The fail view appears only when the protocol holds no rows, so rows from an
					// earlier load stay visible.
					if(mTripleProtocol.mData.dataList.size() <= 0){
						showFail();
	        		}
					if (mListenser != null) {
						mListenser.complete();
					}
					hideWait();
					break;
				case 282:
					lastUpdataTripleTime = System.currentTimeMillis();
					if (mListenser != null) {
						mListenser.complete();
					}
					if (mActivity != null) {
						mActivity.hideWaitGIF();
					}
					hideWait();
					break;
				case MSG_INITVIEW:
					initView();
					break;
			}
			super.handleMessage(msg);
		};
	};
}
