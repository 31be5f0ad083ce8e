/*
 * Checks the DJ screen opened from a DjData item parsed from getDjDetails: the header's follow
 * label and fan count, private message and share, the three tabbed lists in a ViewPager owned by
 * DetailDjListFragment, and the older DJDetailsActivity reached from a GuestData. focus() joins
 * the follow label and count into one string so the follow state and number are compared in a
 * single equality, and waitFocus polls it until an asynchronous load sets it. Follow changes are
 * checked twice: on screen immediately after the click, then on the server through getFollows once
 * the friending request arrives. Tab-specific checks click a tab button first and read curList,
 * because the pager's children need not be in tab order.
 */
package cn.privilin.cloudfm.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.privilin.cloudfm.DJDetailsActivity;
import cn.privilin.cloudfm.DetailActivity;
import cn.privilin.cloudfm.DetailDjListFragment;
import cn.privilin.cloudfm.Dialog_shared;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SelcetLoginActivity;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GuestData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayManager;

/** DJ pages: the header (follow, private message, share), the DJ's lists, the older DJ screen. */
public class DjDetailTest extends DetailTestBase {

	/** A DJ item as a list of the stand-in server carries it. */
	private DjData dj(JSONObject json) {
		// parse fills the item from one DJ record of the server's reply.
		DjData d = new DjData();
		d.parse(json);
		return d;
	}

	private DetailActivity open(DjData item) throws Exception {
		// The item's own click starts the screen, as a tap in a list would.
		item.onClick(new View(app));
		return next(DetailActivity.class);
	}

	/**
	 * Concatenating with an empty string turns both CharSequences into one String, e.g. the follow
	 * label followed by the bracketed count 1280.
	 */
	private String focus(DetailActivity a) {
		return ((TextView) a.findViewById(R.id.tv_focus)).getText() + ""
				+ ((TextView) a.findViewById(R.id.tv_focus_count)).getText();
	}

	private void waitFocus(final DetailActivity a, final String shown) throws Exception {
		waitFor(shown, new Callable<Boolean>() {
			public Boolean call() {
				return focus(a).equals(shown);
			}
		});
	}

	@Test
	public void followThenReopenShowsNewStateAndCount() throws Exception {
		JSONObject listed = fromServer("getDjDetails", "djd=d1");
		DetailActivity a = open(dj(listed));
		// The listed record gives the unfollowed state with 1280 fans.
		waitFocus(a, "关注（1280）");
		// Signed out, a follow tap starts the login screen and leaves label and count untouched.
		a.findViewById(R.id.btn_focus).performClick();
		assertEquals(SelcetLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("关注（1280）", focus(a));
		signIn();
		a.findViewById(R.id.btn_focus).performClick();
		// Signed in, label and count change at once (1280 to 1281), before the server has
		// confirmed; the wait below then checks the server side.
		assertEquals("已关注（1281）", focus(a));
		waitFor("friending", new Callable<Boolean>() {
			public Boolean call() {
				return server.getFollows("13800000000").contains("d1");
			}
		});
		assertEquals("add", server.lastCall("friending").params.get("opt"));
		// Reopened from the same record fetched before following, yet it shows the followed state
		// and 1281, so the screen does not take these values from the stale item alone.
		a.finish();

		DetailActivity again = open(dj(listed));
		waitFocus(again, "已关注（1281）");
		again.findViewById(R.id.btn_focus).performClick();
		// Unfollowing drops the count back to 1280 at once; the server's follow list must then
		// become empty.
		assertEquals("关注（1280）", focus(again));
		waitFor("unfriending", new Callable<Boolean>() {
			public Boolean call() {
				return server.getFollows("13800000000").isEmpty();
			}
		});
	}

	/** The list of the DJ tab shown now. */
	private ListView curList(DetailActivity a) {
		return ((DetailDjListFragment) a.getSupportFragmentManager().findFragmentById(R.id.layout_bottom)).getCurList();
	}

	/** The ListViews of the DJ's three tabs (dynamics, chapters, albums, in any order). */
	private List<ListView> tabLists(DetailActivity a) {
		List<ListView> out = new ArrayList<ListView>();
		// Reads the pager's child pages in whatever order they are attached, which is why callers
		// only rely on the set of three lists.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			out.add((ListView) pager.getChildAt(i).findViewById(R.id.listView));
		}
		return out;
	}

	@Test
	public void tabsListDynamicsChaptersAlbumsAndChapterTapPlays() throws Exception {
		final DetailActivity a = open(dj(fromServer("getDjDetails", "djd=d1")));
		advance(600);
		waitShown("lists loaded", a.findViewById(R.id.wait_progress), false);
		// Done once every tab list has at least one row.
		waitFor("three lists", new Callable<Boolean>() {
			public Boolean call() {
				int filled = 0;
				for (ListView l : tabLists(a)) {
					filled += l.getAdapter().getCount() > 0 ? 1 : 0;
				}
				return filled == 3;
			}
		});
		// The third tab button selects pager item 2, as items count from zero.
		a.findViewById(R.id.tab_bt_3).performClick();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(rows(curList(a)).contains("夜读时光"));
		a.findViewById(R.id.tab_bt_1).performClick();
		assertTrue(rows(curList(a)).contains("上传节目"));
		a.findViewById(R.id.tab_bt_2).performClick();
		ListView chapters = curList(a);
		assertTrue(rows(chapters).contains("夜读第45期"));
		// Position 1 of the chapter list plays issue 44, the one below the newest.
		tapRow(chapters, 1);
		assertEquals("夜读第44期", PlayManager.getInstance().getCurPlayData().name);
	}

	/** d4 has 25 dynamics: a full first page, then a short last one. */
	@Test
	public void dynamicsMoreAppendsTheLastPage() throws Exception {
		DetailActivity a = open(dj(fromServer("getDjDetails", "djd=d4")));
		advance(600);
		final ListView dynamics = curList(a);
		waitFor("first page", new Callable<Boolean>() {
			public Boolean call() {
				return dynamics.getAdapter().getCount() > 0;
			}
		});
		// first is the full first page's row count; its last row is the more row, so tapping it
		// requests the next page.
		final int first = dynamics.getAdapter().getCount();
		tapRow(dynamics, first - 1);
		waitFor("second page", new Callable<Boolean>() {
			public Boolean call() {
				return dynamics.getAdapter().getCount() != first;
			}
		});
		List<String> rows = rows(dynamics);
		// Both the newest and oldest dynamics are present and the more row is gone, since the
		// short last page ended the list.
		assertTrue(rows.contains("相声 第25段") && rows.contains("相声 第1段") && !rows.contains("点击加载更多"));
	}

	@Test
	public void failedListsShowRetryImageAndTapRetries() throws Exception {
		// Redirected before opening, so all three tab loads fail.
		serverDown();
		final DetailActivity a = open(dj(fromServer("getDjDetails", "djd=d1")));
		advance(600);
		final List<View> retry = new ArrayList<View>();
		for (ListView l : tabLists(a)) {
			// Each tab page holds its own empty-state image beside its list.
			retry.add(((View) l.getParent()).findViewById(R.id.iv_nothing));
		}
		for (View v : retry) {
			waitShown("retry image", v, true);
			// The error drawable marks a failed load rather than an empty list.
			assertEquals(R.drawable.load_error, shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
		}
		serverUp();
		retry.get(0).performClick();
		for (View v : retry) {
			waitShown("list loaded", v, false);
		}
		// The dead port meant the server saw no earlier requests, so one count per action shows a
		// single tap reloaded all three lists exactly once.
		assertTrue(count("getDjDynamics") == 1 && count("getDJChaptersList") == 1 && count("getDjAlbumList") == 1);
	}

	@Test
	public void privateMessageAsksSignInThenOpensLetters() throws Exception {
		DetailActivity a = open(dj(fromServer("getDjDetails", "djd=d1")));
		a.findViewById(R.id.btn_private_msg).performClick();
		// Signed out, a dialog is shown and no screen is started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		signIn();
		a.findViewById(R.id.btn_private_msg).performClick();
		// This start is recorded on the DJ screen itself, so its shadow is read rather than the
		// application's.
		String page = shadowOf(a).getNextStartedActivity().getStringExtra(ActivityUtils.EXTRA_ACTION_PAGE);
		assertTrue(page, page.contains("pmdetail.html") && page.endsWith("djd=d1"));
	}

	@Test
	public void shareOpensShareChoices() throws Exception {
		DetailActivity a = open(dj(fromServer("getDjDetails", "djd=d1")));
		a.findViewById(R.id.layout_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_shared);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void olderDjScreenShowsDjAndAlbumsAndFollows() throws Exception {
		// Signed in first so the follow tap below acts without a login screen.
		signIn();
		// an item that names a DJ but is no DJ item (type 4) opens the older screen
		JSONObject json = fromServer("getDjDetails", "djd=d2");
		// Only id and name are set, which is all this screen needs to load the DJ.
		GuestData guest = new GuestData();
		guest.id = json.getString("id");
		guest.name = json.getString("name");
		ActivityUtils.startDjDetailsActivity(app, guest);
		final DJDetailsActivity a = next(DJDetailsActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor("albums", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("江湖旧事");
			}
		});
		TextView fans = (TextView) a.findViewById(R.id.followers_count);
		assertEquals("860", fans.getText().toString());
		assertTrue(texts(a).contains("王磊，擅长武侠评书。"));
		a.findViewById(R.id.follow_dj_layout).performClick();
		// The fan count rises from 860 to 861 at once; the server's follow list is checked after.
		assertEquals("861", fans.getText().toString());
		waitFor("friending", new Callable<Boolean>() {
			public Boolean call() {
				return server.getFollows("13800000000").contains("d2");
			}
		});
	}
}
