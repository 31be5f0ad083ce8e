/*
 * Checks the sleep timer and the episode count. Both are chosen from the player's menu through
 * Dialog_ClockStop, or from the settings screen through TimerStopActivity. The player and the
 * settings row show the countdown, and playback stops when it runs out. openClockDialog opens the
 * menu with the menu key and taps its alarm entry; chooseInClockDialog then finds the dialog row
 * by its text. Short timers are set through PlayManager.setTimerStop so that a test does not wait
 * out the minutes it chose.
 */
package cn.privilin.cloudfm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.privilin.cloudfm.MineSettingActivity;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.SettingListViewAdapter;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.TimerStopActivity;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayManager;

/**
 * Sleep timer and episode count, set from the player's menu (Dialog_ClockStop) or from the settings
 * (TimerStopActivity); PlayServer keeps them and reports 104/105.
 */
public class SleepTimerTest extends PlayerTestBase {
	/** Clicks the row of the open Dialog_ClockStop that shows text. */
	private static void chooseInClockDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The rows are the children of the first child of the content view's first child; each row
		// must be a TextView, or the cast fails.
		ViewGroup rows = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		rows = (ViewGroup) rows.getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView tv = (TextView) rows.getChildAt(i);
			if (tv.getText().toString().equals(text)) {
				tv.performClick();
				return;
			}
		}
		// This is reached only when no row shows the text.
		throw new AssertionError("no row " + text);
	}

	private static void openClockDialog(NewPlayActivity a) {
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.mMenuPopWindow.getContentView().findViewById(R.id.menu_alarm).performClick();
	}

	@Test
	public void timerFromThePlayerMenuCountsDownAndStopsPlayback() throws Exception {
		final NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		openClockDialog(a);
		chooseInClockDialog("10分钟后");
		final TextView label = (TextView) a.findViewById(R.id.stopTimeText);
		// Each poll moves the main looper on by a second. A label starting with 09:5 shows that
		// the ten-minute countdown has begun.
		pump("countdown", 1000, new Callable<Boolean>() {
			public Boolean call() {
				return label.getVisibility() == View.VISIBLE && label.getText().toString().startsWith("09:5");
			}
		});

		// the service counts in wall-clock time: a short timer, as AlarmReceiver sets them
		PlayManager.getInstance().setTimerStop(2);
		// setTimerStop(2) replaces the ten-minute timer, and the wait ends when the label hides.
		pump("timer runs out", 1000, new Callable<Boolean>() {
			public Boolean call() {
				return label.getVisibility() == View.GONE;
			}
		});
		// When the timer is done the service reports state 6, and PlayManager reports stopped.
		assertEquals(6, playState());
		assertTrue(PlayManager.getInstance().isStop());
	}

	@Test
	public void episodeCountStopsWhenTheChosenChaptersAreDone() throws Exception {
		final NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		// This is the chapter playing when the count is set. It must still be current at the end,
		// showing that playback did not move on.
		final Object first = service.getPlayList().getCurPlayData();
		openClockDialog(a);
		chooseInClockDialog("播完1集后");
		final TextView label = (TextView) a.findViewById(R.id.stopTimeText);
		// The label shows the count at once, without waiting for the service.
		assertEquals("1集", label.getText().toString());

		pump("episode count runs out", 200, new Callable<Boolean>() {
			public Boolean call() {
				return label.getVisibility() == View.GONE;
			}
		});
		// Running the clock and delivering starts lets any move to the next chapter happen before
		// the check.
		runFor(500);
		deliver();
		assertEquals(first, service.getPlayList().getCurPlayData());
		assertTrue(PlayManager.getInstance().isStop());
	}

	@Test
	public void cancellingInTheDialogKeepsPlaying() throws Exception {
		NewPlayActivity a = openPlayer(fetchRadio(), 0);
		// A timer is already running before the dialog opens. 不开启 cancels it and hides the label.
		PlayManager.getInstance().setTimerStop(2);
		openClockDialog(a);
		chooseInClockDialog("不开启");
		assertEquals(View.GONE, a.findViewById(R.id.stopTimeText).getVisibility());
		runFor(3000);
		deliver();
		// After the clock has run on, playback must still be in state 4, playing.
		assertEquals(4, playState());
	}

	@Test
	public void timerChosenInSettingsComesBackAsAResultAndCounts() throws Exception {
		playAndWait(fetchAlbum("1001"), 0);
		ActivityUtils.startMineSettingActivity(app);
		MineSettingActivity settings = Robolectric
				.buildActivity(MineSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) settings.findViewById(R.id.setting_listView);
		// Row 4 of the settings list is the timer entry, and its seleck_item starts
		// TimerStopActivity for a result.
		row(lv, 4).findViewById(R.id.seleck_item).performClick();

		ShadowActivity.IntentForResult req = shadowOf(settings).getNextStartedActivityForResult();
		TimerStopActivity picker = Robolectric.buildActivity(TimerStopActivity.class, req.intent).setup().get();
		// Row 2 of the picker chooses the thirty-minute timer and finishes the picker with a
		// result.
		row((ListView) picker.findViewById(R.id.listView), 2).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are handed back to the settings screen by hand
		// through receiveResult.
		shadowOf(settings).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		final SettingListViewAdapter rowsOfSettings = (SettingListViewAdapter) lv.getAdapter();
		pump("30 minute countdown", 1000, new Callable<Boolean>() {
			public Boolean call() {
				// The settings row's timer text starting with 29:5 shows the thirty-minute
				// countdown running.
				return rowsOfSettings.getTimerTextView().getText().toString().startsWith("29:5");
			}
		});
	}
}
