package cn.privilin.cloudfm.details;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.privilin.cloudfm.AppTestBase;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.PlayHeartBeatManager;
import cn.soltetro.utils.UserManager;
import stubserver.StubServer;

/** Helpers of the detail-page tests: server data, the next started screen, visible texts, sign-in. */
abstract class DetailTestBase extends AppTestBase {
	protected Application app;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		// the app's singletons outlive a test: start signed out, following nobody
		UserManager.destroyInstance();
		PlayHeartBeatManager.getInstance(app).deleteLocalFriends();
	}

	/** The first result element of an action answered by the stand-in server. */
	protected JSONObject fromServer(String action, String params) throws Exception {
		return new JSONObject(server.call(action, params)).getJSONArray("result").getJSONObject(0);
	}

	/** How many requests of an action the server has answered. */
	protected int count(String action) {
		int n = 0;
		for (StubServer.Call c : server.getCalls()) {
			if (c.action.equals(action)) {
				n++;
			}
		}
		return n;
	}

	/** Builds and shows the screen the app asked the system to start last, checking its class. */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Lets ms of the app's clock pass (runs the main looper's delayed posts), then the workers run. */
	protected void advance(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		runFor(300);
	}


	/** The texts of every row an adapter view would show (header and footer rows included). */
	protected static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return out;
	}

	/** Taps the row at position as the user would: the row's own view, else the list's item click. */
	protected static void tapRow(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		if (!row.performClick()) {
			lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
		}
	}

	/** Makes the server unreachable for the app (a closed loopback port). */
	protected void serverDown() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		AppServerUtils.DebugServicesIP = "127.0.0.1:" + port;
	}

	protected void serverUp() {
		AppServerUtils.DebugServicesIP = server.getHostPort();
	}

	/** Waits until a view is shown (true) or hidden (false). */
	protected void waitShown(String what, final View v, final boolean shown) throws Exception {
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return v.isShown() == shown;
			}
		});
	}

	protected static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Signs the stand-in's seed user in through the app's own phone login. */
	protected void signIn() throws Exception {
		UserManager.destroyInstance();
		UserManager.getInstance().loginByYouTing(null, "13800000000", "123456");
		waitFor("sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().isLogin() && server.lastCall("getUserInfo") != null;
			}
		});
	}
}
