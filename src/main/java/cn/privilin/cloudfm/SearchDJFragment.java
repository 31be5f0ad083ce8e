/*
 * Runs a paged search of type "dj" for one keyword and shows the results in a pull-down list. The
 * keyword comes from the "kwd" argument or from search(). initUI builds the handler and the
 * SearchPage that posts results to it, and onActivityCreated then creates the adapter and sends
 * the first request. Each response goes through the handler: addData groups the page's results
 * into rows in mData, and the rows are flattened into marrayDatas for the adapter. pageIndex moves
 * forward after each successful page so that onLoadMore asks for the next one. The handler also
 * adds entries to the host SearchActivity's listDjData and calls its haveAllsearch().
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
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;
import cn.privilin.cloudfm.lib.PullDownListView;

import java.util.ArrayList;

public class SearchDJFragment extends BaseFragment implements PullDownListView.OnRefreshListioner {
    
	/**
	 * Current keyword; it is reset by search() and reused by onLoadMore for later pages.
	 */
	private String kwd = "";
    /**
     * Offset sent with each request. A value of 0 makes the handler treat the next response as a
     * fresh first page.
     */
    private int pageIndex = 0;
    private final String searchtype = "dj";
    /**
     * One inner list per displayed row, holding one or two results depending on screen
     * orientation.
     */
    private ArrayList<ArrayList<GeneralBaseData>> mData = new ArrayList<ArrayList<GeneralBaseData>>();
    private PullDownListView mPullDownView;
	private ListView listView;
	private CommonListAdapter listAdapter;
	private View mRootView = null;
	private TextView showText;
	private LinearLayout failLayout;
	private UploadSearchData uploadData;
	private SearchPage searchPage;
	private Handler handler;
    /**
     * Flattened copy of mData, rebuilt from the rows before being handed to the adapter.
     */
    private ArrayList<GeneralBaseData> marrayDatas = new ArrayList<GeneralBaseData>();
    
    public SearchDJFragment () {
    	
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept, so the list and its state survive when the view
		// is requested again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.search_fragment_layout_4_3, container,
					false);
			initUI(mRootView);
        }
		
        // A View that still has a parent cannot be added to another container, so a cached root is
        // detached before it is returned.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
		return mRootView;
	}
	
	private void initUI (View view) {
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
        
    	// Responses from searchPage arrive here because searchPage is built with this handler.
    	handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
			    // Later steps cast getActivity() and touch views, so messages that arrive after
			    // the activity is gone or finishing are dropped.
			    if(getActivity() == null || getActivity().isFinishing())
			    {
			        return;
			    }
			    // The more-flag is set from searchPage.hasMore() before the outcome is checked, so
			    // it is set for failures too. When there is nothing more, setHasMore(false) is
			    // called as well.
			    if(searchPage.hasMore())
                {
                    mPullDownView.setMore(true);
                }else{
                    mPullDownView.setMore(false);
                    mPullDownView.setHasMore(false);
                }
			    // A value of 300 takes the success path and any other value takes the failure
			    // path.
			    if(msg.what == 300) {
			    	LogUtils.DebugLog("station搜索成功");
			    	// A non-zero pageIndex means this response is a load-more page, so its rows
			    	// are appended to the existing ones.
			    	if (pageIndex != 0) {
			    		mPullDownView.onLoadMoreComplete();
			    		addData();
			    		pageIndex += CommUtils.IntegerObject("10");
			    		listAdapter.notifyDataSetChanged();
				    } else {
				    		// For a first page, earlier rows are cleared. The header entry, whose
				    		// resultCount is this page's result count, is added to listDjData
				    		// before addData, so it comes before the page's first result.
				    		mData.clear();
				    		if (searchPage.mData.size() >= 1) {
				    			SearchAllHeaderData tempdata = new SearchAllHeaderData();
				    			tempdata.show_type = 0;
				    		    tempdata.type = 19;
				    		    tempdata.resultCount = searchPage.mData.size();
				    		    tempdata.name = "主播";
				    			((SearchActivity)getActivity()).listDjData.add((GeneralBaseData)tempdata);
				    		}
		    		    	addData();
		    		    	
		    		    	if (searchPage.mData.size() > 1) {
		    		    		SearchAllHeaderData tempdata = new SearchAllHeaderData();
		    			    	tempdata.show_type = 0;
		    			    	tempdata.type = 25;
		    			    	tempdata.name = "主播";
		    		    	}
		    		    	
				    		// A first page with no results shows the fail layout with empty text
				    		// in place of a list.
				    		if (searchPage.mData.size() == 0) {
						    	failLayout.setVisibility(View.VISIBLE);
						    	showText.setText("");
				    		}
					    	// pageIndex is advanced only after a successful page, so a failed
					    	// load-more repeats the same offset next time.
					    	pageIndex += CommUtils.IntegerObject("10");
					    	((SearchActivity) getActivity()).haveAllsearch();
					    	listAdapter.notifyDataSetChanged();
			        	}
				} else {
					// A failed first page hides the wait GIF and empties the list. A failed
					// load-more keeps the rows already shown.
					if (pageIndex == 0) {
						((BaseFragmentActivity)getActivity()).hideWaitGIF();
						failLayout.setVisibility(View.VISIBLE);
				    	showText.setText("");
				    	mData.clear();
				    	listAdapter.notifyDataSetChanged();
					} 
	        		mPullDownView.onLoadMoreComplete();
					mPullDownView.setMore(false);
	            	LogUtils.DebugLog("station搜索失败");
	        		((SearchActivity) getActivity()).haveAllsearch();
	            }
		    	// The flat list is rebuilt from mData on every message, failures included, and
		    	// handed to the adapter with mode 7.
		    	marrayDatas.clear();
			    for (int i = 0; i < mData.size(); i++) {
					ArrayList<GeneralBaseData> tmp = mData.get(i);
					for (int j = 0; j < tmp.size(); j++) {
						marrayDatas.add(tmp.get(j));
					}
				}
			    listAdapter.setGeneralBaseDataList(marrayDatas, 7);
			}

		};
		searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
		// The page's own wait dialog is turned off; search() shows the activity's wait GIF
		// instead.
		searchPage.setShowWaitDialogState(false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPullDownView.setMore(false);
        mPullDownView.setRefresh(false);
        // listAdapter is created only here, so the handler, which uses it, relies on this having
        // run before a response arrives.
        listAdapter = new CommonListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        // Any rows already held in mData are flattened into marrayDatas so the new adapter starts
        // with them.
        for (int i = 0; i < mData.size(); i++) {
			ArrayList<GeneralBaseData> tmp = mData.get(i);
			for (int j = 0; j < tmp.size(); j++) {
				marrayDatas.add(tmp.get(j));
			}
		}
        listAdapter.setGeneralBaseDataList(marrayDatas, 6);
        pageIndex = 0;
        // A first request is sent only when the arguments supplied a non-empty keyword.
        if(!TextUtils.isEmpty(kwd)){
        	uploadData =  CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
        	searchPage.refresh(uploadData);
        }
    }

	public void search(String searchCondition) {
		
		// These views exist only after onCreateView, so they are null-checked before use.
		if (failLayout != null) {
	    	failLayout.setVisibility(View.GONE);
		}
		if (showText != null) {
			showText.setText("");
		}
		
		if (getActivity() != null) {
			((BaseFragmentActivity)getActivity()).showWaitGIF();
		}
    	
		kwd = searchCondition;
		// Resetting to 0 makes the handler clear the old rows and treat the reply as a first page.
		pageIndex = 0;
		uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		// searchPage is built here on demand, with the current handler, when initUI has not yet
		// created it.
		if(searchPage == null) {
			searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
			searchPage.setShowWaitDialogState(false);
		}
			
    	searchPage.refresh(uploadData);
    }

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// pageIndex was already advanced by the last successful page, so this requests the next
		// offset.
		uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
    	searchPage.refresh(uploadData);
	}
	
	/**
	 * With getScreenOrientation() true, each result is its own row, otherwise two share a row; in
	 * both, only the first result of each page is also added to the activity's listDjData.
	 */
	private void addData() {
		if(SolteTroApplication.getScreenOrientation())
		{
			for (int i = 0; i < searchPage.mData.size(); i++) {
				ArrayList<GeneralBaseData> array = new ArrayList<GeneralBaseData>();
				array.add(searchPage.mData.get(i));
				mData.add(array);
				if (i < 1) {
					((SearchActivity) getActivity()).listDjData.add(searchPage.mData.get(i));
				}
			}
		}
		else
		{
			ArrayList<GeneralBaseData> array = null;
			for (int i = 0; i < searchPage.mData.size(); i++) {
				if (i == 0) {
					array = new ArrayList<GeneralBaseData>();
				}
				array.add(searchPage.mData.get(i));
				if (i < 1) {
					((SearchActivity) getActivity()).listDjData.add(searchPage.mData.get(i));
				}
				if (i % 2 == 1) {
					if (i != 0)
						mData.add(array);
					array = new ArrayList<GeneralBaseData>();
				}
				// For an odd count, the last result sits at an even index and has no partner, so
				// it gets a row of its own. Example: 3 results give rows [r0,r1] and [r2].
				if (i == searchPage.mData.size() - 1 && i % 2 == 0) {
					array = new ArrayList<GeneralBaseData>();
					array.add(searchPage.mData.get(i));
					mData.add(array);
				}
			}
		}
	}
    
	/**
     * 清空列表，包括内部保存的数据
     * */
    public void clearList() {
        // Nothing is touched once the activity is gone or finishing.
        if(getActivity() == null || getActivity().isFinishing())
        {
            return;
        }
    	// Both the rows and the flat list are emptied, and the adapter is given the empty list
    	// with mode 6.
    	if (null != mData && null != listAdapter) {
    		mData.clear();
	    	marrayDatas.clear();
    		for (int i = 0; i < mData.size(); i++) {
				ArrayList<GeneralBaseData> tmp = mData.get(i);
				for (int j = 0; j < tmp.size(); j++) {
					marrayDatas.add(tmp.get(j));
				}
			}
		    listAdapter.setGeneralBaseDataList(marrayDatas, 6);
    	}
    	
    	// The fail layout is hidden so an empty list does not show the no-result image.
    	if (failLayout != null)
    		failLayout.setVisibility(View.GONE);
    }
	
}
