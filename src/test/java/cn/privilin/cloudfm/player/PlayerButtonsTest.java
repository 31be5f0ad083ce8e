/*
 * Checks the player screen's own controls against the app's state. Favourite toggles the album in
 * CollectionManager's database and broadcasts ACTION_COLLECTION_UPDATE. The menu entry stores a
 * start-up radio that the next app start plays, and a radio's album button opens its album.
 * Download queues and fetches the current chapter, reward opens a pay page, and the board opens
 * ContributionListActivity. Each test opens NewPlayActivity through openPlayer, then reads results
 * from the shadow application's started activities and broadcasts, from singletons such as
 * PlayManager and DownloadManager, or from the calls the server recorded.
 */
package cn.privilin.cloudfm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SelcetLoginActivity;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.liveroom.activity.ContributionListActivity;
import cn.soltetro.openscreen.StartActivity;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;
import stubserver.StubServer;

/** The player's own buttons: favourite (iv_fist), download (btn_download), album (btn_shequ), reward and its board. */
public class PlayerButtonsTest extends PlayerTestBase {
	/**
	 * Maps the collection state to 1 or 0 so assertions compare plain numbers. Any state other
	 * than COLL_HAVE counts as 0.
	 */
	private int collected(String albumId) {
		return CollectionManager.getInstance().isHaveCollection(DatabaseHelper.getInstance(app), albumId)
				== CollectionManager.CollType.COLL_HAVE ? 1 : 0;
	}

	@Test
	public void favouriteNeedsSignInThenTogglesTheAlbumAndTellsTheApp() throws Exception {
		NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		// Before signIn the click collects nothing and starts SelcetLoginActivity instead.
		a.findViewById(R.id.iv_fist).performClick();
		assertEquals(SelcetLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, collected("1001"));

		signIn();
		a.findViewById(R.id.iv_fist).performClick();
		assertEquals(1, collected("1001"));
		boolean told = false;
		// Scans every broadcast sent so far, because the collection update need not be the last
		// one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			told |= CollectionManager.ACTION_COLLECTION_UPDATE.equals(i.getAction());
		}
		assertTrue(told);
		// A second click while signed in removes the album again.
		a.findViewById(R.id.iv_fist).performClick();
		assertEquals(0, collected("1001"));
	}

	/** The player's menu (menu key) entry 设为开机电台, as the menu shows it now. */
	private static View startUpRadioEntry(NewPlayActivity a) {
		// The menu key shows the popup, so the entry is looked up again after each key press; its
		// visibility reflects what plays at that moment.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return a.mMenuPopWindow.getContentView().findViewById(R.id.menu_defualt_radio);
	}

	/** A new start of the app after the last one ended: the launcher, then the main screen it opens. */
	private void startApp() {
		// Dropping the PlayManager singleton and handing its pending intents to the service makes
		// the launcher start from a fresh PlayManager.
		PlayManager.destoryInstance();
		deliver();
		Robolectric.buildActivity(StartActivity.class).setup();
		// One second of main-looper time lets the launcher open the main screen, which is then the
		// next started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Robolectric.buildActivity(SolteTroMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	@Test
	public void startUpRadioIsOfferedWhileARadioPlaysAndPlaysAtTheNextStart() throws Exception {
		NewPlayActivity a = openPlayer(fetchRadio(), 0);
		View entry = startUpRadioEntry(a);
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		// Setting the start-up radio asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("start-up radio kept", new Callable<Boolean>() {
			public Boolean call() {
				return CommUtils.getRadioData() != null;
			}
		});
		// The stored list's current item must be radio 1, the one that was playing.
		assertEquals("1", CommUtils.getRadioData().getCurPlayData().id);

		playAndWait(fetchAlbum("1001"), 0);
		// While an album plays, the menu hides the entry.
		assertEquals(View.GONE, startUpRadioEntry(a).getVisibility());

		startApp();
		// The new start must play the stored radio by itself; waitPlaying fails if it never
		// reaches state 4.
		waitPlaying();
		assertEquals(PlayManager.PlayType_RadioListPlay, PlayManager.getInstance().getPlayType());
		assertEquals("1", PlayManager.getInstance().getCurPlayData().id);

		// with the setting off the last item comes back and nothing plays
		SettingManager.getInstance().setDefualtEnable(false);
		// An album is the last thing played before this start.
		playAndWait(fetchAlbum("1001"), 0);
		startApp();
		// A further delivery passes any start command sent during the start to the service before
		// its state is read.
		deliver();
		assertEquals(PlayManager.PlayType_AlbumListPlay, PlayManager.getInstance().getPlayType());
		// State 4 is playing, which must not happen with the setting off.
		assertFalse(playState() == 4);
	}

	@Test
	public void aRadiosAlbumButtonOpensTheRadiosAlbum() throws Exception {
		NewPlayActivity a = openPlayer(fetchRadio("3"), 0);
		a.findViewById(R.id.btn_shequ).performClick();
		// Radio 3 belongs to album 1007, which the album button passes as the ID extra.
		assertEquals("1007", shadowOf(app).getNextStartedActivity().getStringExtra("ID"));
	}

	@Test
	public void downloadButtonQueuesThePlayingChapterAndFetchesIt() throws Exception {
		AlbumChaptersListData album = fetchAlbum("1001");
		final GeneralBaseData chapter = album.mList.get(0);
		NewPlayActivity a = openPlayer(album, 0);
		a.findViewById(R.id.btn_download).performClick();
		// on mobile data the app asks first
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertEquals("添加到下载列表", ShadowToast.getTextOfLatestToast());
		pump("chapter downloaded", 100, new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the download queue has drained and the chapter is
				// counted as downloaded.
				return DownloadManager.getInstance().getFileList().isEmpty() && DownloadManager.getInstance().isHaveLoad(chapter);
			}
		});
		// A second click on a chapter that is already downloaded only shows a toast.
		a.findViewById(R.id.btn_download).performClick();
		assertEquals("已下载过", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rewardOpensThePayPageAndTheBoardOpensTheContributionList() throws Exception {
		final NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		final ViewGroup board = (ViewGroup) a.findViewById(R.id.layout_reward_list);
		pump("reward button and board", 100, new Callable<Boolean>() {
			public Boolean call() {
				// The reward button and the board are filled in from server replies, so the wait
				// needs both.
				return a.findViewById(R.id.btn_reward).getVisibility() == View.VISIBLE && board.getChildCount() > 0;
			}
		});
		// two givers' photos and the board's caption
		assertEquals(3, board.getChildCount());
		StubServer.Call topN = null;
		// Keeps the last RewardDJ call with tid 6. If there was none, topN stays null and the
		// assertion below throws.
		for (StubServer.Call c : server.getCalls()) {
			topN = c.action.equals("RewardDJ") && "6".equals(c.params.get("tid")) ? c : topN;
		}
		// djd, rtp and rid are joined with slashes so that one assertion checks all three.
		assertEquals("d1/1/1001045", topN.params.get("djd") + "/" + topN.params.get("rtp") + "/" + topN.params.get("rid"));

		a.findViewById(R.id.btn_reward).performClick();
		Intent pay = shadowOf(app).getNextStartedActivity();
		String url = pay.getStringExtra(ActivityUtils.EXTRA_ACTION_PAGE);
		// The URL is the assertion message, so a failure shows it.
		assertTrue(url, url.contains("/web/reward.html?djinfo=") && url.contains("d1") && url.contains("&rewfrom=1&rewfromid="));

		board.performClick();
		ContributionListActivity list = Robolectric
				.buildActivity(ContributionListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.lv_contribution_list);
		pump("contribution list", new Callable<Boolean>() {
			public Boolean call() {
				// Two rows are expected, matching the two givers' photos on the board.
				return rows.getCount() == 2;
			}
		});
		View top = row(rows, 0);
		assertEquals("测试用户", ((TextView) top.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("￥5", ((TextView) top.findViewById(R.id.tv_money)).getText().toString());
	}
}
