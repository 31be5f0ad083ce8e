/*
 * Shows a paged recommendation feed fetched through a RecommendFlowProtocol that posts its results
 * to mHandler. Each reply is stored in hashMap under the current page number. mergeListData joins
 * pages 1 through pno into the adapter and uses the current page's size to decide whether more
 * pages exist. autoLoadMore, started by a footer click or by scrolling near the end, raises pno
 * and requests the next page, while hasMore and isMoreRunning hold it to one request at a time. A
 * failed page request rolls pno back and marks the footer as having no more.
 */
package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.RecommendFlowProtocol;
import cn.soltetro.protocol.SearchMoreData;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.layout.LayoutRecommendMore;

import java.util.ArrayList;
import java.util.HashMap;

public class FindRecomListView extends BaseFindListView {

	protected static final String TAG = "FindRecomListView";
	private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
	private static final int MSG_INITVIEW = 0x01;
	private BaseFragmentActivity mActivity;
	private CommonListAdapter mRecomAdapter;
	private RecommendFlowProtocol mTripleProtocol;
	private UpRecommendTripleData mUpRecommendTripleData;
	private refreshComplete mListenser;
	private TextView moreTextView;

	// 按页码保存各页数据
	private HashMap<Integer, ArrayList<RecomBaseData>> hashMap = new HashMap<Integer, ArrayList<RecomBaseData>>();
	private long lastUpdataTripleTime = 0;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isClear)
				return;
			switch (msg.what) {
			case MSG_INITVIEW:
				initView();
				break;
			case 280:
			case 282:
				// Clearing the flag here lets the next scroll or footer click load another page.
				isMoreRunning = false;
				lastUpdataTripleTime = System.currentTimeMillis();

				if (mRecomAdapter != null) {
					// The reply is filed under the page number that was requested, so reloading
					// the same page overwrites its entry.
					hashMap.put(mUpRecommendTripleData.pno, mTripleProtocol.mData.dataList);
					mergeListData();
				}
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			case 281:
				isMoreRunning = false;
				// Undoes the increment from autoLoadMore so the same page is requested again next
				// time; pno never goes below 1 here.
				if (mUpRecommendTripleData.pno > 1) {
					mUpRecommendTripleData.pno --;
				}
				
				if (moreTextView != null) {
					moreTextView.setText("没有更多了");
				}
				// nothing to show (no cached page either): the retry view
				if (dataList.size() <= 0) {
					showFail();
				}
				
				if (mListenser != null) {
					mListenser.complete();
				}
				hideWait();
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Recomputed by mergeListData from the size of the current page.
	 */
	private boolean hasMore = true;
	/**
	 * True while a page request is in flight; autoLoadMore does nothing until a reply clears it.
	 */
	private boolean isMoreRunning = false;

	
	private FindRecomListView(Context context) {
		super(context);
	}

	public FindRecomListView(Context context, UpRecommendTripleData data) {
		super(context);
		initRecomListView(context, data);
	}

	public FindRecomListView(Context context, UpRecommendTripleData data, boolean useOneItem) {
		super(context);
		initRecomListView(context, data);
	}
	
	public FindRecomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindRecomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initRecomListView(Context context, UpRecommendTripleData data) {
		mActivity = (BaseFragmentActivity) context;
		mUpRecommendTripleData = data;
		CommUtils.initListView(this);
		initView();
	}

	@Override
	public void initRecomListView(Context context,
			UpRecommendTripleData data, UpRankListData upRankListData) {
		mActivity = (BaseFragmentActivity) context;
		mUpRecommendTripleData = data;
		CommUtils.initListView(this);
		initView();
	}

	/**
	 * Each call adds a new footer view and a new scroll listener.
	 */
	private void initView() {
		
		SearchMoreData moreData = new SearchMoreData();
		moreData.type = 34;
		moreData.title = "正在加载更多";
		LayoutRecommendMore footView = new LayoutRecommendMore(getContext(), null, moreData);
		moreTextView = (TextView) footView.mView.findViewById(R.id.title);
		footView.setData(moreData);
		addFooterView(footView.mView);
		
		footView.mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				autoLoadMore();
			}
		});
		
		if (mTripleProtocol == null) {
			mTripleProtocol = new RecommendFlowProtocol(null, mUpRecommendTripleData,
					mHandler, mActivity);
			mTripleProtocol.setShowWaitDialogState(false);
		}
		if (mRecomAdapter == null) {
			mRecomAdapter = new CommonListAdapter(getContext());
		}

		// Seeds the current page with whatever the protocol already holds, so it shows before the
		// reply arrives.
		hashMap.put(mUpRecommendTripleData.pno, mTripleProtocol.mData.dataList);
		mergeListData();

		if (getAdapter() == null) {
			setAdapter(mRecomAdapter);
		}

		refreshData();
		
		setOnScrollListener(new OnScrollListener() {
			
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = getAdapter().getCount();
				// lastItemIndex is one past the last visible position, and the count includes the
				// footer. For example, with a count of 23, stopping at first 15 with 6 visible
				// gives 21 >= 20, which loads the next page.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex >= count - 3) {
					autoLoadMore();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});
	}

	private void mergeListData() {
		dataList.clear();
		// Pages are read in order from 1, so a missing page is skipped, and pages above pno left
		// from before a pull-down refresh are ignored.
		for (int i = 1; i <= mUpRecommendTripleData.pno; i ++) {
			ArrayList<RecomBaseData> rList = hashMap.get(i);
			if (rList != null) {
				// The leading title row is removed from the stored page list itself, so it stays
				// gone in later merges too.
				if (rList.size() > 0 && rList.get(0) instanceof RecomTitleData) {
					rList.remove(0);
				}
				dataList.addAll(rList);	
			}
		}
		
		// 当前页满一页时认为还有更多
		ArrayList<RecomBaseData> list = hashMap.get(mUpRecommendTripleData.pno);
		if (list != null) {
			// For example, with pse 20, a current page of 20 items keeps paging on, while a page
			// of 12 ends it.
			if (list.size() >= mUpRecommendTripleData.pse) {
				hasMore = true;
			} else {
				hasMore = false;
			}
		} else {
			hasMore = false;
		}
		
		if (moreTextView != null) {
			if (!hasMore ){
				moreTextView.setText("没有更多了");
			} else {
				moreTextView.setText("正在加载更多");
			}
		}
		
		mRecomAdapter.setRecomBaseDataList(dataList);
	}

	@Override
	public void refreshData() {
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdataTripleTime > CommUtils.REFRESH_TIMER_OUT) {
			if (mTripleProtocol != null) {
				// Marking a request in flight keeps a scroll from asking for another page at the
				// same time.
				isMoreRunning = true;
				mTripleProtocol.refresh(mUpRecommendTripleData);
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
		setAdapter(null);
		mRecomAdapter = null;
		mTripleProtocol = null;
	}
	
	@Override
	public void downRefreshData() {
		if (mTripleProtocol != null) {
			// Restarting at page 1 makes the reply replace page 1, and with pno at 1 the merge
			// shows only that page.
			mUpRecommendTripleData.pno = 1;
			hasMore = true;
			isMoreRunning = true;

			mTripleProtocol.refresh(mUpRecommendTripleData);
		}
	}
	
	public void autoLoadMore () {
		if (hasMore && !isMoreRunning) {
			// pno is raised before the request so the reply is filed under the new page; a failure
			// reply lowers it again.
			mUpRecommendTripleData.pno ++;
			isMoreRunning = true;
			mTripleProtocol.refresh(mUpRecommendTripleData);
		}
	}
	
	@Override
	public void setrefreshCompleteListenser(refreshComplete listenser) {
		mListenser = listenser;
	}

	@Override
	public void PreferenceSetChanged() {
	}
	
	@Override
	public void onDestroy() {
	}
}
