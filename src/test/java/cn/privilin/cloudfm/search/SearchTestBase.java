package cn.privilin.cloudfm.search;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SearchActivity;
import cn.privilin.cloudfm.SearchEditActivity;
import cn.privilin.cloudfm.StartTestBase;
import cn.privilin.cloudfm.lib.PullDownListView;
import stubserver.StubServer;

/**
 * Helpers of the search tests: the results screen for a word typed on the start page, a tab's
 * list and its rows' texts as the adapter makes them, and a tap on a row as the list passes it.
 */
abstract class SearchTestBase extends StartTestBase {

	/** Types the word on the start page, presses search and waits for the five searches' replies. */
	protected SearchActivity search(String word) throws Exception {
		SearchEditActivity edit = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.et_search)).setText(word);
		edit.findViewById(R.id.btn_search).performClick();
		SearchActivity s = follow(SearchActivity.class);
		awaitResults(s, word);
		return s;
	}

	/** Waits until the five kinds were searched for the word and the All tab shows their merge. */
	protected void awaitResults(final SearchActivity s, final String word) throws Exception {
		waitFor("the replies for " + word, new Callable<Boolean>() {
			public Boolean call() {
				// the merge reaches the All tab by a message posted 1 ms later
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
				ListView all = list(s, 0);
				return searches(word).size() >= 5 && (all.getCount() > all.getHeaderViewsCount() + all.getFooterViewsCount()
						|| s.findViewById(R.id.wait_progress).getVisibility() != View.VISIBLE);
			}
		});
		runFor(100);
	}

	/** The superSearch calls the server got for the word, oldest first. */
	protected List<StubServer.Call> searches(String word) {
		List<StubServer.Call> out = new ArrayList<StubServer.Call>();
		for (StubServer.Call c : server.getCalls()) {
			if ("superSearch".equals(c.action) && word.equals(c.params.get("kwd"))) {
				out.add(c);
			}
		}
		return out;
	}

	protected static ViewPager pager(SearchActivity s) {
		return (ViewPager) s.findViewById(R.id.mpager);
	}

	/** Page i's view: 0 all, 1 stations, 2 albums, 3 chapters, 4 DJs, 5 communities. */
	protected static View page(SearchActivity s, int i) {
		return ((FragmentStatePagerAdapter) pager(s).getAdapter()).getItem(i).getView();
	}

	protected static ListView list(SearchActivity s, int i) {
		View page = page(s, i);
		return i == 0 ? (ListView) page.findViewById(R.id.listView) : find(page, PullDownListView.class).mListView;
	}

	/** The texts of each item row of the list (headers and footers left out). */
	protected static List<List<String>> rows(ListView lv) {
		List<List<String>> out = new ArrayList<List<String>>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItemViewType(i) >= 0) {
				out.add(texts(a.getView(i, null, lv)));
			}
		}
		return out;
	}

	/** The first text of each item row. */
	protected static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (List<String> r : rows(lv)) {
			out.add(r.isEmpty() ? "" : r.get(0));
		}
		return out;
	}

	/** Drops the empty rows' entries (spaces between groups). */
	protected static List<String> shown(List<String> titles) {
		List<String> out = new ArrayList<String>();
		for (String t : titles) {
			if (t.length() > 0) {
				out.add(t);
			}
		}
		return out;
	}

	/** The list's load-more footer (the last row). */
	protected static View footer(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a.getView(a.getCount() - 1, null, lv);
	}

	/** The shown TextView under root with that text. */
	protected static TextView chip(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = chip(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * A tap on item row i of the laid-out list as Android passes it on: a row that handles its own
	 * clicks takes it, otherwise the list reports the item click.
	 */
	protected void tap(final ListView lv, int i) throws Exception {
		final int pos = i + lv.getHeaderViewsCount();
		waitFor("row " + pos + " laid out", new Callable<Boolean>() {
			public Boolean call() {
				// a late merge lays the list out at the next frame, which needs the clock to move
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
				return lv.getChildAt(pos - lv.getFirstVisiblePosition()) != null;
			}
		});
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		if (!row.performClick()) {
			lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		}
		deliverServices();
	}
}
