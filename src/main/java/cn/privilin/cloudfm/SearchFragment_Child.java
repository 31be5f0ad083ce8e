package cn.privilin.cloudfm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soltetro.protocol.HotSearchWordsPage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.privilin.cloudfm.bean.SearchListItemData;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.util.ArrayList;

/**
 * Search start page as a list fragment (Search_ListView_Adapter_History rows): the hot words
 * (three a row, eight in landscape), a title row that clears the history, then the history,
 * newest first (one a row, three in landscape), kept in searchHistory.dat like SearchEditActivity.
 * The adapter puts a tapped word in the history, opens SearchActivity and closes the host (finish).
 */
public class SearchFragment_Child extends BaseFragment {
	private static final int MAX_HISTORY = 10;

	private View mRootView;
	private ListView listView;
	private Search_ListView_Adapter_History adapter;
	private final ArrayList<SearchListItemData> listData = new ArrayList<SearchListItemData>();
	private ArrayList<String> searchHistory = new ArrayList<String>();
	private HotSearchWordsPage hotSearchWordsPage;
	private String savePath = "";

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HotSearchWordsPage.MSG_WHAT_OK
					|| msg.what == HotSearchWordsPage.MSG_WHAT_DATA_NOT_CHANGE) {
				buildList();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.search_center_child_4, container, false);
			listView = (ListView) mRootView.findViewById(R.id.listView);
			CommUtils.initListView(listView);
			adapter = new Search_ListView_Adapter_History(getActivity(), listData, this);
			listView.setAdapter(adapter);
			loadHistory();
			Activity a = getActivity();
			hotSearchWordsPage = new HotSearchWordsPage(null, null, handler,
					a instanceof BaseFragmentActivity ? (BaseFragmentActivity) a : null);
			hotSearchWordsPage.setShowWaitDialogState(false);
			buildList();
			hotSearchWordsPage.refresh("");
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void loadHistory() {
		savePath = FileUtils.getAppBasePath() + "searchHistory.dat";
		Object obj = ObjectUtils.loadObjectData(savePath);
		if (obj instanceof ArrayList) {
			searchHistory = (ArrayList<String>) obj;
		}
	}

	/** Rebuilds the rows from the hot words and the history. */
	private void buildList() {
		listData.clear();
		boolean portrait = SolteTroApplication.getScreenOrientation();
		ArrayList<String> hot = hotSearchWordsPage == null ? null : hotSearchWordsPage.searchWords;
		if (hot != null) {
			int perRow = portrait ? 3 : 8;
			for (int i = 0; i < hot.size(); i += perRow) {
				SearchListItemData row = new SearchListItemData();
				row.type = SearchListItemData.HotSeach;
				setTitles(row, hot, i, perRow);
				listData.add(row);
			}
		}
		if (searchHistory.size() > 0) {
			SearchListItemData title = new SearchListItemData();
			title.type = SearchListItemData.Title;
			title.title1 = listView.getContext().getString(R.string.search_history_clear);
			listData.add(title);
			int perRow = portrait ? 1 : 3;
			for (int i = 0; i < searchHistory.size(); i += perRow) {
				SearchListItemData row = new SearchListItemData();
				row.type = SearchListItemData.History;
				setTitles(row, searchHistory, i, perRow);
				listData.add(row);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Puts words from..from+count-1 (those there are) into title1..; the rest stay "". */
	private static void setTitles(SearchListItemData row, ArrayList<String> words, int from, int count) {
		String[] t = new String[8];
		for (int k = 0; k < 8; k++) {
			t[k] = (k < count && from + k < words.size() && words.get(from + k) != null)
					? words.get(from + k) : "";
		}
		row.title1 = t[0];
		row.title2 = t[1];
		row.title3 = t[2];
		row.title4 = t[3];
		row.title5 = t[4];
		row.title6 = t[5];
		row.title7 = t[6];
		row.title8 = t[7];
	}

	/** Empties the history (and its file). */
	public void clearHistory() {
		searchHistory.clear();
		ObjectUtils.saveObjectData(searchHistory, savePath);
		buildList();
	}

	/** Puts the word first in the history (once), keeping at most ten. */
	public void addHistory(String word) {
		if (word == null || word.length() == 0) {
			return;
		}
		searchHistory.remove(word);
		searchHistory.add(0, word);
		while (searchHistory.size() > MAX_HISTORY) {
			searchHistory.remove(searchHistory.size() - 1);
		}
		ObjectUtils.saveObjectData(searchHistory, savePath);
		buildList();
	}

	/** Closes the screen that hosts this fragment. */
	public void finish() {
		Activity a = getActivity();
		if (a != null) {
			a.finish();
		}
	}
}
