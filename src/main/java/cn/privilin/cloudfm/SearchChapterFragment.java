/*
 * Shows paged "chapter" search results for a keyword in a pull-down list and feeds a summary of
 * the first page to the hosting SearchActivity. A request starts from onActivityCreated when the
 * arguments carry a keyword, from search(), or from onLoadMore. Each one builds an
 * UploadSearchData from searchtype, kwd and pageIndex and hands it to SearchPage, which reports
 * back through the Handler made in initUI. The handler treats pageIndex 0 as a fresh result set
 * and any other value as an appended page, then advances pageIndex by the step
 * CommUtils.IntegerObject gives. A playback callback redraws the list and is registered in
 * onActivityCreated and removed in onDestroyView.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;
import cn.privilin.cloudfm.lib.PullDownListView;

import java.util.ArrayList;

public class SearchChapterFragment extends BaseFragment implements PullDownListView.OnRefreshListioner {
	/**
	 * Kept across view recreations, so inflation and initUI run once per fragment instance.
	 */
	private View mRootView;

	private PullDownListView mPullDownView;
	private ListView listView;
	private TextView showText;
	private LinearLayout failLayout;

	private String kwd = "";
	/**
	 * Offset sent with each request; 0 marks the next reply as a first page, and it grows after
	 * each successful reply.
	 */
	private int pageIndex = 0;

	private Handler handler;

	private CommonListAdapter listAdapter; // 列表adapter

	private final String searchtype = "chapter";

	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();

	private UploadSearchData uploadData;

	private SearchPage searchPage;

	private PlayManager.IPlayInfoChangeCallback playInfoChangeCallback;

	// ============================life circle func=========================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate and wire up only once; later calls reuse the same view tree.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.search_fragment_layout_4_2, container, false);
			initUI(mRootView);
		}

		if (mRootView != null) {
			// A reused view may still be attached to its old container, and Android refuses to add
			// a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Unregister the callback added in onActivityCreated so PlayManager stops notifying an
		// adapter whose view is gone.
		PlayManager.getInstance().removePlayInfoChangeCallback(playInfoChangeCallback);
		super.onDestroyView();
	}

	private void initUI(View view) {
		mPullDownView = (PullDownListView) view.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		// The rows live in the PullDownListView's inner list, not in a separate ListView.
		listView = mPullDownView.mListView;
		CommUtils.initListView(listView);
		showText = (TextView) view.findViewById(R.id.showText);
		failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
		CommUtils.setCacheImageResource((ImageView) view.findViewById(R.id.failImage), R.drawable.icon_ser_no);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Becomes null if the key is absent; the TextUtils.isEmpty check in onActivityCreated
			// then skips the first request.
			kwd = bundle.getString("kwd");
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Replies that arrive after the activity is gone or finishing are dropped.
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (msg.what == 300) // 300代表正确返回
					{
						LogUtils.DebugLog("station搜索成功");
						// 显示加载更多
						if (searchPage.hasMore())
							mPullDownView.setMore(true);
						else {
							// No further pages: hide load-more and mark the list as exhausted.
							mPullDownView.setMore(false);
							mPullDownView.setHasMore(false);
						}
						// A non-zero offset means this reply is a later page, appended after the
						// items already shown.
						if (pageIndex != 0) {
							mPullDownView.onLoadMoreComplete();
							for (int i = 0; i < searchPage.mData.size(); i++) {
								mData.add(searchPage.mData.get(i));
							}
							pageIndex += Integer.valueOf(CommUtils.IntegerObject("10"));// 搜索分页数据第二页开始，则pageindex+10
						} else {
							// A first page replaces whatever an earlier keyword left in the list.
							mData.clear();
							// When there are results, a header carrying the first page's result
							// count goes into SearchActivity.listChaData ahead of the sample item.
							if (searchPage.mData.size() >= 1) {
								SearchAllHeaderData tempdata = new SearchAllHeaderData();
								tempdata.show_type = 0;
								tempdata.type = 19;
								tempdata.resultCount = searchPage.mData.size();
								tempdata.name = "节目";
								((SearchActivity) getActivity()).listChaData.add(tempdata);
							}
							for (int i = 0; i < searchPage.mData.size(); i++) {
								mData.add(searchPage.mData.get(i));
								// Only index 0 is copied into listChaData; it is the same object
								// held in mData, so setting its show type to 32 also affects that
								// row here.
								if (i < 1) {
									GeneralBaseData data = (GeneralBaseData) searchPage.mData.get(i);
									data.setshowtype(32);
									((SearchActivity) getActivity()).listChaData.add(data);
								}
							}
							if (searchPage.mData.size() > 1)
							{
								SearchAllHeaderData tempdata = new SearchAllHeaderData();
								tempdata.show_type = 0;
								tempdata.type = 25;
								tempdata.name = "节目";
							}

							// An empty first page shows the failure layout instead of a list.
							if (searchPage.mData.size() == 0) {
								failLayout.setVisibility(View.VISIBLE);
								showText.setText("");
							}
							pageIndex += Integer.valueOf(CommUtils.IntegerObject("10"));// pageindex+10
							((SearchActivity) getActivity()).haveAllsearch();
						}
					} else {
						// A failure on the first page shows the failure layout and empties the
						// list; a failure on a later page keeps the rows already loaded.
						if (pageIndex == 0) {
							((BaseFragmentActivity) getActivity()).hideWaitGIF();
							failLayout.setVisibility(View.VISIBLE);
							showText.setText("");
							mData.clear();
						}
						// On both paths the load-more spinner stops and load-more is turned off.
						mPullDownView.onLoadMoreComplete();
						mPullDownView.setMore(false);
						LogUtils.DebugLog("station搜索失败");
						((SearchActivity) getActivity()).haveAllsearch();
					}
					// Runs after every reply, passing 32, while onActivityCreated and clearList
					// pass 6.
					listAdapter.setGeneralBaseDataList(mData, 32);
				}
			}
		};

		// Bound to this handler; created here so onActivityCreated can send the first request.
		searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
		searchPage.setShowWaitDialogState(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Load-more and pull-refresh start off; the handler turns load-more on when a reply says
		// more pages exist.
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		listAdapter = new CommonListAdapter(getActivity());

		listView.setAdapter(listAdapter); // 为ListView绑定适配器
		listAdapter.setGeneralBaseDataList(mData, 6);

		// 播放状态变化监听
		PlayManager.getInstance().addPlayInfoChangeCallback(playInfoChangeCallback = new PlayManager.IPlayInfoChangeCallback() {
			@Override
			public void playInfoChanged() {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void playIndexChanged() {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		// Reset so the first reply is handled as a first page.
		pageIndex = 0;
		if (!TextUtils.isEmpty(kwd)) {
			UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
			searchPage.refresh(uploadData);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				((GeneralBaseData) mData.get(arg2 - 1)).onClick(getView());

				UploadgetCTR uploadgetcrt = new UploadgetCTR();
				// List positions are one ahead of mData, so tapping position 3 opens mData[2] and
				// sends loc "SS_2" with that item's id.
				uploadgetcrt.loc = "SS_" + (arg2 - 1);
				uploadgetcrt.rid = mData.get(arg2 - 1).id;
				uploadgetcrt.rtp = searchtype;
				uploadgetcrt.tid = "SS";

				GetCtr mPage;
				// The tap report is built and sent through a new GetCtr each time.
				mPage = new GetCtr(uploadgetcrt, (BaseFragmentActivity) getActivity());
				mPage.refresh(uploadgetcrt);

			}
		});
	}

	/**
	 * Starts a new search: hides the failure layout, shows the wait animation and restarts at
	 * offset 0 so the reply replaces the list.
	 */
	public void search(String searchCondition) {
		if (failLayout != null) {
			failLayout.setVisibility(View.GONE);
		}
		if (showText != null) {
			showText.setText("");
		}
		if (getActivity() != null) {
			((BaseFragmentActivity) getActivity()).showWaitGIF();
		}
		kwd = searchCondition;

		pageIndex = 0;

		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		// Creates searchPage here when initUI has not yet made one.
		if (searchPage == null) {
			searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
			searchPage.setShowWaitDialogState(false);
		}
		searchPage.refresh(uploadData);

	}

	/**
	 * Empty because pull-refresh is switched off in onActivityCreated.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

		// Requests the page at the current offset; once the first page has arrived pageIndex is
		// non-zero, so the reply is appended.
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
	}

	/**
	 * Empties the rows (passing 6) and hides the failure layout, doing nothing once the activity
	 * is gone; kwd and pageIndex are left as they were.
	 */
	public void clearList() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (mData != null && listAdapter != null) {
			mData.clear();
			listAdapter.setGeneralBaseDataList(mData, 6);
		}
		if (failLayout != null) {
			failLayout.setVisibility(View.GONE);
		}
	}

}
