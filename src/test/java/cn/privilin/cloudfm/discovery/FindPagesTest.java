/*
 * Drives the main screen's Find pages and its category tab through Robolectric against the stub
 * server that the base class reaches through `server`. Each test builds a fresh main screen, waits
 * for a known text to show, taps a card by its visible text, then checks the request parameters,
 * the order of the texts, the intent the tap started or the player's current item. The base class
 * drops the player, preference and user singletons before each test, so no test sees state left by
 * another. One test points the app's server address at a closed port to make loading fail, then
 * back at the stub server.
 */
package cn.privilin.cloudfm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import cn.privilin.cloudfm.AlbumListActivity;
import cn.privilin.cloudfm.BasePullDownFrameLayout;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.privilin.cloudfm.DetailActivity;
import cn.privilin.cloudfm.FindLiveLayout;
import cn.privilin.cloudfm.FindRecommLayout;
import cn.privilin.cloudfm.FindStarDjLayout;
import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.RadioDetailActivity;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.SolteTro_Action;
import cn.privilin.cloudfm.lib.CategoryGridView;
import cn.soltetro.protocol.AlbumListData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;

/** The main screen's Find pages (recommend feed, live, categories) and its Category tab. */
public class FindPagesTest extends DiscoveryTestBase {

	/**
	 * The feed page is the one found without tapping any tab first. `find` only returns shown
	 * views, so this must be called while the feed is the visible Find page, or it gets null.
	 */
	private ListView feed(SolteTroMainActivity main) {
		return find(main.getWindow().getDecorView(), FindRecommLayout.class).mListView;
	}

	/**
	 * A tap on the footer row 正在加载更多 asks for the next page, so `pno` goes from 1 to 2. After the
	 * second tap the footer reads 没有更多了. The last check proves each load is appended after the
	 * earlier ones, not put in front of them or in their place.
	 */
	@Test
	public void recommendFeedShowsTheServersCardsAndLoadsMoreOnFooterTap() throws Exception {
		ListView list = feed(main());
		waitText(list, "夜读时光");
		assertEquals("1", server.lastCall("getRecommendFlow").params.get("pno"));
		tap(list, "正在加载更多");
		waitText(list, "都市新闻台");
		assertEquals("2", server.lastCall("getRecommendFlow").params.get("pno"));
		tap(list, "正在加载更多");
		waitText(list, "没有更多了");
		List<String> t = texts(list);
		assertTrue(t.toString(), t.indexOf("夜读时光") < t.indexOf("都市新闻台") && t.indexOf("都市新闻台") < t.indexOf("夜读主播"));
	}

	/**
	 * All pages are loaded first because the cards tapped below are spread over them, and `tap`
	 * only sees rows the adapter has. Each start is checked right after its tap: `started` takes
	 * the next started intent, so a start left unchecked would be read by the following check.
	 */
	@Test
	public void eachFeedCardOpensWhatItsActionNames() throws Exception {
		ListView list = feed(main());
		waitText(list, "夜读时光");
		tap(list, "正在加载更多");
		waitText(list, "都市新闻台");
		tap(list, "正在加载更多");
		waitText(list, "夜读主播");

		tap(list, "夜读时光"); // album_details
		assertEquals("1001", started(NewAlbumInfoActivity.class).getStringExtra("ID"));
		tap(list, "都市新闻台"); // radio_play
		// This card starts no screen. Its effect shows as the player's current item instead.
		playing("2");
		tap(list, "城市之声：听众连线"); // a live room on air
		assertEquals("1001001", ((GetChatRoomConData) started(ChatStudioActivity.class).getSerializableExtra("config")).group_id);
		tap(list, "夜读主播"); // dj_details
		assertEquals("d1", ((DjData) started(DetailActivity.class).getSerializableExtra(DetailActivity.DATA)).id);
		// `tap` stops at the first row that holds this text and can take the tap, so it hits the
		// first radio card without a programme.
		tap(list, "暂无节目信息"); // radio_details (a radio card with no programme): the station's albums
		assertEquals("1", ((RadioData) started(RadioDetailActivity.class).getSerializableExtra(RadioDetailActivity.DATA)).id);
	}

	/**
	 * The text 36人正在互动 is waited for as a sign that the rooms have loaded. The order check puts
	 * the room on air before the one not yet begun.
	 */
	@Test
	public void liveTabListsTheRoomsOnAirFirstAndEntersThem() throws Exception {
		SolteTroMainActivity main = main();
		main.findViewById(R.id.tab_bt_2).performClick();
		ListView list = find(main.getWindow().getDecorView(), FindLiveLayout.class).mListView;
		waitText(list, "36人正在互动");
		List<String> t = texts(list);
		assertTrue(t.toString(), t.indexOf("今日话题：城市之声：听众连线") < t.indexOf("新闻直播间：今日热点"));

		tap(list, "今日话题：城市之声：听众连线");
		assertEquals("1001001", ((GetChatRoomConData) started(ChatStudioActivity.class).getSerializableExtra("config")).group_id);
		// a room not begun yet: its card plays the radio it is on
		tap(list, "新闻直播间：今日热点");
		playing("2");
		tap(list, "江湖茶馆：夜话武侠");
		playing("3");
	}

	/**
	 * Each tap is checked at once, so every started intent is read in the order it was made.
	 */
	@Test
	public void eachCategoryPageCardOpensWhatItsActionNames() throws Exception {
		ListView page = categoryPage(main());
		waitText(page, "专辑推荐");
		tap(page, "巴赫的早晨"); // chapter_play
		playing("1005001");
		tap(page, "收听有礼"); // in_link
		assertTrue(started(SolteTro_Action.class).getStringExtra(ActivityUtils.EXTRA_ACTION_PAGE).endsWith("/web/event.html"));
		// `started` is not used here because it compares the intent's component class, and the
		// browser intent is only an action with data.
		tap(page, "官方网站"); // out_link: the phone's browser
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/web/site.html"));
		tap(page, "传统曲艺"); // album_category
		assertEquals("102", ((AlbumListData) started(AlbumListActivity.class).getSerializableExtra(AlbumListActivity.S_DATA)).id);
	}

	/**
	 * The order button's label changes as soon as it is clicked, so the check after `performClick`
	 * needs no waiting, unlike the first load of the label.
	 */
	@Test
	public void aRoomNotBegunIsBookedOnItsAlbumsPage() throws Exception {
		ListView page = categoryPage(main());
		waitText(page, "江湖旧事");
		tap(page, "江湖旧事");
		final TextView order = (TextView) open(NewAlbumInfoActivity.class).findViewById(R.id.btn_order);
		waitFor("预约", new Callable<Boolean>() {
			public Boolean call() {
				return order.isShown() && "预约".equals(order.getText().toString());
			}
		});
		order.performClick();
		assertEquals("已约", order.getText().toString());
	}

	/**
	 * `categoryPage` is not used because the test needs the main screen again to switch to the
	 * bottom tab.
	 */
	@Test
	public void categoryPageAndCategoryTabListTheAlbumCategories() throws Exception {
		SolteTroMainActivity main = main();
		main.findViewById(R.id.tab_bt_3).performClick();
		ListView page = find(main.getWindow().getDecorView(), FindStarDjLayout.class).mListView;
		waitText(page, "有声小说");
		assertEquals("album_root", server.lastCall("getRecommendTriple").params.get("rtp"));

		main.findViewById(R.id.root_tab_2).performClick();
		// The category tab's grid is taken as a `ListView`, which its assignment here requires of
		// `CategoryGridView`. `containsAll` checks that the tab lists every text the Find page's
		// category list shows.
		ListView tab = find(main.getWindow().getDecorView(), CategoryGridView.class);
		waitText(tab, "相声评书");
		assertTrue(texts(tab).containsAll(texts(page)));
		tap(tab, "经典相声集");
		assertEquals("1004", started(NewAlbumInfoActivity.class).getStringExtra("ID"));
	}

	@Test
	public void aFailedLoadShowsTheRetryViewAndATapReloads() throws Exception {
		// Port 0 lets the system pick a free port. The port is read before the socket is closed,
		// so requests to it are refused and both Find pages fail to load.
		ServerSocket closed = new ServerSocket(0);
		AppServerUtils.DebugServicesIP = "127.0.0.1:" + closed.getLocalPort();
		closed.close();
		SolteTroMainActivity main = main();
		final View root = main.getWindow().getDecorView();
		waitFor("retry views", new Callable<Boolean>() {
			public Boolean call() {
				return failShown(find(root, FindRecommLayout.class)) && failShown(find(root, FindLiveLayout.class));
			}
		});

		// The stub server's address is restored before the retry taps, so each tap of a page's
		// `failLayout` reloads it from the server.
		AppServerUtils.DebugServicesIP = server.getHostPort();
		find(root, FindRecommLayout.class).findViewById(R.id.failLayout).performClick();
		waitText(feed(main), "夜读时光");
		assertTrue(!failShown(find(root, FindRecommLayout.class)));
		find(root, FindLiveLayout.class).findViewById(R.id.failLayout).performClick();
		waitText(find(root, FindLiveLayout.class).mListView, "36人正在互动");
	}

	/**
	 * Checks only the visibility flag of the page's own fail view, not whether its parents are
	 * shown.
	 */
	private static boolean failShown(BasePullDownFrameLayout page) {
		return page.findViewById(R.id.failLayout).getVisibility() == View.VISIBLE;
	}
}
