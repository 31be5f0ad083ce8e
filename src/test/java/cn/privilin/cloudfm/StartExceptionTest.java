/*
 * Checks that an exception thrown on an unhandled worker thread is kept by the application's
 * handler, listed on AllExcListActivity, and shown in full on AllExcDetailActivity. Robolectric
 * only records the activity a row tap starts, so the detail screen is built by hand from that
 * intent.
 */
package cn.privilin.cloudfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Crashes the application's handler keeps, and the screens that list and show them. */
public class StartExceptionTest extends StartTestBase {

	@Test
	public void uncaughtExceptionIsListedOnTheExceptionsScreen() throws Exception {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom in worker");
			}
		}, "worker");
		worker.start();
		// Joining the thread makes sure the uncaught-exception handler has run before the list
		// screen reads the kept crashes.
		worker.join();

		AllExcListActivity list = amStart(AllExcListActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.exc_list);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(rows.getAdapter().getItem(0).toString().endsWith("\njava.lang.IllegalStateException"));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		AllExcDetailActivity shown = Robolectric.buildActivity(AllExcDetailActivity.class, detail).setup().get();
		String content = ((TextView) shown.findViewById(R.id.exc_content)).getText().toString();
		assertTrue(content, content.startsWith("thread: worker\njava.lang.IllegalStateException: boom in worker"));
	}
}
