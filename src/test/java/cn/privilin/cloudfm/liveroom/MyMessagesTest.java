/*
 * Checks the two message lists of the mine tab under Robolectric: the notice list, fed by pushed
 * data, and the private letter list, fetched from the stub server. Each test opens a screen,
 * builds the activity from the intent the app recorded, and polls its list with LiveRoomTest.shown
 * until a text appears; the user is logged out after each test.
 */
package cn.privilin.cloudfm.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.privilin.cloudfm.MyMsgActivity;
import cn.privilin.cloudfm.MyPrivateMsgActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.UmengDelayReceiver;
import cn.privilin.cloudfm.mine.MineTestBase;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.GeTuiData;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.YtService;

/** My messages (the pushed live-room notices) and my private messages (the DJs' letters). */
public class MyMessagesTest extends MineTestBase {

	@After
	public void signOut() {
		UserManager.getInstance().logout();
	}

	/** The list of the screen the app started last (of class cls). */
	private ListView list(Class<? extends Activity> cls) {
		// Consumes the next started intent and fails when it is for another class.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return (ListView) Robolectric.buildActivity(cls, i).setup().get().findViewById(R.id.mymsg_list);
	}

	private void waitShows(final ListView lv, final String text) throws Exception {
		waitFor("'" + text + "'", new Callable<Boolean>() {
			public Boolean call() {
				return LiveRoomTest.shown(lv).contains(text);
			}
		});
	}

	@Test
	public void myMessagesListThePushedLiveNotices() throws Exception {
		mineTab().findViewById(R.id.mine_notice).performClick();
		ListView open = list(MyMsgActivity.class);
		// Empties the started-service queue, so the next getNextStartedService returns the service
		// the receiver starts.
		while (shadowOf(app).getNextStartedService() != null) {
			// the services the main screen started
		}
		GeTuiData d = new GeTuiData();
		// parse reads newline-separated key=value pairs.
		d.parse("id=7\ntitle=今晚夜读\ndo=radio_play\nsub_id=1");
		// the push SDK's broadcast, and the service its receiver starts
		new UmengDelayReceiver().onReceive(app, new Intent(UmengDelayReceiver.QUERYUMENG).putExtra("GeTuiData", d));
		// create, then startCommand with flags 0 and start id 1, as the system would run the
		// service.
		Robolectric.buildService(YtService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitShows(open, "正在直播间直播您订阅的今晚夜读");
		mineTab().findViewById(R.id.mine_notice).performClick();
		// Opening the tab again builds a new screen, so the notice must have been stored and not
		// only shown.
		waitShows(list(MyMsgActivity.class), "云电台直播间预告"); // kept for later
	}

	@Test
	public void myPrivateMessagesListTheDjsLetters() throws Exception {
		signIn();
		ActivityUtils.startActivity(app, MyPrivateMsgActivity.class);
		ListView lv = list(MyPrivateMsgActivity.class);
		waitShows(lv, "谢谢你一直收听夜读");
		// A letter row shows the DJ's name and the count 1.
		assertTrue(LiveRoomTest.shown(lv).containsAll(Arrays.asList("林夕", "1")));
		// The letters are requested for the signed-in user's number.
		assertEquals("13800000000", server.lastCall("privateLetter").params.get("usr"));
	}
}
