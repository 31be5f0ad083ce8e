package cn.privilin.cloudfm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soltetro.utils.AppServerUtils;
import stubserver.StubServer;

/**
 * Base of the app's tests: starts the stand-in server in-process on a free loopback port and points
 * the app's server setting at it; waits by running the main looper in bounded polls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// singletons of an earlier test in this sandbox hold its context, receivers, files and binder
		for (String[] f : new String[][] { { "cn.privilin.cloudfm.lib.SolteTroApplication", "gPlayManager" },
				{ "cn.soltetro.utils.UserManager", "gInstance" }, { "cn.soltetro.utils.CollectionManager", "gInstance" },
				{ "cn.soltetro.utils.DatabaseHelper", "gInstance" }, { "cn.soltetro.utils.SettingManager", "gInstance" },
				{ "cn.soltetro.utils.DownLoadRecordManager", "gInstance" },
				{ "cn.privilin.cloudfm.downloadmanager.DownloadManager", "gInstance" },
				{ "cn.privilin.cloudfm.alarm.Alarms", "sHelper" },
				{ "cn.privilin.cloudfm.liveroom.filter.FilterManager", "instance" } }) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		server = StubServer.start(0);
		AppServerUtils.DebugServicesIP = server.getHostPort();
	}

	@After
	public void stopServer() {
		AppServerUtils.DebugServicesIP = "";
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds (at most about 15 s), and asserts it. */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		assertTrue("timed out waiting for " + what, condition.call());
	}

	/** Lets the main looper and the worker threads run for about the given time. */
	protected void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Builds the activity as `adb shell am start -n` would: by an explicit intent, if exported. */
	protected static <T extends Activity> T amStart(Class<T> cls, Intent intent) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ComponentName cn = new ComponentName(c, cls);
		assertTrue(cls.getName() + " exported", c.getPackageManager().getActivityInfo(cn, 0).exported);
		return Robolectric.buildActivity(cls, intent.setComponent(cn)).setup().get();
	}

	/** Texts of the shown TextViews under v, in tree order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	protected static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
