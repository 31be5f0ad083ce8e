/*
 * Runs paged "album" searches and shows them in a pull-down list, while also feeding the first
 * result into SearchActivity's combined list. The handler and SearchPage are built together in
 * initUI. Message 300 means a page arrived: the first page replaces mData and pushes a header and
 * one item into listAlmData, and later pages append. Any other message shows the failure layout on
 * the first page and stops load-more. First-page successes and all failures end by calling
 * haveAllsearch on the activity, and each response rebinds the adapter to mData. Tapping an item
 * opens it and sends a click report through GetCtr.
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
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;
import cn.privilin.cloudfm.lib.PullDownListView;

import java.util.ArrayList;

public class SearchAlbumFragment extends BaseFragment implements PullDownListView.OnRefreshListioner {
	private View mRootView;
	private PullDownListView mPullDownView;
	private ListView listView;
	private TextView showText;
	private LinearLayout failLayout;

	private String kwd = "";
	private int pageIndex = 0;
	private SearchPage searchPage;
	private CommonListAdapter listAdapter;
	private final String searchtype = "album";
	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();
	private Handler handler;
	private UploadSearchData uploadData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.search_fragment_layout_4_2, container, false);
			initUI(mRootView);
		}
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
	        ImageView failImage = ((ImageView) view.findViewById(R.id.failImage));
		    CommUtils.setCacheImageResource(failImage,R.drawable.icon_ser_no);
		    Bundle bundle = getArguments();
			if (bundle != null) {
				kwd = bundle.getString("kwd");
			}
			// The handler must exist before the SearchPage built just below, which delivers its
			// responses here.
			handler = new Handler() {
				@Override
	            public void handleMessage(Message msg) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (msg.what == 300) {
				    			LogUtils.DebugLog("station搜索成功");
				    			// When the server reports no more pages, both flags are cleared so
				    			// the pull-down list stops offering load-more.
				    			if(searchPage.hasMore()) {
									mPullDownView.setMore(true);
								} else {
									mPullDownView.setMore(false);
									mPullDownView.setHasMore(false);
								}
				    			// A nonzero pageIndex means this response answers onLoadMore, so
				    			// items are appended instead of replacing the list.
				    			if (pageIndex != 0) {
				    				mPullDownView.onLoadMoreComplete();
				    				for (int i = 0; i < searchPage.mData.size(); i++) {
				    					
				    					mData.add(searchPage.mData.get(i));
									}
				    				// pageIndex grows by CommUtils.IntegerObject("10") after each
				    				// successful page, and onLoadMore sends it as the index of the
				    				// next request.
				    				pageIndex += CommUtils.IntegerObject("10");
				    			} else {
				    				mData.clear();
				    				// resultCount holds the first page's result count; for
				    				// example, 7 results give 7.
				    				if(searchPage.mData.size()>=1){//header entry for the combined result list
										// The header goes into the combined list only when there
										// is at least one result; with 0 results, listAlmData gets
										// nothing and the failure layout is shown instead.
										SearchAllHeaderData tempdata = new SearchAllHeaderData();
				    					tempdata.show_type = 0;
				    					tempdata.type = 19;
					    				tempdata.resultCount = searchPage.mData.size();
					    				tempdata.name="栏目";
					    				((SearchActivity)getActivity()).listAlmData.add(tempdata);
				    				}				    				
					    			
				    				for (int i = 0; i < searchPage.mData.size(); i++) {
				    					mData.add(searchPage.mData.get(i));
										// Every item goes into mData, but only index 0 also goes
										// into listAlmData; setshowtype changes that same object,
										// so the copy in mData changes too.
										if(i<1){//only the first item goes to the combined result list
											GeneralBaseData data = searchPage.mData.get(i);
											data.setshowtype(33);
											((SearchActivity)getActivity()).listAlmData.add(data);
										}
										
									}
				    				
									if(searchPage.mData.size()>1){
										SearchAllHeaderData tempdata = new SearchAllHeaderData();
									    tempdata.show_type = 0;
										tempdata.type = 25;
										tempdata.name="栏目";
									}

									// An empty first page shows the failure layout in place of the
									// list.
									if (searchPage.mData.size() == 0) {
									 	failLayout.setVisibility(View.VISIBLE);
									 	showText.setText("");
									}
									 pageIndex += CommUtils.IntegerObject("10");
				    				((SearchActivity) getActivity()).haveAllsearch(); 
				    			}
			    				
			    			}else {
			    				// A failed first page clears mData and shows the failure layout; a
			    				// failed later page keeps the items already loaded.
			    				if (pageIndex == 0) {
									 ((BaseFragmentActivity)getActivity()).hideWaitGIF();
									failLayout.setVisibility(View.VISIBLE);
									showText.setText("");
									mData.clear();
								}
								mPullDownView.onLoadMoreComplete();
								mPullDownView.setMore(false);
								LogUtils.DebugLog("station搜索失败");
								 ((SearchActivity) getActivity()).haveAllsearch();
				    		}
						// Runs after success and failure alike, so the list always reflects mData
						// once a response is handled.
						listAdapter.setGeneralBaseDataList(mData, 33);
					}
	            }
			};
			searchPage = new SearchPage(handler, (BaseFragmentActivity)getActivity());
			searchPage.setShowWaitDialogState(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load-more and pull-refresh stay off until the first response sets hasMore.
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		
		listAdapter = new CommonListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		// The adapter is bound to mData itself, the list the handler later clears and appends to.
		listAdapter.setGeneralBaseDataList(mData, 6);
		pageIndex = 0;
		if (!TextUtils.isEmpty(kwd)) {
			UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
			searchPage.refresh(uploadData);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position is shifted down by one before indexing mData, so position 1
				// maps to mData[0]; the same shifted index builds loc, so position 3 gives "SS_2".
				mData.get(arg2 - 1).onClick(
						getView());
				UploadgetCTR uploadgetcrt = new UploadgetCTR();
				uploadgetcrt.loc = "SS_" + (arg2 - 1);
				uploadgetcrt.rid = mData.get(arg2 - 1).id;
				uploadgetcrt.rtp = searchtype;
				uploadgetcrt.tid = "SS";
			
				// A new GetCtr is built for each tap and sends the click report for that item.
				GetCtr mPage = new GetCtr(uploadgetcrt,
						(BaseFragmentActivity) getActivity());
				mPage.refresh(uploadgetcrt);
			}

		});
	}
	
	/**
	 * The null checks let search be called before the view exists; kwd and pageIndex are reset so
	 * the response is handled as a fresh first page.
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
		// searchPage is normally built in initUI; this covers a search that arrives before initUI
		// has run.
		if (searchPage == null) {
			searchPage = new SearchPage(handler, (BaseFragmentActivity)getActivity());
			searchPage.setShowWaitDialogState(false);
		}
		searchPage.refresh(uploadData);
	}
	
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype,kwd, pageIndex);
		searchPage.refresh(uploadData);
		
	}

	/**
	 * 清空列表
	 */
	public void clearList() {
		// Only this fragment's mData is cleared; the entries already pushed into
		// SearchActivity.listAlmData stay there.
		if ((getActivity() != null) && !getActivity().isFinishing()) {
			if (mData != null && listAdapter != null) {
				mData.clear();
				listAdapter.setGeneralBaseDataList(mData, 6);
			}
			if (failLayout != null) {
				failLayout.setVisibility(View.GONE);
			}
		}
	}
}
