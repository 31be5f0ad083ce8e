/*
 * Tests the panel that a long press on iv_five opens over the player. For a radio it shows the
 * day's schedule from getRadioProgramSchedule; its rows replay past programmes in the player or
 * open Historylast. For an album it lists the chapters to play. waitList pumps until a list inside
 * the panel is visible and has rows. The last test calls RadioDetailsPageData.getCurProgram
 * directly for a programme that runs from 00:00 to 00:00.
 */
package cn.privilin.cloudfm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.privilin.cloudfm.Historylast;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.utils.PlayManager;

/** The panel a long press on the player's list button opens: a radio's schedule ("live") or the play list ("album"). */
public class ScheduleTest extends PlayerTestBase {
	/**
	 * It is static, so it takes the test instance in order to call pump. It returns the list once
	 * the list is visible and has rows.
	 */
	private static ListView waitList(PlayerTestBase t, final NewPlayActivity a, final int id) throws Exception {
		final ListView lv = (ListView) a.findViewById(id);
		t.pump("panel list", 100, new Callable<Boolean>() {
			public Boolean call() {
				return lv.getVisibility() == View.VISIBLE && lv.getCount() > 0;
			}
		});
		return lv;
	}

	@Test
	public void yesterdaysProgrammePlaysAsAReplayFromTheLivePanel() throws Exception {
		NewPlayActivity a = openPlayer(fetchRadio(), 0);
		a.findViewById(R.id.iv_five).performLongClick();
		// The panel replaces the main player frame while it is open.
		assertEquals(View.GONE, a.findViewById(R.id.play_main_frame).getVisibility());
		waitList(this, a, R.id.replay_list);
		// Today's schedule is requested with date 0.
		assertEquals("0", server.lastCall("getRadioProgramSchedule").params.get("date"));

		a.findViewById(R.id.replay_tab_yesterday).performClick();
		ListView lv = waitList(this, a, R.id.replay_list);
		// waitList checks only for rows, so this date assertion confirms that a new request went
		// out for yesterday.
		assertEquals("-1", server.lastCall("getRadioProgramSchedule").params.get("date"));
		View first = row(lv, 0);
		assertEquals("午夜音乐", ((TextView) first.findViewById(R.id.play_live_program_name)).getText().toString());
		// A tap on info_part of a past programme closes the panel and plays that programme as a
		// replay.
		first.findViewById(R.id.info_part).performClick();

		assertEquals(View.VISIBLE, a.findViewById(R.id.play_main_frame).getVisibility());
		pump("replay playing", 100, new Callable<Boolean>() {
			public Boolean call() {
				// A replay plays from a RadioDetailsPageData list, not from the radio list opened
				// first.
				return playState() == 4 && service.getPlayList() instanceof RadioDetailsPageData;
			}
		});
		ProgramData p = (ProgramData) service.getPlayList().getCurPlayData();
		assertEquals("午夜音乐", p.name);
		// A replay needs a non-empty playback_url, which the message shows on failure.
		assertTrue(p.playback_url, p.playback_url.length() > 0);
		assertEquals(PlayManager.PlayType_ProgramListPlay, PlayManager.getInstance().getPlayType());
	}

	@Test
	public void todaysListOpensFromARowAndPlaysItsProgrammeInThePlayer() throws Exception {
		// the server's clock at noon today, so that the day's first programme has ended and has its replay
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		// The offset is noon today minus the real clock, so the server's time reads noon; it is
		// negative when the test runs after noon.
		server.setTimeOffset(noon.getTimeInMillis() - System.currentTimeMillis());
		NewPlayActivity a = openPlayer(fetchRadio(), 0);
		a.findViewById(R.id.iv_five).performLongClick();
		ListView lv = waitList(this, a, R.id.replay_list);
		View first = row(lv, 0);
		first.findViewById(R.id.layout_more).performClick();
		// row is called again so that the list is laid out after layout_more expands the row,
		// before text_his is looked up.
		row(lv, 0).findViewById(R.id.text_his).performClick();

		Historylast his = Robolectric.buildActivity(Historylast.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView today = (ListView) his.findViewById(R.id.listView);
		// Historylast must list as many programmes as the panel.
		assertEquals(lv.getCount(), today.getCount());
		row(today, 0).findViewById(R.id.main_layout).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(NewPlayActivity.class.getName(), play.getComponent().getClassName());
		// The tapped row's position is sent as PLAY_INDEX and the day's list as PLAY_DATA.
		assertEquals(0, play.getIntExtra(NewPlayActivity.PLAY_INDEX, -1));
		assertTrue(play.getSerializableExtra(NewPlayActivity.PLAY_DATA) instanceof RadioDetailsPageData);
	}

	@Test
	public void albumPanelListsTheChaptersAndPlaysTheTappedOne() throws Exception {
		final AlbumChaptersListData album = fetchAlbum("1001");
		NewPlayActivity a = openPlayer(album, 0);
		a.findViewById(R.id.iv_five).performLongClick();
		ListView lv = waitList(this, a, R.id.playlist_list);
		// The panel's title is the album's name.
		assertEquals("夜读时光", ((TextView) a.findViewById(R.id.playlist_title)).getText().toString());
		// Row 2 is the third chapter, which the pump compares against mList index 2.
		row(lv, 2).findViewById(R.id.contentLayout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.play_main_frame).getVisibility());
		pump("third chapter playing", 100, new Callable<Boolean>() {
			public Boolean call() {
				return playState() == 4 && service.getPlayList().getCurPlayData().equals(album.mList.get(2));
			}
		});
	}

	@Test
	public void aProgrammeEndingAtMidnightIsTheOneOnAir() {
		RadioDetailsPageData day = new RadioDetailsPageData();
		ProgramData p = new ProgramData();
		p.start_time = "00:00";
		p.end_time = "00:00";
		day.program.add(p);
		// Start and end are both 00:00, and the test expects getCurProgram to return this only
		// programme whatever the time of day.
		assertEquals(p, day.getCurProgram());
	}
}
