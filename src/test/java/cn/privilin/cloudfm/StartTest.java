/*
 * Drives the launcher and the main activity through StartTestBase. launch() builds StartActivity,
 * advances the main looper one second and builds the activity it started, and follow() does the
 * same for each later screen. The tests check the four tabs' labels and their content against
 * texts served by the StubServer, the extras that reopen screens through onNewIntent, and back
 * handling on the splash and main screens. They also check that the application's startup
 * registered a VoiceCallReceiver. The @Before flag keeps every test here off the first-run
 * introduction.
 */
package cn.privilin.cloudfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.openscreen.StartActivity;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.VoiceCallReceiver;

/** The launcher and the main screen with its four tabs. */
public class StartTest extends StartTestBase {

	@Before
	public void notFirstRun() {
		// Marks the introduction as seen, so the launch flow stops at the main screen and the
		// Welcome page instead of going on to IntroduceActivity.
		PrefUtils.setPrefBoolean(app, Welcome.FIRST_RUN(), false);
	}

	@Test
	public void launcherOpensMainScreenWithFourTabsAndFindCards() throws Exception {
		final SolteTroMainActivity main = launch();
		assertEquals(Arrays.asList("发现", "分类", "下载", "我的"), texts(main.findViewById(R.id.root_tab_layout)));
		// the opening page goes on top of it
		follow(Welcome.class);
		// The card text comes from the server through a worker thread, so this polls the looper
		// rather than idling once.
		waitFor("the stand-in's first card on Find", new Callable<Boolean>() {
			public Boolean call() {
				return texts(find(main.findViewById(R.id.client_layout), FindRecommLayout.class)).contains("夜读时光");
			}
		});
		// The title bar's right-hand image opens the search screen; only the started intent is
		// checked, and the activity is not built.
		main.findViewById(R.id.title_right_img_2).performClick();
		assertEquals(SearchEditActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the application ran its start whole, past the process check to the chat SDK's receiver
		boolean chat = false;
		// Any one registered receiver of that class is enough; |= keeps the flag true once it has
		// been found.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			chat |= w.broadcastReceiver instanceof VoiceCallReceiver;
		}
		assertTrue(chat);
	}

	@Test
	public void tabsShowTheirContent() throws Exception {
		final SolteTroMainActivity main = launch();
		final View client = main.findViewById(R.id.client_layout);
		main.findViewById(R.id.root_tab_2).performClick();
		// The category tab loads its list from the server, so it is awaited; the download and mine
		// tabs below are expected to show their labels after a single idle.
		waitFor("the stand-in's categories", new Callable<Boolean>() {
			public Boolean call() {
				return texts(client).containsAll(Arrays.asList("有声小说", "相声评书"));
			}
		});
		assertEquals("分类", texts(main.findViewById(R.id.home_title_layout)).get(0));
		// Each tab also checks that the previous tab's label is gone, so the client area holds one
		// tab's content at a time.
		assertFalse(texts(client).contains("推荐"));

		main.findViewById(R.id.root_tab_3).performClick();
		idle(0);
		assertTrue(texts(client).containsAll(Arrays.asList("已下载", "下载中")));
		assertFalse(texts(client).contains("有声小说"));

		main.findViewById(R.id.root_tab_4).performClick();
		idle(0);
		assertTrue(texts(client).containsAll(Arrays.asList("点击登录", "收听历史")));
		assertFalse(texts(client).contains("已下载"));

		main.findViewById(R.id.root_tab_1).performClick();
		idle(0);
		assertTrue(texts(client).containsAll(Arrays.asList("推荐", "直播")));
		assertFalse(texts(client).contains("点击登录"));
		assertEquals(SolteTroMainActivity.TAB_FIND, main.getCurTab());
	}

	@Test
	public void reentryExtrasOpenTheirScreens() {
		// Built without launch(), so no server load or Welcome page is involved; tab 4 is selected
		// first so the FirstTab extra's switch back to Find can be seen.
		ActivityController<SolteTroMainActivity> c = Robolectric.buildActivity(SolteTroMainActivity.class).setup();
		SolteTroMainActivity main = c.get();
		main.findViewById(R.id.root_tab_4).performClick();

		// a finished download's notification: the Find tab and the player with its list
		RecordListData list = new RecordListData();
		list.mList.add(new RecordItemBean());
		// newIntent delivers the intent to the running activity, as a notification tap on an
		// existing task would.
		c.newIntent(new Intent(app, SolteTroMainActivity.class).putExtra("StartPlayActivity", true)
				.putExtra("StartPlayData", list).putExtra("StartPlayIndex", 0).putExtra("FirstTab", true));
		assertEquals(SolteTroMainActivity.TAB_FIND, main.getCurTab());
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(NewPlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getSerializableExtra(NewPlayActivity.PLAY_DATA) instanceof RecordListData);

		// a booked live room's notification
		GetChatRoomConData room = new GetChatRoomConData();
		room.group_id = "g1";
		c.newIntent(new Intent(app, SolteTroMainActivity.class).putExtra("StartLiveRoomData", room));
		assertEquals(ChatStudioActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the chat server signed the account in elsewhere
		c.newIntent(new Intent(app, SolteTroMainActivity.class).putExtra("conflict", true));
		// The conflict extra raises an alert, and its title is compared with the string resource
		// rather than with a literal.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(main.getString(R.string.main_conflict_title), shadowOf(d).getTitle().toString());
	}

	@Test
	public void backOnSplashCancelsTheJump() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is pressed before the launcher's one-second jump, and idling past that second must
		// start nothing.
		idle(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backClosesTheTitleMenuThenAsksBeforeLeaving() {
		SolteTroMainActivity main = launch();
		main.findViewById(R.id.rl_ulhelp_layout).performClick();
		assertTrue(main.mMenuPopWindow.isShowing());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.mMenuPopWindow.isShowing());
		// The first back only closes the popup; no dialog has been created yet.
		assertNull(ShadowDialog.getLatestDialog());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertFalse(main.isFinishing());
		// Confirming the exit dialog finishes the main activity once the looper has run.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());
	}
}
