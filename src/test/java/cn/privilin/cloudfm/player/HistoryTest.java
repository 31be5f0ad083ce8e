/*
 * Exercises the listening history screen from start to finish. Each test first plays one or more
 * lists through PlayManager so that PlayServer records them. It then opens NewHistoryPlayActivity
 * and checks the rows by title, replay on tap, deletion in edit mode, and what a radio entry does
 * when its programme is not on air. openHistory starts the screen through ActivityUtils, builds it
 * from the intent the app started, and pumps until rows or the fail layout appear.
 */
package cn.privilin.cloudfm.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.privilin.cloudfm.NewHistoryPlayActivity;
import cn.privilin.cloudfm.R;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.utils.ActivityUtils;

/** Listening history: PlayServer records each started list; NewHistoryPlayActivity lists, replays, deletes. */
public class HistoryTest extends PlayerTestBase {
	private NewHistoryPlayActivity openHistory() throws Exception {
		ActivityUtils.startHistoryPlayActivity(app);
		// Building from getNextStartedActivity gives the activity the same intent that
		// ActivityUtils made, so it opens as the app opens it.
		final NewHistoryPlayActivity a = Robolectric
				.buildActivity(NewHistoryPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		pump("history list", new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait, because an empty history shows failLayout instead
				// of rows; the clear-all check depends on this.
				return list(a).getCount() > 0 || a.findViewById(R.id.failLayout).getVisibility() == View.VISIBLE;
			}
		});
		return a;
	}

	private static ListView list(NewHistoryPlayActivity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	private static String title(NewHistoryPlayActivity a, int position) {
		return ((TextView) row(list(a), position).findViewById(R.id.title)).getText().toString();
	}

	/**
	 * The click goes to playLayout inside the row. In edit mode the same click marks the row that
	 * delete_btn then removes.
	 */
	private static void clickRow(NewHistoryPlayActivity a, int position) {
		row(list(a), position).findViewById(R.id.playLayout).performClick();
	}

	@Test
	public void startedListsAreListedNewestFirstAndReplayFromTheList() throws Exception {
		final AlbumChaptersListData jianghu = fetchAlbum("1002");
		// Album 1002 is played before 1001, so 1001 is the newest entry and heads the list, which
		// is why the titles are expected in this order.
		playAndWait(jianghu, 1);
		playAndWait(fetchAlbum("1001"), 2);

		final NewHistoryPlayActivity a = openHistory();
		assertEquals(2, list(a).getCount());
		assertEquals("夜读时光", title(a, 0));
		assertEquals("江湖旧事", title(a, 1));

		// Row 1 is the older entry, album 1002, and it must resume at chapter index 1, the one
		// played earlier.
		clickRow(a, 1);
		pump("replay of the older entry", 100, new Callable<Boolean>() {
			public Boolean call() {
				// Playback alone is not enough: the replay must also have sent getCTR, whose loc
				// parameter is checked below.
				return playState() == 4 && service.getPlayList().getCurPlayData().equals(jianghu.mList.get(1))
						&& server.lastCall("getCTR") != null;
			}
		});
		assertEquals("LS_1", server.lastCall("getCTR").params.get("loc"));
	}

	@Test
	public void editModeDeletesTheSelectedEntryAndClearAllEmptiesTheList() throws Exception {
		playAndWait(fetchAlbum("1002"), 0);
		playAndWait(fetchAlbum("1001"), 0);
		final NewHistoryPlayActivity a = openHistory();

		// title_right_icon_1 switches on edit mode, which shows edit_bar.
		a.findViewById(R.id.title_right_icon_1).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_bar).getVisibility());
		clickRow(a, 0);
		a.findViewById(R.id.delete_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump("one entry left", new Callable<Boolean>() {
			public Boolean call() {
				return list(a).getCount() == 1;
			}
		});
		assertEquals("江湖旧事", title(a, 0));
		// After a deletion the screen leaves edit mode again.
		assertEquals(View.GONE, a.findViewById(R.id.edit_bar).getVisibility());

		a.findViewById(R.id.btn_clearAll).performClick();
		assertEquals(0, list(a).getCount());
		// Opening the screen again shows that the clear was stored, not only applied to the view.
		NewHistoryPlayActivity again = openHistory();
		assertEquals(0, list(again).getCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.failLayout).getVisibility());
	}

	@Test
	public void radioEntryWhoseProgrammeIsOverReplaysTheRadiosAlbum() throws Exception {
		// the server's clock half a day ahead: the radio's programme is not on air here
		server.setTimeOffset(12 * 3600 * 1000L);
		// With the server's clock moved on, the tap falls back to the radio's album, 1008, instead
		// of live radio.
		playAndWait(fetchRadio(), 0);
		NewHistoryPlayActivity a = openHistory();
		assertEquals(1, list(a).getCount());
		clickRow(a, 0);
		pump("album of the radio playing", 100, new Callable<Boolean>() {
			public Boolean call() {
				// The list type is what tells the album fallback apart from a radio replay.
				return playState() == 4 && service.getPlayList() instanceof AlbumChaptersListData;
			}
		});
		assertEquals("1008", ((AlbumChaptersListData) service.getPlayList()).album.id);
	}
}
