package cn.privilin.cloudfm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.player.PlayerTestBase;
import cn.soltetro.task.TaskManager;
import cn.soltetro.utils.SubscribeManager;

/**
 * The Mine tab's tests, on the player's test base (fresh singletons, PlayServer run as the system
 * would): the main screen on the Mine tab, the screen a tap started, the rows of a list.
 */
public abstract class MineTestBase extends PlayerTestBase {

	@Before
	public void freshMine() {
		// they keep an earlier test's listeners and files
		TaskManager.destoryInstance();
		SubscribeManager.release();
	}

	/** The main screen with the Mine tab shown. */
	protected SolteTroMainActivity mineTab() {
		SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
		main.findViewById(R.id.root_tab_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Builds the activity the app asked the system to start last (it must be of class cls). */
	protected <T extends Activity> T started(Class<T> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps a row of the main screen's Mine tab and builds the screen it started. */
	protected <T extends Activity> T openFromMine(int rowId, Class<T> cls) {
		mineTab().findViewById(rowId).performClick();
		return started(cls);
	}

	/** The row of a list showing the text (bound afresh), or fails. */
	protected static View row(ListView lv, String text) {
		View v = findRow(lv, text);
		if (v == null) {
			fail("no row " + text);
		}
		return v;
	}

	/** The row of a list showing the text (bound afresh), or null. */
	protected static View findRow(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (hasText(v, text)) {
				return v;
			}
		}
		return null;
	}

	/** Taps the row of a list showing the text, the list laid out (its rows bound) as on screen. */
	protected static void clickRow(ListView lv, String text) {
		show(lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (hasText(v, text)) {
				lv.performItemClick(v, lv.getPositionForView(v), 0);
				show(lv);
				return;
			}
		}
		fail("no row " + text);
	}

	/** Lays the list out on a screen of 480 x 2000 px, as the next frame would. */
	protected static void show(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
