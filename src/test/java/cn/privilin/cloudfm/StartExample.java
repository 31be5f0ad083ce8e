package cn.privilin.cloudfm;

import static cn.privilin.cloudfm.AppTestBase.texts;
import static cn.privilin.cloudfm.StartTestBase.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.privilin.cloudfm.lib.FindRecomListView;
import cn.soltetro.openscreen.StartActivity;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.PlayServer;
import cn.soltetro.utils.PrefUtils;
import stubserver.StubServer;

/**
 * The start example (not a test; run it with
 * {@code mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false}): the app
 * started as on a phone, against the stand-in server, and the main screen it shows printed.
 * Robolectric plays the phone; this class does the phone system's part and no more: it runs the
 * services the app starts, and opens the activities the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	private Application app;
	private PlayServer playServer;
	private int startId;

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			AppServerUtils.DebugServicesIP = server.getHostPort();
			app = RuntimeEnvironment.getApplication();
			// a phone the user touches; not the first run, so no introduction
			ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
			PrefUtils.setPrefBoolean(app, Welcome.FIRST_RUN(), false);
			// the play service, which the main screen's mini player starts and binds
			ServiceController<PlayServer> service = Robolectric.buildService(PlayServer.class).create();
			playServer = service.get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayServer.class),
					playServer.onBind(null));

			// the launcher; after its second it opens the main screen, which opens the opening page
			Robolectric.buildActivity(StartActivity.class).setup();
			idle(1000);
			SolteTroMainActivity main = open(SolteTroMainActivity.class);
			open(Welcome.class);
			// the opening page shows the stand-in's ad for its five seconds, then closes
			idle(6000);

			FindRecomListView cards = find(main.findViewById(R.id.client_layout), FindRecomListView.class);
			for (int i = 0; i < 300 && cards.getAdapter().getCount() < 4; i++) {
				idle(0);
				Thread.sleep(25);
			}
			print(main, cards);
			service.destroy();
		} finally {
			AppServerUtils.DebugServicesIP = "";
			server.stop();
		}
	}

	private void print(SolteTroMainActivity main, ListView cards) {
		StringBuilder sb = new StringBuilder("\n===== CloudFM: the main screen =====\n");
		sb.append("title: ").append(((TextView) main.findViewById(R.id.home_title_tv)).getText()).append('\n');
		sb.append("tabs:");
		for (int id : new int[] {R.id.root_tab_1, R.id.root_tab_2, R.id.root_tab_3, R.id.root_tab_4}) {
			RadioButton tab = (RadioButton) main.findViewById(id);
			sb.append("  ").append(tab.getText()).append(tab.isChecked() ? " (shown)" : "");
		}
		sb.append('\n');
		sb.append("Find tab, its pages: ").append(join(texts((View) main.findViewById(R.id.tab_bt_1).getParent())))
				.append('\n');
		sb.append("first cards of the recommend page (from the stand-in server):\n");
		ListAdapter adapter = cards.getAdapter();
		int shown = 0;
		int end = adapter.getCount() - cards.getFooterViewsCount();
		for (int i = cards.getHeaderViewsCount(); i < end && shown < 5; i++) {
			List<String> row = texts(adapter.getView(i, null, cards));
			if (!row.isEmpty()) {
				sb.append("  ").append(++shown).append(". ").append(join(row)).append('\n');
			}
		}
		sb.append("mini player: ").append(join(texts(main.findViewById(R.id.playbar_layout)))).append('\n');
		sb.append("====================================\n");
		System.out.println(sb);
	}

	/** Builds the activity the app started last, as the system would. */
	private <T extends Activity> T open(Class<T> cls) {
		Intent next = shadowOf(app).getNextStartedActivity();
		T a = Robolectric.buildActivity(cls, next).setup().get();
		deliverServices();
		return a;
	}

	/** Hands the app's startService intents for PlayServer to the service. */
	private void deliverServices() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (PlayServer.class.getName().equals(i.getComponent().getClassName())) {
				playServer.onStartCommand(i, 0, ++startId);
			}
		}
	}

	/** Moves the phone's clock on, and lets the network threads answer. */
	private void idle(long ms) throws InterruptedException {
		long left = ms;
		do {
			long step = Math.min(100, left);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			deliverServices();
			Thread.sleep(5);
			left -= step;
		} while (left > 0);
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			sb.append(sb.length() > 0 ? " | " : "").append(s);
		}
		return sb.toString();
	}
}
