/*
 * Shows the combined "all" search results in one list whose contents come from
 * SearchActivity.listAllData rather than from this fragment's own request. A search is sent
 * through SearchPage with type "all". When the handler receives message 10011, it rebinds the
 * adapter to the activity's list, or shows the empty-result layout if that list is empty. Tapping
 * a category header in the adapter calls onSearchMoreClick, which asks SearchActivity to switch to
 * that category. The fragment registers with PlayManager for playback callbacks and unregisters in
 * onDestroy.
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
import cn.soltetro.protocol.InterfaceSearchAll;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;
import cn.privilin.cloudfm.lib.PullDownListView;

import java.util.ArrayList;

public class SearchALLFragment extends BaseFragment implements PullDownListView.OnRefreshListioner, PlayManager.IPlayInfoChangeCallback , InterfaceSearchAll {

    private View mRootView;
    private ListView listView;
    private TextView showText;
    private LinearLayout failLayout;
    
    /**
     * Filled from the "kwd" argument; if it stays empty, no request is sent until search is
     * called.
     */
    private String kwd = "";
    /**
     * Reset to 0 for each new search and passed unchanged by onLoadMore.
     */
    private int pageIndex = 0;
    private CommonListAdapter adapter;
    private SearchPage searchPage;
    private final String searchtype = "all";
    private ArrayList<GeneralBaseData> mDatasta = new ArrayList<GeneralBaseData>();
    
    public Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            // Responses can arrive after the fragment is detached or the activity is closing;
            // getActivity would then be null or its views gone, so those messages are dropped.
            if ((getActivity() != null) && !getActivity().isFinishing()) {
	        	if (msg.what == 10011) {
	        		mDatasta.clear();
	        		failLayout.setVisibility(View.GONE);
					// Results are read from the activity's shared list, not from the SearchPage
					// response, so that list has to be filled before this message is handled; if
					// it is still empty, the failure layout is shown instead.
					if(((SearchActivity)getActivity()).listAllData .size() <= 0 ){
						((BaseFragmentActivity) getActivity()).hideWaitGIF();
						failLayout.setVisibility(View.VISIBLE);
						showText.setText("");
					} else {
						if (adapter != null  ) {
							adapter.setSearchGeneralBaseDataList(((SearchActivity) getActivity()).listAllData);
							adapter.notifyDataSetChanged();
						}
					}
		        }
            }
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls; it is detached from its old
		// parent because Android throws if a view that still has a parent is added to a new one.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.search_fragment_layout_all, container, false);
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
		 listView = (ListView) view.findViewById(R.id.listView);
		 CommUtils.initListView(listView);
		    ImageView failImage = ((ImageView) view.findViewById(R.id.failImage));
		    CommUtils.setCacheImageResource(failImage,R.drawable.icon_ser_no);
	        // The adapter is given the activity's own list object, so later rebinding plus
	        // notifyDataSetChanged is enough to show new contents.
	        adapter = new CommonListAdapter(getActivity());
	        adapter.setSearchMoreOnClick(this);
	        adapter.setSearchGeneralBaseDataList(((SearchActivity)getActivity()).listAllData);
	        listView.setAdapter(adapter);
	        // Paired with the removal in onDestroy so PlayManager does not keep calling a
	        // destroyed fragment.
	        PlayManager.getInstance().addPlayInfoChangeCallback(this);
	        showText = (TextView) view.findViewById(R.id.showText);
	        failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
	        
	        Bundle bundle = getArguments();
			if (bundle != null) {
				kwd = bundle.getString("kwd");
			}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// SearchPage needs the activity, so it is built here; search and onLoadMore use it and
		// therefore only work after this point.
		searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
		// The library wait dialog is turned off because this fragment shows the activity's wait
		// GIF itself.
		searchPage.setShowWaitDialogState(false);
		pageIndex = 0;
		if (!TextUtils.isEmpty(kwd)) {
			failLayout.setVisibility(View.GONE);
			((BaseFragmentActivity) getActivity()).showWaitGIF();
			UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
			searchPage.refresh(uploadData);
		}
	}
	
	@Override
	public void onDestroy() {
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
		super.onDestroy();
	}
	public void search(String searchCondition) {
		failLayout.setVisibility(View.GONE);
		showText.setText("");
		((BaseFragmentActivity) getActivity()).showWaitGIF();
	
		kwd = searchCondition;
		pageIndex = 0;
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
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
		// Clearing the activity's list empties it for every other reader of listAllData too.
		if ((getActivity() != null) && !getActivity().isFinishing()) {
			if(((SearchActivity)getActivity()).listAllData != null && adapter != null) {
				((SearchActivity)getActivity()).listAllData.clear();
				adapter.setGeneralBaseDataList(((SearchActivity)getActivity()).listAllData, 6);
			}
			if (failLayout != null) {
				failLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void playInfoChanged() {
		if (adapter != null) {
		}
	}

	@Override
	public void playIndexChanged() {
		if (adapter != null) {
		}
	}
	
	@Override
	public void onSearchMoreClick(View v, String name) {
		String temp = name;
		// The header label 主持人 is passed on as "DJ"; every other label is passed through
		// unchanged.
		if (temp.equals("主持人")) {
			String newNameString = "DJ";
			((SearchActivity) v.getContext()).whichHeaderPress(newNameString);
		} else {
			((SearchActivity) v.getContext()).whichHeaderPress(temp);
		}
	}
}
