/*
 * Tests search from the start page, SearchEditActivity, and from the results screen,
 * SearchActivity. It covers hot-word and history chips, the six result tabs with paging, and
 * opening and counting a tapped result. It also covers the main screen's mini bar for a found
 * station, voice search driven by SpeechRecognizer's spoken text, refusal of an empty word, and
 * the ten-entry history kept while offline. Results are read from the tab lists through
 * SearchTestBase helpers, and server effects from the calls the server records. hearNothing clears
 * the spoken text after each test so that one test's voice input cannot reach the next.
 */
package cn.privilin.cloudfm.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SearchActivity;
import cn.privilin.cloudfm.SearchEditActivity;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.PlayManager;
import stubserver.StubServer;

import com.iflytek.cloud.SpeechRecognizer;

/** The search start page, the six result tabs and voice search. */
public class SearchTest extends SearchTestBase {

	@After
	public void hearNothing() {
		SpeechRecognizer.setSpokenText(null);
	}

	@Test
	public void startPageShowsHotWordsAndHistory() throws Exception {
		SolteTroMainActivity main = launch();
		// Clearing earlier started activities leaves the activity opened by the search icon as the
		// next one.
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.title_right_img_2).performClick();
		final SearchEditActivity edit = follow(SearchEditActivity.class);
		// The hot words come from the server, so the wait lasts until all six chips are drawn.
		waitFor("the stand-in's hot words", new Callable<Boolean>() {
			public Boolean call() {
				return texts(edit.findViewById(R.id.layout_hotSearch)).size() == 6;
			}
		});
		assertEquals(Arrays.asList("夜读", "相声", "新闻", "江湖", "古典", "睡前故事"),
				texts(edit.findViewById(R.id.layout_hotSearch)));
		// With no history yet, the clear button is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.btn_clearHis).getVisibility());
		chip(edit.findViewById(R.id.layout_hotSearch), "江湖").performClick();
		assertSearchStarted("江湖");
		// A chip starts SearchActivity with the word as the kwd extra and closes the start page.
		assertTrue(edit.isFinishing());

		// the keyboard's search on the next start page; history newest first
		SearchEditActivity edit2 = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
		// A new start page shows the word searched from the chip as history.
		assertEquals(Arrays.asList("江湖"), texts(edit2.findViewById(R.id.layout_hisSearch)));
		((EditText) edit2.findViewById(R.id.et_search)).setText("新闻");
		((EditText) edit2.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertSearchStarted("新闻");
		SearchEditActivity edit3 = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
		// The newest search comes first.
		assertEquals(Arrays.asList("新闻", "江湖"), texts(edit3.findViewById(R.id.layout_hisSearch)));
		chip(edit3.findViewById(R.id.layout_hisSearch), "江湖").performClick();
		// Searching a history word again moves it to the front, as edit4's order shows.
		assertSearchStarted("江湖");

		// clearing asks first
		SearchEditActivity edit4 = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
		assertEquals(Arrays.asList("江湖", "新闻"), texts(edit4.findViewById(R.id.layout_hisSearch)));
		edit4.findViewById(R.id.btn_clearHis).performClick();
		// The confirm dialog's textView2 carries out the clear.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertEquals(View.GONE, edit4.findViewById(R.id.btn_clearHis).getVisibility());
		SearchEditActivity edit5 = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
		// A new start page shows that the clear was stored.
		assertTrue(texts(edit5.findViewById(R.id.layout_hisSearch)).isEmpty());
	}

	@Test
	public void wordFromStartShowsItsMatchesInEachTabAndMorePages() throws Exception {
		final SearchActivity s = search("江湖");
		// Tab 2 holds albums, 3 chapters, 5 community matches and 1 stations. Tabs 1 and 4 have
		// nothing for this word and show failLayout.
		assertEquals(Arrays.asList("江湖旧事"), titles(list(s, 2)));
		// The first page of the chapter tab holds ten rows.
		assertEquals(10, titles(list(s, 3)).size());
		assertEquals("江湖旧事 第1回", titles(list(s, 3)).get(0));
		assertEquals(Arrays.asList("江湖茶馆"), titles(list(s, 5)));
		assertEquals(View.VISIBLE, page(s, 1).findViewById(R.id.failLayout).getVisibility());
		assertEquals(View.VISIBLE, page(s, 4).findViewById(R.id.failLayout).getVisibility());
		// All: a header per kind found and its first match
		waitFor("the All tab's rows", new Callable<Boolean>() {
			public Boolean call() {
				// the merge reaches the All tab by a message posted 1 ms later
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
				return !shown(titles(list(s, 0))).isEmpty();
			}
		});
		// Each kind with matches adds its header and its first match; kinds with none are left
		// out.
		assertEquals(Arrays.asList("栏目", "江湖旧事", "节目", "江湖旧事 第1回", "社区", "江湖茶馆"),
				shown(titles(list(s, 0))));

		// the chapter tab's second page
		footer(list(s, 3)).performClick();
		// Twelve rows means the footer's request appended two more to the first ten.
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				return titles(list(s, 3)).size() == 12;
			}
		});
		// The second request sends pno 10, equal to the number of rows already loaded.
		assertEquals("10", server.lastCall("superSearch").params.get("pno"));
		assertEquals("江湖旧事 第12回", titles(list(s, 3)).get(11));
		// Once all twelve rows are loaded, the footer is removed.
		assertEquals(0, list(s, 3).getFooterViewsCount()); // no third page

		// "全部结果" on the All tab and the tab buttons switch tabs
		chip(list(s, 0), "全部结果").performClick();
		// 全部结果 on the All tab moves the pager to the chapter tab, index 3; serch_tab_bt_6 moves it
		// to index 5.
		assertEquals(3, pager(s).getCurrentItem());
		s.findViewById(R.id.serch_tab_bt_6).performClick();
		assertEquals(5, pager(s).getCurrentItem());

		// searching again from the box: button, then keyboard
		EditText box = (EditText) s.findViewById(R.id.et_search);
		box.setText("林夕");
		s.findViewById(R.id.btn_search).performClick();
		awaitResults(s, "林夕");
		// A new word replaces every tab's results, and the album tab is empty for 林夕.
		assertEquals(Arrays.asList("林夕"), titles(list(s, 4)));
		assertTrue(titles(list(s, 2)).isEmpty());
		box.setText("新闻");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitResults(s, "新闻");
		// The keyboard's search action behaves like the button.
		assertEquals(Arrays.asList("都市新闻台"), titles(list(s, 1)));
		assertEquals(Arrays.asList("早安新闻", "都市新闻台"), titles(list(s, 2)));
	}

	@Test
	public void tappingAResultOpensItAndCountsTheClick() throws Exception {
		SearchActivity s = search("江湖");
		tap(list(s, 0), 2); // the All tab's album row (after a space and the header) opens it uncounted
		assertEquals("1002", shadowOf(app).getNextStartedActivity().getStringExtra("ID"));
		tap(list(s, 2), 0);
		Intent album = shadowOf(app).getNextStartedActivity();
		assertEquals(NewAlbumInfoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("1002", album.getStringExtra("ID"));
		// The album tap sends getCTR with loc SS_0, and assertCtr also checks that it was counted
		// once.
		assertCtr("album", "1002", "SS_0");

		// Row 1 is the second chapter. Tapping it plays it at once through PlayManager.
		tap(list(s, 3), 1);
		GeneralBaseData playing = PlayManager.getInstance().getCurPlayData();
		assertEquals("江湖旧事 第2回", playing.name);
		assertCtr("chapter", playing.id, "SS_1");
	}

	@Test
	public void aFoundStationNamesItselfAndTheMiniBarOpensItsPlayerOrItsRoomOnAir() throws Exception {
		View bar = playFound("交通");
		assertEquals("交通广播", ((TextView) bar.findViewById(R.id.title)).getText().toString());
		assertEquals(NewPlayActivity.class.getName(), opened(bar));
		// The station found for 交通 has no live room on air, so the bar opens the player; the one
		// for 城市 opens ChatStudioActivity.
		assertEquals(ChatStudioActivity.class.getName(), opened(playFound("城市"))); // its room lr1 is on
	}

	/** The main screen's mini bar once the station found for the word plays and its live-room check came back. */
	private View playFound(String word) throws Exception {
		// Tab 1 is the station list.
		ListView stations = list(search(word), 1);
		// Calls made before the tap are skipped, so an earlier getChatRoomCon cannot end the wait.
		final int before = server.getCalls().size();
		// The first row after the header views is built from the adapter, and its clickLayout1
		// starts the station.
		stations.getAdapter().getView(stations.getHeaderViewsCount(), null, stations).findViewById(R.id.clickLayout1).performClick();
		waitFor("the live-room check", new Callable<Boolean>() {
			public Boolean call() {
				List<StubServer.Call> calls = server.getCalls();
				for (StubServer.Call c : calls.subList(before, calls.size())) {
					if ("getChatRoomCon".equals(c.action)) {
						return true;
					}
				}
				return false;
			}
		});
		// A short run lets the live-room reply reach the player before the main screen is built.
		runFor(300);
		return launch().findViewById(R.id.stateLayout);
	}

	private String opened(View miniBar) {
		// Empties the queue of started activities so that the next one read is the activity the
		// mini bar opens.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		miniBar.performClick();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void voiceSearchAsksThenSearchesWhatItHeard() throws Exception {
		SearchActivity s = search("江湖");
		// The recognizer is given the text it will hear when listening starts.
		SpeechRecognizer.setSpokenText("相声");
		s.findViewById(R.id.btn_voice).performClick();
		final PopupWindow voice = shadowOf(app).getLatestPopupWindow();
		final TextView title = (TextView) voice.getContentView().findViewById(R.id.title);
		waitFor("the question", new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().toString().equals("你想搜索的是\"相声\"吗？");
			}
		});
		Button yes = (Button) voice.getContentView().findViewById(R.id.yesBtn);
		assertEquals("是", yes.getText().toString());
		// 是 runs the search for the word that was heard.
		yes.performClick();
		awaitResults(s, "相声");
		assertEquals(Arrays.asList("经典相声集"), titles(list(s, 2)));
		runFor(400);
		// The popup closes after a delay, so the clock is run on before the check.
		assertFalse(voice.isShowing());
	}

	@Test
	public void emptyWordIsRefused() throws Exception {
		SearchEditActivity edit = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
		// An empty box on the start page only shows a toast, and no activity starts.
		edit.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		SearchActivity s = search("江湖");
		// Server calls made before the empty search; the count must not grow.
		int calls = server.getCalls().size();
		((EditText) s.findViewById(R.id.et_search)).setText("");
		s.findViewById(R.id.btn_search).performClick();
		runFor(200);
		// The results screen refuses the empty word with a different message.
		assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
		assertEquals(calls, server.getCalls().size());
	}

	@Test
	public void hotWordsStayWhenOfflineAndHistoryKeepsTenOnBothScreens() throws Exception {
		final SearchEditActivity edit = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
		waitFor("the hot words", new Callable<Boolean>() {
			public Boolean call() {
				return texts(edit.findViewById(R.id.layout_hotSearch)).size() == 6;
			}
		});
		// Nine searches from new start pages plus the two below make eleven, one more than the
		// history keeps.
		for (int i = 1; i <= 9; i++) {
			SearchEditActivity e = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
			((EditText) e.findViewById(R.id.et_search)).setText("词" + i);
			e.findViewById(R.id.btn_search).performClick();
		}
		shadowOf(app).clearNextStartedActivities();
		SearchActivity s = search("江湖"); // the tenth
		((EditText) s.findViewById(R.id.et_search)).setText("新闻");
		s.findViewById(R.id.btn_search).performClick(); // the eleventh, from the results box
		awaitResults(s, "新闻");

		// With this address set, the hot words below must come from what the app saved earlier.
		AppServerUtils.DebugServicesIP = "127.0.0.1:1"; // no server
		SearchEditActivity offline = Robolectric.buildActivity(SearchEditActivity.class).setup().get();
		runFor(200);
		assertEquals(Arrays.asList("夜读", "相声", "新闻", "江湖", "古典", "睡前故事"),
				texts(offline.findViewById(R.id.layout_hotSearch)));
		// Ten entries, newest first; 词1, the oldest, is dropped.
		assertEquals(Arrays.asList("新闻", "江湖", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2"),
				texts(offline.findViewById(R.id.layout_hisSearch)));
	}

	@Test
	public void voiceRetriesAfterSilenceAndListensAgainOnNo() throws Exception {
		SearchActivity s = search("江湖");
		// Empty spoken text makes the popup show 无法识别, and the yes button becomes 重试, which
		// listens again.
		SpeechRecognizer.setSpokenText("");
		s.findViewById(R.id.btn_voice).performClick();
		View voice = shadowOf(app).getLatestPopupWindow().getContentView();
		final TextView title = (TextView) voice.findViewById(R.id.title);
		waitFor("no speech", new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().toString().equals("无法识别");
			}
		});
		Button yes = (Button) voice.findViewById(R.id.yesBtn);
		assertEquals("重试", yes.getText().toString());
		SpeechRecognizer.setSpokenText("古典");
		yes.performClick();
		waitFor("the question", new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().toString().equals("你想搜索的是\"古典\"吗？");
			}
		});
		// "不是" clears the box and listens again; cancel then searches nothing
		SpeechRecognizer.setSpokenText("新闻");
		// no1Btn clears the box and listens again, then asks about the new word.
		voice.findViewById(R.id.no1Btn).performClick();
		waitFor("the second question", new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().toString().equals("你想搜索的是\"新闻\"吗？");
			}
		});
		// noBtn cancels and closes the popup without searching.
		voice.findViewById(R.id.noBtn).performClick();
		runFor(500);
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		// searches must find nothing for either 古典 or 新闻.
		assertTrue(searches("古典").isEmpty() && searches("新闻").isEmpty());
	}

	// ------------------------------------------------------------------------------ helpers

	private void assertSearchStarted(String word) {
		// The next started activity must be SearchActivity carrying the word in its kwd extra.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(word, next.getStringExtra("kwd"));
	}

	/**
	 * Waits until the latest getCTR names this item, then checks its loc and that the server
	 * counted exactly one click for it.
	 */
	private void assertCtr(final String rtp, final String rid, String loc) throws Exception {
		waitFor("getCTR for " + rtp + " " + rid, new Callable<Boolean>() {
			public Boolean call() {
				StubServer.Call c = server.lastCall("getCTR");
				return c != null && rtp.equals(c.params.get("rtp")) && rid.equals(c.params.get("rid"));
			}
		});
		assertEquals(loc, server.lastCall("getCTR").params.get("loc"));
		assertEquals(1, server.getCount(rtp, rid, "ctr"));
	}
}
