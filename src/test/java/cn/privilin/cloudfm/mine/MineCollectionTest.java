/*
 * Robolectric tests of the favourites screens reached from the Mine tab. Albums are favourited
 * either with the player's heart or directly through CollectionManager into the DatabaseHelper
 * store. The tests cover the updates list, deletion in edit mode with its confirm dialog and the
 * server unfollow, the edit bar closing when playback moves on, and a radio favourite shown on
 * MineCollecionActivity. openSubscriptions taps the Mine tab row and builds the activity from the
 * intent that tap started, so the screen receives the same extras the app passes.
 */
package cn.privilin.cloudfm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.privilin.cloudfm.MineCollecionActivity;
import cn.privilin.cloudfm.MineCollectionAlbumActivity;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.CollectionBean;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SubscribeManager;
import stubserver.StubServer;

/** Favourite (subscribed) albums and their update list: MineCollectionAlbumActivity from the Mine tab. */
public class MineCollectionTest extends MineTestBase {

	private ActivityController<MineCollectionAlbumActivity> openSubscriptions() {
		mineTab().findViewById(R.id.mine_order).performClick();
		// Robolectric records a started activity without launching it, so the recorded intent is
		// taken and built with setup, which runs create, start and resume.
		return Robolectric.buildActivity(MineCollectionAlbumActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private static ListView favourites(MineCollectionAlbumActivity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	@Test
	public void albumFavouritedWithThePlayersHeartIsListedAlsoAfterTheScreenRestarts() throws Exception {
		signIn();
		openPlayer(fetchAlbum("1001"), 0).findViewById(R.id.iv_fist).performClick();

		ActivityController<MineCollectionAlbumActivity> c = openSubscriptions();
		// The heart tap must already have stored the album when the screen opens: one row, titled
		// with the album's name.
		assertEquals(1, favourites(c.get()).getAdapter().getCount());
		row(favourites(c.get()), "夜读时光");
		// recreate destroys and rebuilds the activity, so the second check passes only if the list
		// is rebuilt from what was stored.
		c.recreate();
		assertEquals(1, favourites(c.get()).getAdapter().getCount());
		row(favourites(c.get()), "夜读时光");
	}

	@Test
	public void theUpdatesPageShowsTheNewestChapterOfAnAlbumFavouritedMeanwhile() throws Exception {
		AlbumChaptersListData album = fetchAlbum("1001");
		MineCollectionAlbumActivity a = openSubscriptions().get();
		// The server's updates arrive asynchronously in SubscribeManager. Waiting for them first
		// means the favourite added below comes after that data is in place.
		waitFor("the update list from the server", new Callable<Boolean>() {
			public Boolean call() {
				return SubscribeManager.getInstance().mData.size() > 0;
			}
		});
		ListView updates = (ListView) a.findViewById(R.id.update_list);
		// There are no favourites yet, so the updates adapter stays empty even though the server
		// sent updates.
		assertEquals(0, updates.getAdapter().getCount());
		// the player's heart, while this screen stays open below it
		CollectionManager.getInstance().add(DatabaseHelper.getInstance(app),
				CollectionBean.convertAlbum2CollectionBean(album), CollectionManager.OP_ADD);
		// The new favourite must appear in the open screen's list without reopening it.
		row(favourites(a), "夜读时光");

		((RadioButton) a.findViewById(R.id.ablumOrder_rg_0)).setChecked(true);
		// The updates tab must narrow the server's updates to the album favourited meanwhile: one
		// row, its newest chapter, titled with the album's name.
		assertEquals(1, updates.getAdapter().getCount());
		assertEquals("夜读时光", ((TextView) row(updates, "夜读第45期").findViewById(R.id.item_title)).getText().toString());
		String length = ((TextView) row(updates, "夜读第45期").findViewById(R.id.item_duration)).getText().toString();
		// The duration must read as two-digit minutes and seconds; the text itself is the failure
		// message, so a mismatch shows what was drawn.
		assertTrue(length, length.matches("时长：\\d\\d:\\d\\d"));
	}

	@Test
	public void markedFavouritesAreDeletedAfterTheConfirmAndUnfollowedOnTheServer() throws Exception {
		signIn();
		for (String id : new String[] { "1001", "1002" }) {
			CollectionManager.getInstance().add(DatabaseHelper.getInstance(app),
					CollectionBean.convertAlbum2CollectionBean(fetchAlbum(id)), CollectionManager.OP_ADD);
		}
		MineCollectionAlbumActivity a = openSubscriptions().get();
		ListView list = favourites(a);
		// The long-click listener is called directly, with no view and position 0, to enter edit
		// mode as a long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // a long press: edit mode
		clickRow(list, "夜读时光");
		a.findViewById(R.id.delete_btn).performClick();
		// The dialog's textView2 is the confirm button, so clicking it runs the delete of the
		// marked row.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();

		assertEquals(1, list.getAdapter().getCount());
		row(list, "江湖旧事");
		// The deleted album must be gone from the local store as well as from the list.
		assertEquals(CollectionManager.CollType.COLL_NOT_HAVE,
				CollectionManager.getInstance().isHaveCollection(DatabaseHelper.getInstance(app), "1001"));
		assertEquals(View.GONE, a.findViewById(R.id.edit_bar).getVisibility());
		// The server must also be told: the last friending call must carry opt delete and the
		// album's id as rid, and it is waited for because it is sent asynchronously.
		waitFor("the unfollow", new Callable<Boolean>() {
			public Boolean call() {
				StubServer.Call c = server.lastCall("friending");
				return c != null && "delete".equals(c.params.get("opt")) && "1001".equals(c.params.get("rid"));
			}
		});
	}

	@Test
	public void anotherItemPlayingEndsTheEditModeAndBringsThePlayBarBack() throws Exception {
		AlbumChaptersListData album = fetchAlbum("1001");
		CollectionManager.getInstance().add(DatabaseHelper.getInstance(app),
				CollectionBean.convertAlbum2CollectionBean(album), CollectionManager.OP_ADD);
		MineCollectionAlbumActivity a = openSubscriptions().get();
		ListView list = favourites(a);
		// Edit mode is entered without signing in, with the one stored favourite as row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_bar).getVisibility());
		playAndWait(album, 0);
		// onEngineFinished is called by hand as the engine would call it at the chapter's end.
		service.onEngineFinished(service.getEngine()); // the chapter ends, the next one starts
		// The main looper's clock is advanced by 1.5 seconds, so the delayed posts from the track
		// change run before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		assertEquals(View.GONE, a.findViewById(R.id.edit_bar).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.playbar_layout).getVisibility());
	}

	@Test
	public void aRadioFavouritedInThePlayerIsListedUnderRadioFavouritesAndCanBeRemoved() throws Exception {
		signIn();
		// yesterday's first programme from the live panel: the player then plays the radio's schedule
		NewPlayActivity p = openPlayer(fetchRadio(), 0);
		// The long press opens the panel, and its yesterday tab asks the server for the schedule.
		p.findViewById(R.id.iv_five).performLongClick();
		p.findViewById(R.id.replay_tab_yesterday).performClick();
		final ListView replays = (ListView) p.findViewById(R.id.replay_list);
		// Polling stops only when the list has rows and the last schedule request carried date -1,
		// so rows from another day's request cannot end the wait.
		pump("yesterday's programmes", 100, new Callable<Boolean>() {
			public Boolean call() {
				return replays.getCount() > 0 && "-1".equals(server.lastCall("getRadioProgramSchedule").params.get("date"));
			}
		});
		// Tapping the first replay's info part starts it in the player.
		row(replays, 0).findViewById(R.id.info_part).performClick();
		pump("the replay", 100, new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the player's play type to change after the replay tap, so the heart
				// tapped next acts on what is now playing.
				return PlayManager.getInstance().getPlayType() == 5;
			}
		});
		p.findViewById(R.id.iv_fist).performClick();
		MineCollecionActivity a = openFromMine(R.id.mine_collect_layout, MineCollecionActivity.class);
		View back = a.findViewById(R.id.title_left_img), title = a.findViewById(R.id.sec_title_tv);
		// the title bar reads 返回 | 我的收藏 | 编辑, none drawn over another
		assertTrue(back.getRight() <= title.getLeft() && title.getLeft() < title.getRight()
				&& title.getRight() <= a.findViewById(R.id.title_right_icon_1).getLeft());
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The radio is the only favourite, so after edit mode is entered and its row is marked and
		// deleted, nothing remains.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		clickRow(list, "城市之声");
		a.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		// Both the list and the local store's radio count must be zero after the confirm.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, CollectionManager.getInstance().getColltionCount(DatabaseHelper.getInstance(app), "radio"));
	}
}
