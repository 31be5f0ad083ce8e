/*
 * Shows the radio-station results of a keyword search in a pull-down list and feeds a summary into
 * the host search activity. Requests go out through a SearchPage built with this fragment's
 * Handler. They start from onActivityCreated for the keyword in the arguments, from search() for a
 * new keyword, or from onLoadMore for the next page, and each reply comes back as a Message. The
 * handler replaces or appends to mData, advances pageIndex, shows or hides the no-result view and
 * rebinds the adapter. pageIndex is both the request offset and the flag that tells a first page
 * (zero) from a later one.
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

/**
 * 电台
 */
public class SearchStationFragment extends BaseFragment implements PullDownListView.OnRefreshListioner {

    private View mRootView;
    private PullDownListView mPullDownView;
    private ListView listView;
    private CommonListAdapter listAdapter;
    /**
     * Search keyword. While it is empty, onActivityCreated sends no request; the "kwd" argument
     * and search() replace it.
     */
    private String kwd = "";
    /**
     * Offset sent with the next request. It is zero only until the first reply of a search, which
     * is how the handler tells a fresh result set from an appended page.
     */
    private int pageIndex = 0; // 列表页下标
    private LinearLayout failLayout;
    private TextView showText;// 搜索无结果

    private SearchPage searchPage;

    private Handler handler;
    private final String searchtype;
    /**
     * Backing list handed to the adapter on every rebind; a first page clears it and later pages
     * append to it.
     */
    private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();

    public SearchStationFragment() {
        searchtype = "radio";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across calls so the list survives a view rebuild; initUI runs
        // only on the first inflation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.search_fragment_layout_4_2, container, false);
            initUI(mRootView);
        }
        if (mRootView != null) {
            // A view can have only one parent, so a reused root still attached to an earlier
            // container is detached before it is returned.
            if (mRootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mRootView.getParent();
                if (parent != null) {
                    parent.removeView(mRootView);
                }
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

        ImageView failImage = (ImageView) view.findViewById(R.id.failImage);
        CommUtils.setCacheImageResource(failImage, R.drawable.icon_ser_no);

        Bundle bundle = getArguments();//得到Bundle
        if (null != bundle) {
            kwd = bundle.getString("kwd");
        }

        // Created on the thread running initUI, which is the main thread for a fragment callback,
        // so replies passed through SearchPage reach the views on that thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Replies that arrive after the activity is gone or finishing are dropped, because
                // every branch touches views and casts getActivity().
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Code 300 takes the success branch; every other code takes the failure
                    // branch.
                    if (msg.what == 300) {
                        LogUtils.DebugLog("station搜索成功");
                        if (searchPage.hasMore()) {
                            mPullDownView.setMore(true);
                            mPullDownView.setHasMore(true);
                        } else {
                            mPullDownView.setMore(false);
                            mPullDownView.setHasMore(false);
                        }
                        // A non-zero offset means this reply answers onLoadMore, so results are
                        // appended instead of replacing the list.
                        if (pageIndex != 0) {// load more
                            mPullDownView.onLoadMoreComplete();
                            for (int i = 0; i < searchPage.mData.size(); i++) {
                                searchPage.mData.get(i).whereComeFrom = "SS";
                                mData.add(searchPage.mData.get(i));
                            }
                            pageIndex += CommUtils.IntegerObject("10");
                        } else {// refresh 刷新
                            mData.clear();
                            // For the host SearchActivity's summary this adds a header of type 19
                            // whose resultCount is the size of this page only, and the loop below
                            // then adds just the first station. For example, a page of 7 stations
                            // adds a header with count 7 plus station 0.
                            if (searchPage.mData.size() >= 1) {
                                SearchAllHeaderData tempdata = new SearchAllHeaderData();
                                tempdata.show_type = 0;
                                tempdata.type = 19;
                                tempdata.name = "电台";
                                tempdata.resultCount = searchPage.mData.size();
                                ((SearchActivity) getActivity()).listStaData.add(tempdata);
                            }
                            for (int i = 0; i < searchPage.mData.size(); i++) {
                                searchPage.mData.get(i).whereComeFrom = "SS";
                                mData.add(searchPage.mData.get(i));
                                if (i < 1)
                                    ((SearchActivity) getActivity()).listStaData.add(searchPage.mData.get(i));
                            }
                            if (searchPage.mData.size() > 1) {
                                SearchAllHeaderData tempdata = new SearchAllHeaderData();
                                tempdata.show_type = 0;
                                tempdata.type = 25;
                                tempdata.name = "电台";
                            }
                            // An empty first page shows the no-result view, but the offset still
                            // advances and the host is still notified below.
                            if (searchPage.mData.size() == 0) {
                                ((BaseFragmentActivity) getActivity()).hideWaitGIF();
                                failLayout.setVisibility(View.VISIBLE);
                                showText.setText("");
                            }

                            // Advancing the offset makes the next onLoadMore ask for the following
                            // page; the host, which must be a SearchActivity, is then told the
                            // search finished.
                            pageIndex += CommUtils.IntegerObject("10");
                            ((SearchActivity) getActivity()).haveAllsearch();
                        }
                    } else {
                        // A failure on the first page clears earlier results and shows the
                        // no-result view; a failure while loading more keeps what is already
                        // listed.
                        if (pageIndex == 0) {
                            ((BaseFragmentActivity) getActivity()).hideWaitGIF();
                            failLayout.setVisibility(View.VISIBLE);
                            showText.setText("");
                            mData.clear();
                        }
                        // In both cases load-more is ended and switched off until a new search.
                        mPullDownView.onLoadMoreComplete();
                        mPullDownView.setMore(false);

                        LogUtils.DebugLog("station搜索失败");
                        ((SearchActivity) getActivity()).haveAllsearch();
                    }
                    LogUtils.x("SearchStationFragment pageIndex " + pageIndex);
                    listAdapter.setGeneralBaseDataList(mData, 6);
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullDownView.setMore(false);
        mPullDownView.setRefresh(false);

        // This SearchPage needs the handler from initUI, which onCreateView ran earlier. Its
        // replies use listAdapter, which is bound below before any request is sent.
        searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
        searchPage.setShowWaitDialogState(false);

        listAdapter = new CommonListAdapter(getActivity());
        listView.setAdapter(listAdapter);

        listAdapter.setGeneralBaseDataList(mData, 6);

        // The offset is reset before the request so that the first reply takes the refresh branch.
        pageIndex = 0;
        if (!TextUtils.isEmpty(kwd)) {
            ((BaseFragmentActivity) getActivity()).showWaitGIF();
            UploadSearchData uploadData = CommUtils.setUploadSearchData("radio", kwd, pageIndex);
            searchPage.refresh(uploadData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a fresh search: the offset goes back to zero so the reply replaces the list. The null
     * checks cover a call made before the view exists, and the SearchPage is created here if
     * onActivityCreated has not run yet.
     */
    public void search(String searchCondition) {
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }
        if (showText != null) {
            showText.setText("");
        }

        kwd = searchCondition;
        pageIndex = 0;
        UploadSearchData uploadData = CommUtils.setUploadSearchData("radio", kwd, pageIndex);
        if (searchPage == null) {
            searchPage = new SearchPage(handler, (BaseFragmentActivity) getActivity());
            searchPage.setShowWaitDialogState(false);
        }
        searchPage.refresh(uploadData);
    }

    @Override
    public void onRefresh() {
        // 全部页下拉刷新不做处理
    }

    @Override
    public void onLoadMore() {
        // Reuses the current keyword with the offset left by the last successful reply, so the
        // reply goes to the append branch.
        UploadSearchData uploadData = CommUtils.setUploadSearchData("radio", kwd, pageIndex);
        searchPage.refresh(uploadData);
    }

    /**
     * Empties the list and hides the no-result view, but only while the activity is alive and the
     * adapter exists.
     */
    public void clearList() {
        if (getActivity() != null && !getActivity().isFinishing()) {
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
