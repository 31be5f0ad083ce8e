/*
 * Shows paged "community" search results in a pull-down list, following the same request and reply
 * flow as the chapter search. onActivityCreated, search() and onLoadMore send an UploadSearchData
 * built from searchtype, kwd and pageIndex through SearchPage, and the Handler from initUI
 * receives the reply. pageIndex 0 replaces the list, and any other value appends to it. addData
 * appends each page to mData and copies that page's first item into
 * SearchActivity.listCommunityData, on first and later pages alike. The adapter is always given 7.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;
import cn.privilin.cloudfm.lib.PullDownListView;

import java.util.ArrayList;

public class SearchCommunityFragment extends BaseFragment implements PullDownListView.OnRefreshListioner {
	/**
	 * Kept across view recreations so the layout is inflated and wired only once.
	 */
	private View mRootView;

	private PullDownListView mPullDownView;
	private ListView listView;
	private TextView showText;
	private LinearLayout failLayout;

	private String kwd = "";
	/**
	 * Offset sent with each request; 0 marks the next reply as a first page.
	 */
	private int pageIndex = 0;

	private Handler handler;

	private CommonListAdapter listAdapter; // 列表adapter

	private final String searchtype = "community";

	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();

	private UploadSearchData uploadData;

	private SearchPage searchPage;

	// ============================life circle func=========================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.search_fragment_layout_4_3, container, false);
			initUI(mRootView);
		}

		// A reused view may still belong to its previous container, so it is detached before being
		// returned.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}

	private void initUI(View view) {
		mPullDownView = (PullDownListView) view.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		listView = mPullDownView.mListView;
		CommUtils.initListView(listView);
		showText = (TextView) view.findViewById(R.id.showText);
		failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
		CommUtils.setCacheImageResource((ImageView) view.findViewById(R.id.failImage), R.drawable.icon_ser_no);

		Bundle bundle = getArguments();
		if (bundle != null) {
			kwd = bundle.getString("kwd");
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Replies arriving after the activity is gone or finishing are ignored.
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (msg.what == 300) // 300代表正确返回
					{
						LogUtils.DebugLog("station搜索成功");
						// 显示加载更多
						if (searchPage.hasMore())
							mPullDownView.setMore(true);
						else {
							mPullDownView.setMore(false);
							mPullDownView.setHasMore(false);
						}
						// A later page: stop the spinner, append and advance the offset.
						if (pageIndex != 0) {
							mPullDownView.onLoadMoreComplete();
							addData();
							pageIndex += Integer.valueOf(CommUtils.IntegerObject("10"));// 搜索分页数据第二页开始，则pageindex+10

							listAdapter.notifyDataSetChanged();
						} else {
							// A first page starts from an empty list.
							mData.clear();
							// A header with the first page's result count goes into
							// listCommunityData before addData adds the first item.
							if (searchPage.mData.size() >= 1) {
								SearchAllHeaderData tempdata = new SearchAllHeaderData();
								tempdata.show_type = 0;
								tempdata.type = 19;
								tempdata.resultCount = searchPage.mData.size();
								tempdata.name = "社区";
								((SearchActivity) getActivity()).listCommunityData.add(tempdata);
							}
							addData();
							if (searchPage.mData.size() >= Integer.valueOf(CommUtils.IntegerObject("10"))) {
								SearchAllHeaderData tempdata = new SearchAllHeaderData();
								tempdata.show_type = 0;
								tempdata.type = 25;
								tempdata.name = "社区";
							}

							// An empty first page shows the failure layout.
							if (searchPage.mData.size() == 0) {
								failLayout.setVisibility(View.VISIBLE);
								showText.setText("");
							}
							// The next load-more continues from this offset.
							pageIndex += Integer.valueOf(CommUtils.IntegerObject("10"));// pageindex+10
							((SearchActivity) getActivity()).haveAllsearch();
							listAdapter.notifyDataSetChanged();
						}
					} else {
						// Only a failed first page clears the list and shows the failure layout; a
						// failed later page keeps the loaded rows.
						if (pageIndex == 0) {
							((BaseFragmentActivity) getActivity()).hideWaitGIF();
							failLayout.setVisibility(View.VISIBLE);
							showText.setText("");
							mData.clear();
							listAdapter.notifyDataSetChanged();
						}
						// On both paths the load-more spinner stops and load-more is turned off.
						mPullDownView.onLoadMoreComplete();
						mPullDownView.setMore(false);

						((SearchActivity) getActivity()).haveAllsearch();
						LogUtils.DebugLog("station搜索失败");
					}
					// Every reply resets the adapter with mData and 7, matching onActivityCreated
					// and clearList.
					listAdapter.setGeneralBaseDataList(mData, 7);
				}
			}
		};

		// Created here so onActivityCreated can send the first request through this handler.
		searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
		searchPage.setShowWaitDialogState(false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Load-more stays off until a reply reports more pages.
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		listAdapter = new CommonListAdapter(getActivity());

		listView.setAdapter(listAdapter); // 为ListView绑定适配器
		listAdapter.setGeneralBaseDataList(mData, 7);
		// Reset so the first reply is handled as a first page.
		pageIndex = 0;
		if (!TextUtils.isEmpty(kwd)) {
			UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
			searchPage.refresh(uploadData);
		}

	}

	/**
	 * Clears the failure state, shows the wait animation and restarts at offset 0 for the new
	 * keyword.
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

		// Asks for the page at the current offset; after the first page this is non-zero, so the
		// reply is appended.
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
	}

	/**
	 * 添加数据
	 */
	private void addData() {
		// Called only from the handler after its activity check, so getActivity is not null here.
		for (int i = 0; i < searchPage.mData.size(); i++) {
			mData.add(searchPage.mData.get(i));
			if (i < 1)
				((SearchActivity) getActivity()).listCommunityData.add(searchPage.mData.get(i));
		}
	}

	/**
	 * Empties the rows and hides the failure layout, skipping the work once the activity is gone;
	 * kwd and pageIndex stay unchanged.
	 */
	public void clearList() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (mData != null && listAdapter != null) {
			mData.clear();
			listAdapter.setGeneralBaseDataList(mData, 7);
		}
		if (failLayout != null) {
			failLayout.setVisibility(View.GONE);
		}
	}

}
