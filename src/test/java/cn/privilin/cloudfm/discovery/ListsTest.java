/*
 * Follows cards into the list screens they open (a category's albums, a special, a tag
 * classification, the paged DJ list and the followed DJs) and checks the parameters each request
 * sends and which rows appear. Some tests reach a screen through the main screen's cards via
 * `secRecommend` or `categoryPage`. Others build the activity straight from an intent carrying a
 * hand-made `AlbumListData`. One test writes a changed copy of the catalog and serves it from a
 * second stub server, so the screen first sees a longer tag list than the usual server gives. Two
 * tests work on the adapter's rows directly, one of them passing a row view back for reuse.
 */
package cn.privilin.cloudfm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.AlbumListActivity;
import cn.privilin.cloudfm.ClassificationActivity;
import cn.privilin.cloudfm.DJListActivity;
import cn.privilin.cloudfm.MineAttentionActivity;
import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SecSpecialListActivity;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.soltetro.protocol.AlbumListData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.UserManager;
import stubserver.StubServer;

/** The lists a card opens: a category's albums, a special, the DJs (paged), the followed DJs. */
public class ListsTest extends DiscoveryTestBase {

	/**
	 * The request's `tid` must be the card's category, 101. The rows hold 夜读时光 but not 经典相声集, so
	 * the list is limited to that category.
	 */
	@Test
	public void aCategoryCardListsTheCategorysAlbums() throws Exception {
		ListView home = recommendTab(secRecommend(main()));
		waitText(home, "长篇连播");
		tap(home, "长篇连播");
		ListView list = (ListView) open(AlbumListActivity.class).findViewById(R.id.listview);
		waitText(list, "江湖旧事");
		assertEquals("101", server.lastCall("getAlbumList").params.get("tid"));
		assertTrue(texts(list).contains("夜读时光") && !texts(list).contains("经典相声集"));
		tap(list, "江湖旧事");
		assertEquals("1002", started(NewAlbumInfoActivity.class).getStringExtra("ID"));
	}

	/**
	 * No main screen is needed here: the data names category 103 with tag 流行. The only sign of the
	 * empty result is the toast 没有相应数据, and it comes after an asynchronous load, so the test waits
	 * for it.
	 */
	@Test
	public void anEmptyAlbumListSaysSo() throws Exception {
		AlbumListData d = new AlbumListData();
		d.id = "103";
		d.tag = "流行";
		Intent i = new Intent(app, AlbumListActivity.class).putExtra(AlbumListActivity.S_DATA, d);
		Robolectric.buildActivity(AlbumListActivity.class, i).setup();
		waitFor("the empty list's notice", new Callable<Boolean>() {
			public Boolean call() {
				return "没有相应数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * The data has a name and no tag. A tap on the title shows the `layout_classify` panel of tag
	 * rows. Choosing 都市 hides that panel and reloads the list with `tag` set to 都市, which swaps
	 * 江湖旧事 out for 夜读时光.
	 */
	@Test
	public void theTitleOfANamedAlbumListOpensItsTagRows() throws Exception {
		AlbumListData d = new AlbumListData();
		d.id = "101";
		d.name = "有声小说";
		Intent i = new Intent(app, AlbumListActivity.class).putExtra(AlbumListActivity.S_DATA, d);
		AlbumListActivity a = Robolectric.buildActivity(AlbumListActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		waitText(list, "江湖旧事");
		a.findViewById(R.id.sec_title_tv).performClick();
		final View tags = a.findViewById(R.id.layout_classify);
		waitFor("tag rows", new Callable<Boolean>() {
			public Boolean call() {
				return texts(tags).contains("都市");
			}
		});
		tap(tags, "都市");
		assertTrue(!tags.isShown());
		waitFor("the tag's albums", new Callable<Boolean>() {
			public Boolean call() {
				return texts(list).contains("夜读时光") && !texts(list).contains("江湖旧事");
			}
		});
		assertEquals("都市", server.lastCall("getAlbumList").params.get("tag"));
	}

	/**
	 * The `更多` card of the recommend tab opens special `sp1`. Its albums come before the 猜你喜欢
	 * header, and the recommended albums come after it.
	 */
	@Test
	public void aSpecialListsItsAlbumsThenWhatItRecommends() throws Exception {
		ListView home = recommendTab(secRecommend(main()));
		waitText(home, "更多");
		tap(home, "更多");
		ListView list = (ListView) open(SecSpecialListActivity.class).findViewById(R.id.mListView);
		waitText(list, "猜你喜欢");
		assertEquals("sp1", server.lastCall("getSpecialList").params.get("rid"));
		List<String> t = texts(list);
		assertTrue(t.toString(), t.indexOf("睡前故事") < t.indexOf("猜你喜欢") && t.indexOf("猜你喜欢") < t.indexOf("古典音乐之旅"));
		// again (after the title's double-tap guard of 500 ms): the cached copy shows first, then the server's
		runFor(600);
		tap(home, "更多");
		list = (ListView) open(SecSpecialListActivity.class).findViewById(R.id.mListView);
		// `indexOf` equal to `lastIndexOf` means the header appears at most once, so the server's
		// copy replaced the cached one instead of being added below it.
		runFor(1500);
		t = texts(list);
		assertEquals(t.toString(), t.indexOf("猜你喜欢"), t.lastIndexOf("猜你喜欢"));
		assertTrue(t.toString(), t.contains("古典音乐之旅"));
	}

	/**
	 * The card 小说标签 opens the classification screen on tag 武侠, the tab checked at first. A tap on
	 * the 都市 tab reloads the list with that tag.
	 */
	@Test
	public void aCategoryListedByTagSwitchesTagOnATabTap() throws Exception {
		ListView page = categoryPage(main());
		waitText(page, "小说标签");
		tap(page, "小说标签");
		ClassificationActivity a = open(ClassificationActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitText(list, "江湖旧事");
		assertTrue(!texts(list).contains("夜读时光"));
		final View root = a.getWindow().getDecorView();
		waitFor("tag tabs", new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains("都市");
			}
		});
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.layout_title_rg);
		assertEquals("武侠", ((RadioButton) tabs.findViewById(tabs.getCheckedRadioButtonId())).getText().toString());
		tap(root, "都市");
		waitText(list, "夜读时光");
		assertEquals("都市", server.lastCall("getAlbumList").params.get("tag"));
		assertTrue(!texts(list).contains("江湖旧事"));
	}

	@Test
	public void aTagListShorterThanTheCachedOneStillBuildsTheTabs() throws Exception {
		// on the last visit the category had two tags more, the chosen one last
		File data = new File(app.getCacheDir(), "catalog-before");
		data.mkdirs();
		// The replace adds 言情 and 民国 after 都市 where the tag array closes in the catalog file. The
		// file is then served by a second stub server on a free port, from a folder in the app's
		// cache directory.
		String catalog = new String(Files.readAllBytes(new File("stubs/server/data/catalog.json").toPath()), "UTF-8");
		Files.write(new File(data, "catalog.json").toPath(),
				catalog.replace("\"都市\"]}", "\"都市\", \"言情\", \"民国\"]}").getBytes("UTF-8"));
		StubServer before = StubServer.start(0, data);
		AppServerUtils.DebugServicesIP = before.getHostPort();
		AlbumListData d = new AlbumListData();
		d.id = "101";
		d.tag = "民国";
		d.with_category_title = true;
		Intent i = new Intent(app, ClassificationActivity.class).putExtra(ClassificationActivity.DATA, d);
		final View first = Robolectric.buildActivity(ClassificationActivity.class, i).setup().get().getWindow().getDecorView();
		waitFor("five tabs", new Callable<Boolean>() {
			public Boolean call() {
				return texts(first).contains("民国");
			}
		});
		// The first screen has shown all five tabs, including the chosen 民国, before that server
		// stops.
		before.stop();

		AppServerUtils.DebugServicesIP = server.getHostPort();
		// The same intent still names 民国, a tag missing from the usual server's list. Once that
		// list arrives the radio group must hold exactly its three tabs, and none for 民国.
		final RadioGroup tabs = (RadioGroup) Robolectric.buildActivity(ClassificationActivity.class, i).setup().get()
				.findViewById(R.id.layout_title_rg);
		waitFor("the server's three tabs", new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getChildCount() == 3;
			}
		});
		assertTrue(texts(tabs).contains("都市") && !texts(tabs).contains("民国"));
	}

	/**
	 * The data has no tag. `title_live` leaves zero rows, and `title_hot` must bring back the
	 * whole list, with 夜读时光 first.
	 */
	@Test
	public void theSortBarAfterLiveSortsTheWholeList() throws Exception {
		AlbumListData d = new AlbumListData();
		d.id = "101";
		d.with_category_title = true;
		Intent i = new Intent(app, ClassificationActivity.class).putExtra(ClassificationActivity.DATA, d);
		ClassificationActivity a = Robolectric.buildActivity(ClassificationActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitText(list, "江湖旧事");
		// no album of the list is on air now
		a.findViewById(R.id.title_live).performClick();
		assertEquals(0, list.getAdapter().getCount());
		a.findViewById(R.id.title_hot).performClick();
		assertEquals("夜读时光", texts(list).get(0));
		assertTrue(texts(list).contains("江湖旧事"));
	}

	@Test
	public void theDjListLoadsTheNextPageWhenDraggedToItsEnd() throws Exception {
		ListView page = categoryPage(main());
		waitText(page, "全部主播");
		tap(page, "全部主播");
		final ListView list = (ListView) open(DJListActivity.class).findViewById(R.id.listview);
		waitText(list, "陈晨");
		assertTrue(!texts(list).contains("赵海"));
		// The three events share one down time and make a 150-pixel upward drag over 100 ms.
		// Dragging to the end of the list asks for page 2, and its rows are added to the first
		// page's: 赵海 joins the list and 林夕 is there too.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 150, 0));
		waitText(list, "赵海");
		assertEquals("2", server.lastCall("getDjList").params.get("pno"));
		assertTrue(texts(list).contains("林夕"));
	}

	/**
	 * `chapterRow` asks the adapter again for each lookup, so the share button is taken from a
	 * newly made row. Its tap works only if the first row's `special_more` tap left the expanded
	 * state with the adapter.
	 */
	@Test
	public void aSpecialOfChaptersOpensTheShareSheetFromARow() throws Exception {
		ListView list = chapterSpecial();
		chapterRow(list, "莫扎特的午后").findViewById(R.id.special_more).performClick();
		chapterRow(list, "莫扎特的午后").findViewById(R.id.special_text_share).performClick();
		// The share sheet is the app's latest popup window, read from its shadow.
		PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		assertTrue(texts(sheet.getContentView()).contains("新浪微博"));
	}

	@Test
	public void aChapterRowTheListReusesExpandsAtItsNewPlace() throws Exception {
		ListView list = chapterSpecial();
		int first = -1, other = -1;
		// Each position's row is made fresh to find where the two chapters sit. A title that is
		// not found leaves its position at -1.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			List<String> t = texts(list.getAdapter().getView(p, null, list));
			first = t.contains("巴赫的早晨") ? p : first;
			other = t.contains("莫扎特的午后") ? p : other;
		}
		// the row made for the first chapter, handed back by the list for another one
		View row = list.getAdapter().getView(other, list.getAdapter().getView(first, null, list), list);
		row.findViewById(R.id.special_more).performClick();
		assertEquals(View.VISIBLE, chapterRow(list, "莫扎特的午后").findViewById(R.id.special_textlayout).getVisibility());
		assertEquals(View.GONE, chapterRow(list, "巴赫的早晨").findViewById(R.id.special_textlayout).getVisibility());
	}

	/** The special of chapters, opened from the Find page's category tab. */
	private ListView chapterSpecial() throws Exception {
		ListView page = categoryPage(main());
		waitText(page, "古典小品");
		tap(page, "古典小品");
		ListView list = (ListView) open(SecSpecialListActivity.class).findViewById(R.id.mListView);
		waitText(list, "莫扎特的午后");
		return list;
	}

	/**
	 * The first row whose texts hold the title. A missing title fails the test with the list's
	 * texts.
	 */
	private static View chapterRow(ListView list, String title) {
		for (View row : rows(list)) {
			if (texts(row).contains(title)) {
				return row;
			}
		}
		throw new AssertionError(title + " in " + texts(list));
	}

	@Test
	public void theFollowedDjsListComesFromTheServer() throws Exception {
		// The sign-in completes asynchronously, so the test waits for `isLogin` before going on.
		UserManager.getInstance().loginByYouTing(null, "13800000000", "123456");
		waitFor("sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().isLogin();
			}
		});
		// The follow of `d2` is added directly at the stub server with the same account, so the
		// followed list has an entry to show.
		server.call("friending", "rid=d2&rtp=dj&opt=add&usr=13800000000&usp=123456");
		SolteTroMainActivity main = main();
		main.findViewById(R.id.root_tab_4).performClick();
		main.findViewById(R.id.mine_focus).performClick();
		ListView list = (ListView) open(MineAttentionActivity.class).findViewById(R.id.cList);
		waitText(list, "王磊");
		assertTrue(server.lastCall("getFriends") != null);
	}
}
