/*
 * Screen that lists the DJs for a category passed in the launching intent, loading them page by
 * page. refresh() requests page 1, and autoLoadMore() requests the next page when scrolling stops
 * at the bottom. Both hand mHandler to a DJListPage, which reports back by message. On result
 * messages the handler appends the page's rows to the shared mData list and rebinds
 * CommonListAdapter, toggling the failure view and the load-more footer. isMoreRunning keeps
 * autoLoadMore from starting a second request while one is pending.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.DJListData;
import cn.soltetro.protocol.DJListPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.UpDJListData;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;

import java.util.ArrayList;

public class DJListActivity extends BaseSecondFragmentActivity {
	public static final String S_DATA = "DATA";

	private ListView listview;
	private CommonListAdapter adpater;
	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();

	private LinearLayout moreLayout;
	private TextView add_msg;
	private LinearLayout failLayout;
	private DJListPage mPage;

	private DJListData mDJListData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is registered before initData starts the first request that reports to it.
		addHandler(mHandler);

		setContentView(R.layout.activity_albumlist);

		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);

		initTitleBar();
		
		initWaitGIF();
		
		initPlayState();

		initData();

		InitView();

		// initFoot must come after InitView, because it adds the footer to listview, which is null
		// until InitView assigns it.
		initFoot();

	}

	private void initFoot() {
		View footView = LayoutInflater.from(this).inflate(
				R.layout.bottom_item_addmore, null);
		moreLayout = (LinearLayout) footView.findViewById(R.id.moreLayout);
		add_msg = (TextView) footView.findViewById(R.id.add_msg);
		moreLayout.setVisibility(View.VISIBLE);
		add_msg.setVisibility(View.GONE);
		listview.addFooterView(footView);
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The extras must carry a DJListData under S_DATA. Its name sets the title, and its
			// tag and url drive every request. Without extras, no request is made.
			mDJListData = (DJListData) b.getSerializable(S_DATA);
			if (!TextUtils.isEmpty(mDJListData.name)) {
				setTitle(mDJListData.name);
			} else {
				setTitle("主播列表");
			}
			refresh();
		}
	}

	private void InitView() {

		listview = (ListView) findViewById(R.id.listview);
		failLayout = (LinearLayout) findViewById(R.id.failLayout);

		failLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				failLayout.setVisibility(View.GONE);
				showWaitGIF();
				refresh();
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;//当前ListView中最后一个Item的索引   

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = listview.getAdapter().getCount();
				// lastItemIndex is one past the last visible row, and the adapter count includes
				// the footer. For example, 20 DJs plus the footer give a count of 21. Showing rows
				// from 12 with 9 visible gives 21, which is at least 20, so a load starts once
				// scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex >= count - 1) {
					autoLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//当滚动时一直更新lastItemIndex的值   
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions at or beyond mData.size() belong to the footer, which has no data
				// item.
				if (arg2 < mData.size()) {
					mData.get(arg2).onClick(arg1);
				}
			}
		});

	}

	protected void autoLoadMore() {
		if (mPage != null && mPage.moreData != null) {
			// Drops the request while a previous next-page load is pending. The handler clears the
			// flag on every result code it handles.
			if (isMoreRunning) {
				return;
			}
			isMoreRunning = true;
			UpDJListData DJListData = new UpDJListData();
			DJListData.tag = mDJListData.tag;

			if (mPage != null && mPage.moreData != null) {
				// The id of the current page's moreData becomes the next request's pno.
				DJListData.pno = ((MoreData) mPage.moreData).id;
			}
			// Replacing mPage means initListView later reads only this new page's rows and appends
			// them.
			mPage = new DJListPage(null, DJListData, mHandler, this, false);// 不显示菊花图
			mPage.setShowWaitDialogState(false);
			mPage.refresh(DJListData);
		}
	}

	private void initListView() {
		if (mPage == null || mPage.mData == null) {
			return;
		}
		// Rows accumulate across pages: each new page is appended and never replaces earlier ones.
		mData.addAll(mPage.mData);

		if (mData.size() > 0) {
			failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}

		if (mData.size() > 0) {
			// The load-more footer stays visible only while the latest page reported more data.
			moreLayout.setVisibility(mPage.moreData == null ? View.GONE
					: View.VISIBLE);
		} else {
			moreLayout.setVisibility(View.GONE);
		}

		if (adpater == null) {
			adpater = new CommonListAdapter(this);
			listview.setAdapter(adpater);
		}

		adpater.setGeneralBaseDataList(mData, 6);

	}

	private boolean isMoreRunning = false;

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive after the activity starts finishing are ignored, so views are
			// not touched during teardown.
			if (DJListActivity.this == null
					|| DJListActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 250:
			case 252:
				// Both of these codes merge the latest page into the list.
				isMoreRunning = false;
				hideWaitGIF();
				add_msg.setVisibility(View.VISIBLE);
				UpData();
				break;
			case 251:
				// This code merges nothing. It only resets the busy flag and sets the empty-state
				// and footer views from what is already loaded.
				isMoreRunning = false;
				hideWaitGIF();
				if (mData.size() == 0) {
					failLayout.setVisibility(View.VISIBLE);
				} else {
					failLayout.setVisibility(View.GONE);
				}
				if (mData.size() > 0) {
					moreLayout.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
				}
				add_msg.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		};
	};

	private synchronized void UpData() {

		initListView();
	}

	public void refresh() {
		UpDJListData DJListData = new UpDJListData();
		// Always restarts from page 1 with the category tag. Rows from this page are appended to
		// whatever mData already holds.
		DJListData.pno = "1";
		DJListData.tag = mDJListData.tag;

		mPage = new DJListPage(((DJListData) mDJListData).url, DJListData,
				mHandler, null, false);// 不显示菊花图
		mPage.setShowWaitDialogState(false);
		mPage.refresh(DJListData);
	}

	@Override
	protected void onDestroy() {
		clearData();
		super.onDestroy();
	}

	private void clearData() {

		// Empties the last page's data, then detaches the adapter from the list before the
		// activity is destroyed.
		if (mPage != null) {
			mPage.mData.clear();
		}
		if (adpater != null) {
			adpater.setGeneralBaseDataList(mData, 6);
		}
		listview.setAdapter(null);
	}
}
