/*
 * Shows the history as a pull-down list that loads page by page. load(pno) records the page number
 * and asks one reused GetMyHistoryListPage for that page. The reply comes back to mHandler, which
 * replaces or extends mList and keeps the next-page token. done() then stops both spinners, sets
 * whether the foot may load more, and shows the empty view when the list is empty. mPageNo, mList
 * and mNextPage are shared by the handler, load() and onLoadMore().
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.PullDownListView;
import cn.soltetro.protocol.GetMyHistoryListData;
import cn.soltetro.protocol.GetMyHistoryListPage;

import java.util.ArrayList;

/**
 * The user's coin history (阳光币记录), from MineTaskActivity: what each entry was for, when, and
 * the coins, newest first, through action getIntegralMyHistory (GetMyHistoryListPage), page by
 * page (pull down reloads page 1, the foot loads the next page while the reply has a "more"
 * entry).
 */
public class TaskHistoryActivity extends BaseSecondFragmentActivity implements
		PullDownListView.OnRefreshListioner {

	private PullDownListView mRefreshView;
	private ListView mListView;
	private View mNothing;
	private HistoryAdapter mAdapter;
	private GetMyHistoryListPage mPage;
	private final ArrayList<GetMyHistoryListData> mList = new ArrayList<GetMyHistoryListData>();
	/**
	 * The page last requested. The handler clears mList only while this is 1 or less, so page 1
	 * replaces the list and later pages append to it.
	 */
	private int mPageNo = 1;
	/**
	 * Null means no further page. done() turns this into setHasMore, and onLoadMore() stops at
	 * once while it is null.
	 */
	private String mNextPage = null;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity has begun finishing are dropped, so no views
			// are touched.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case GetMyHistoryListPage.MSG_WHAT_OK:
			// A "data not changed" reply is handled like OK: the page's current mData is applied
			// again.
			case GetMyHistoryListPage.MSG_WHAT_DATA_NOT_CHANGE:
				if (mPage != null) {
					if (mPageNo <= 1) {
						mList.clear();
					}
					if (mPage.mData != null) {
						mList.addAll(mPage.mData);
					}
					// A missing moreData or an empty next_page both give null, which ends loading
					// more.
					mNextPage = mPage.moreData != null && !TextUtils.isEmpty(mPage.moreData.next_page)
							? mPage.moreData.next_page : null;
				}
				done();
				break;
			// On failure the list and mNextPage stay as they were; only the spinners and views are
			// settled.
			case GetMyHistoryListPage.MSG_WHAT_FAIL:
				done();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHandler(mHandler);
		setContentView(R.layout.task_history);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle(R.string.mine_coin_history);
		mRefreshView = (PullDownListView) findViewById(R.id.content_container);
		mListView = (ListView) findViewById(R.id.listView);
		mNothing = findViewById(R.id.nothing);
		mAdapter = new HistoryAdapter();
		mRefreshView.setRefreshListioner(this);
		mRefreshView.setMore(true);
		// The foot is enabled, but loading more stays off until the first reply names a next page.
		mRefreshView.setHasMore(false);
		mListView.setAdapter(mAdapter);
		initWaitGIF();
		showWaitGIF();
		load(1);
	}

	private void load(int pno) {
		mPageNo = pno;
		// One page object is made on first use and reused, so every reply reaches mHandler.
		if (mPage == null) {
			mPage = new GetMyHistoryListPage(mHandler);
			mPage.setShowWaitDialogState(false);
		}
		mPage.refresh(String.valueOf(pno));
	}

	private void done() {
		hideWaitGIF();
		mRefreshView.onRefreshComplete();
		mRefreshView.onLoadMoreComplete();
		mRefreshView.setHasMore(mNextPage != null);
		mAdapter.notifyDataSetChanged();
		mNothing.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onLoadMore() {
		// With no next page, the foot's spinner is stopped and nothing is requested.
		if (mNextPage == null) {
			mRefreshView.onLoadMoreComplete();
			return;
		}
		int next;
		try {
			// next_page is normally a page number, so "3" loads page 3. Text that is not a number
			// falls back to mPageNo + 1, so after page 2 it asks for page 3.
			next = Integer.parseInt(mNextPage);
		} catch (NumberFormatException e) {
			next = mPageNo + 1;
		}
		load(next);
	}

	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public GetMyHistoryListData getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_task_history,
						parent, false);
			}
			GetMyHistoryListData d = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.tv_his_name);
			TextView time = (TextView) convertView.findViewById(R.id.tv_his_time);
			TextView coins = (TextView) convertView.findViewById(R.id.tv_his_integral);
			// The remark is shown when present; otherwise the entry's name is shown.
			name.setText(TextUtils.isEmpty(d.remark) ? d.name : d.remark);
			time.setText(d.update_time == null ? "" : d.update_time);
			String n = d.integral == null ? "0" : d.integral;
			// A sign is added only to positive amounts: "5" shows "+5", "-5" stays as it is, and a
			// null amount shows "+0".
			coins.setText(n.startsWith("-") ? n : "+" + n);
			return convertView;
		}
	}
}
