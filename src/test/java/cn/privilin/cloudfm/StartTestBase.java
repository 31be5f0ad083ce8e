package cn.privilin.cloudfm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.openscreen.OpenScreenManager;
import cn.soltetro.openscreen.StartActivity;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayServer;
import cn.soltetro.utils.PreferenceKeeper;

/**
 * Does the host's part for the start: a phone in touch mode, PlayServer run as the system would
 * (its binder handed to bindService, startService intents delivered), the activities the app
 * starts built from its intents.
 */
public abstract class StartTestBase extends AppTestBase {
	protected Application app;
	private ServiceController<PlayServer> playServer;
	private int startId;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// (AppTestBase has cleared the other singletons)
		OpenScreenManager.getInstance().destory();
		PreferenceKeeper.destroyInstance();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		playServer = Robolectric.buildService(PlayServer.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayServer.class),
				playServer.get().onBind(null));
	}

	@After
	public void stopHost() {
		PlayManager.destoryInstance();
		deliverServices();
		playServer.destroy();
	}

	/** Hands the app's startService intents for PlayServer to the service. */
	protected void deliverServices() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (PlayServer.class.getName().equals(i.getComponent().getClassName())) {
				playServer.get().onStartCommand(i, 0, ++startId);
			}
		}
	}

	/** Moves the main looper's clock on. */
	protected void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		deliverServices();
	}

	/** Builds (created, started, resumed) the activity the app started last, checking its class. */
	protected <T extends Activity> T follow(Class<T> cls) {
		return followController(cls).get();
	}

	protected <T extends Activity> ActivityController<T> followController(Class<T> cls) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
		deliverServices();
		return c;
	}

	/** The launcher, then the main screen it opens after its second. */
	protected SolteTroMainActivity launch() {
		Robolectric.buildActivity(StartActivity.class).setup();
		idle(1000);
		return follow(SolteTroMainActivity.class);
	}

	/** The first view of that class under v (depth first), or null. */
	public static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
