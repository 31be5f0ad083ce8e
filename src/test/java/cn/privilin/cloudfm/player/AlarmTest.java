/*
 * Tests booking from the player's schedule panel with Robolectric's AlarmManager and dialogs.
 * tomorrowsSchedule opens radio 1's player and waits for tomorrow's list. Tapping a row and
 * confirming the dialog books it. One test then stops playback and fires the alarm's PendingIntent
 * itself, checking that the radio plays, the main screen starts with a flag to open the player,
 * and the booking is gone. The other taps the booked row again and confirms, so the label, the
 * scheduled alarm and the stored list are all cleared.
 */
package cn.privilin.cloudfm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.alarm.Alarms;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.PlayManager;

/** Booking tomorrow's programme from the player's schedule sets an alarm; when it goes off the radio plays. */
public class AlarmTest extends PlayerTestBase {
	/** The player on radio 1 with its schedule panel on tomorrow's tab. */
	private ListView tomorrowsSchedule() throws Exception {
		NewPlayActivity a = openPlayer(fetchRadio(), 0);
		// A long click on iv_five opens the schedule panel, whose tabs include tomorrow's.
		a.findViewById(R.id.iv_five).performLongClick();
		a.findViewById(R.id.replay_tab_tomorrow).performClick();
		final ListView lv = (ListView) a.findViewById(R.id.replay_list);
		pump("tomorrow's schedule", 100, new Callable<Boolean>() {
			public Boolean call() {
				return lv.getVisibility() == View.VISIBLE && lv.getCount() > 0;
			}
		});
		return lv;
	}

	/** Taps 确定, the booking dialog's second button, which must show beside 取消. */
	private static void confirm() {
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_show_button2);
		// Fails if the second button is hidden, as it would be in a one-button dialog.
		assertTrue(ok.isShown());
		ok.performClick();
	}

	@Test
	public void bookedProgrammeAlarmPlaysTheRadioAndOpensTheApp() throws Exception {
		ListView lv = tomorrowsSchedule();
		row(lv, 1).findViewById(R.id.info_part).performClick();
		confirm();
		// The row is fetched again so the label is read from a freshly bound row.
		assertEquals("已预约", ((TextView) row(lv, 1).findViewById(R.id.play_live_replay_order)).getText().toString());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(Alarms.ALARM_ALERT_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		// Stops playback first, so any playing afterwards can only come from the alarm.
		PlayManager.getInstance().stop();
		pump("stopped", 100, new Callable<Boolean>() {
			public Boolean call() {
				return PlayManager.getInstance().isStop();
			}
		});

		// the system's part: the alarm goes off
		alarm.operation.send();
		pump("radio from the alarm playing", 100, new Callable<Boolean>() {
			public Boolean call() {
				return playState() == 4;
			}
		});
		RadioData r = (RadioData) service.getPlayList().getCurPlayData();
		assertEquals("1", r.id);
		Intent main;
		// Skips started activities until the main screen; main is null if none was started, and
		// the following assertion then throws.
		while ((main = shadowOf(app).getNextStartedActivity()) != null
				&& !SolteTroMainActivity.class.getName().equals(main.getComponent().getClassName())) {
		}
		assertTrue(main.getBooleanExtra("StartPlayActivity", false));
		assertNull(Alarms.getAlarm(app, 1));
	}

	@Test
	public void tappingABookedProgrammeAgainCancelsItsAlarm() throws Exception {
		ListView lv = tomorrowsSchedule();
		row(lv, 1).findViewById(R.id.info_part).performClick();
		confirm();
		// Tapping the booked row opens a cancel question instead of a new booking.
		row(lv, 1).findViewById(R.id.info_part).performClick();
		assertEquals("是否取消预约", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_show_text)).getText().toString());
		confirm();

		assertEquals("预约", ((TextView) row(lv, 1).findViewById(R.id.play_live_replay_order)).getText().toString());
		// Both the system alarm and the app's own stored list must be empty.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(Alarms.getAlarms(app).isEmpty());
	}
}
