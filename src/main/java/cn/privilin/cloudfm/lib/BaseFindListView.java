package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.utils.PreferenceKeeper;

import java.util.ArrayList;

/**
 * Base of the discovery lists (recommend, live, category, specials). Adds to BaseListView the
 * forwarding of wait/fail to the page, row helpers, the cleared flag, an optional auto-sliding
 * header pager, and ordering of titled sections by the user's interests.
 *
 * The page shows its wait view until the list has rows: whenever the adapter's data changes and
 * it holds rows, the wait and fail views are hidden.
 */
public class BaseFindListView extends BaseListView {

	/** Set by clearData; handlers drop replies that come after it. */
	protected boolean isClear = false;

	/** Header pager of lists that have one; paused and resumed with the list. */
	protected CustomViewpager mViewPager;

	private ListAdapter mObservedAdapter;

	private DataSetObserver mRowsObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			ListAdapter a = mObservedAdapter;
			if (a != null && a.getCount() > 0) {
				hideWait();
				hideFail();
			}
		}
	};

	public BaseFindListView(Context context) {
		super(context);
	}

	public BaseFindListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseFindListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mObservedAdapter != null) {
			mObservedAdapter.unregisterDataSetObserver(mRowsObserver);
			mObservedAdapter = null;
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			mObservedAdapter = adapter;
			adapter.registerDataSetObserver(mRowsObserver);
			mRowsObserver.onChanged();
		}
	}

	public void showWait() {
		if (mShowWaitOrFail != null) {
			mShowWaitOrFail.showWait();
		}
	}

	public void hideWait() {
		if (mShowWaitOrFail != null) {
			mShowWaitOrFail.hideWait();
		}
	}

	public void showFail() {
		if (mShowWaitOrFail != null) {
			mShowWaitOrFail.showFail();
		}
	}

	public void hideFail() {
		if (mShowWaitOrFail != null) {
			mShowWaitOrFail.hideFail();
		}
	}

	/** Appends a blank separator row. */
	public void AddSpaceData(ArrayList<RecomBaseData> list) {
		AddSpaceData(list, false);
	}

	/** Appends a blank separator row; the first one of a list has no line on top. */
	public void AddSpaceData(ArrayList<RecomBaseData> list, boolean first) {
		RecomSpaceData rsd = new RecomSpaceData();
		if (first) {
			rsd.lineTop = false;
		}
		list.add(rsd);
	}

	public void AddData2List(ArrayList<RecomBaseData> list, RecomBaseData data) {
		if (data != null) {
			list.add(data);
		}
	}

	@Override
	public void clearData() {
		isClear = true;
		if (mViewPager != null) {
			mViewPager.onPause();
		}
	}

	@Override
	public void onPause() {
		if (mViewPager != null) {
			mViewPager.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mViewPager != null) {
			mViewPager.onResume();
		}
	}

	public void onDestroy() {
	}

	/**
	 * Orders the titled sections of a recommend list by the user's interests (PreferenceKeeper).
	 * A section is a RecomTitleData row with the rows up to the next title; it belongs to the
	 * interest whose id equals the title's spec_id. Sections of chosen interests (entries of type
	 * TypeCollectRadio) come first, in the user's order; the other sections follow in the order
	 * they came in, and rows before the first title stay on top. With no chosen interest the list
	 * comes back as it is.
	 */
	protected ArrayList<RecomBaseData> sortByPreference(ArrayList<RecomBaseData> list) {
		ArrayList<PreferenceKeeper.PreferenceData> prefs = PreferenceKeeper.getInstance().getData();
		if (list == null || prefs == null || prefs.size() == 0) {
			return list;
		}
		ArrayList<RecomBaseData> head = new ArrayList<RecomBaseData>();
		ArrayList<ArrayList<RecomBaseData>> sections = new ArrayList<ArrayList<RecomBaseData>>();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<RecomBaseData> cur = head;
		for (RecomBaseData d : list) {
			if (d instanceof RecomTitleData) {
				cur = new ArrayList<RecomBaseData>();
				sections.add(cur);
				ids.add(((RecomTitleData) d).spec_id);
			}
			cur.add(d);
		}
		if (sections.size() == 0) {
			return list;
		}

		ArrayList<RecomBaseData> result = new ArrayList<RecomBaseData>(head);
		boolean[] used = new boolean[sections.size()];
		for (PreferenceKeeper.PreferenceData p : prefs) {
			if (p.type != PreferenceKeeper.PreferenceData.TypeCollectRadio || TextUtils.isEmpty(p.id)) {
				continue;
			}
			for (int i = 0; i < sections.size(); i++) {
				if (!used[i] && p.id.equals(ids.get(i))) {
					used[i] = true;
					result.addAll(sections.get(i));
				}
			}
		}
		for (int i = 0; i < sections.size(); i++) {
			if (!used[i]) {
				result.addAll(sections.get(i));
			}
		}
		return result;
	}
}
