/*
 * Drives system events through the Robolectric app and checks how it reacts. A handler collects
 * the messages the location helper posts. The download list is read after a Wi-Fi disconnect
 * broadcast, and open screens and stopped services are read after the exit action. Recording state
 * is read after a media-unmounted broadcast. The fix on the location client is static and shared
 * by all tests, so it is cleared after each one, and broadcasts go through a helper that runs
 * receivers before any assertion.
 */
package cn.privilin.cloudfm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.privilin.cloudfm.Location;
import cn.privilin.cloudfm.MineSettingActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.bean.LocationItem;
import cn.privilin.cloudfm.downloadmanager.DownloadData;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.mine.MineTestBase;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayServer;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * The app's answers to the system: a location fix, Wi-Fi lost, the exit broadcast and
 * the SD card taken out, each delivered as the phone would (to the receivers the manifest or the
 * main screen registers).
 */
public class SystemReceiversTest extends MineTestBase {

	/**
	 * Clearing the static fix keeps a later test from inheriting this test's location; with no fix
	 * set, a start reports failure, which the second half of the location test relies on.
	 */
	@After
	public void noFix() {
		LocationClient.setFix(null);
	}

	private void broadcast(Intent i) {
		// Sending only queues delivery on the main looper; idling it runs every receiver at once,
		// so callers can assert straight after this returns.
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLocationFixIsReportedWithItsAddressAndNoFixAsAFailure() throws Exception {
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setProvince("上海市");
		fix.setCity("上海市");
		fix.setDistrict("黄浦区");
		LocationClient.setFix(fix);
		final List<Message> got = new ArrayList<Message>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) keeps a copy, because the looper recycles the delivered
				// message after handleMessage returns and its fields would otherwise change under
				// the list.
				got.add(Message.obtain(msg));
			}
		};
		new Location(app, h).startLocation();
		// Advances the main looper by three seconds of virtual time, and exactly one message must
		// have been posted by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, got.size());
		assertEquals(Location.MSG_WHAT_LOCATION, got.get(0).what);
		assertEquals(Location.MSG_ARG1_OK, got.get(0).arg1);
		LocationItem item = (LocationItem) got.get(0).getData().getSerializable("locationitem");
		assertEquals("黄浦区", item.getDistrict());
		assertEquals(121.47, item.getLongitude(), 1e-9);

		// The same handler and list are reused, so the failure report of this second start is the
		// list's second entry, read at index 1.
		LocationClient.setFix(null);
		new Location(app, h).startLocation();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Location.MSG_ARG1_ERROR, got.get(1).arg1);
	}

	@Test
	public void wifiLostStopsTheDownloads() throws Exception {
		AlbumChaptersListData album = fetchAlbum("1001");
		// The add must report 1 before Wi-Fi is lost, so that there are downloads in the list for
		// the disconnect to act on.
		assertTrue(DownloadManager.getInstance().addNoToast(album.mList, app) == 1);
		// The extra carries a disconnected Wi-Fi network info built by the shadow, shaped like the
		// one the platform attaches to a network state change.
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.DISCONNECTED)));
		// Lets the pending download work run before the list is read.
		runFor(500);
		// what had not finished stays in the list, stopped (a finished download leaves it)
		List<DownloadData> left = DownloadManager.getInstance().getFileList();
		assertTrue(left.size() > 0);
		// Each entry still listed must be neither running nor waiting.
		for (DownloadData d : left) {
			assertFalse(d.running() || d.getIsWaiting());
		}
	}

	@Test
	public void exitBroadcastWhileSettingsAreOpenStopsThePlayerAndClosesEveryScreen() throws Exception {
		SolteTroMainActivity main = mineTab();
		main.findViewById(R.id.mine_setting).performClick();
		MineSettingActivity settings = started(MineSettingActivity.class);
		broadcast(new Intent("cn.privilin.cloudfm.action.exit"));
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		// Stopped services are recorded by the application shadow in order, and the first one
		// taken must be the player service.
		assertEquals(PlayServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void cardTakenOutStopsThePlayersRecording() throws Exception {
		// an earlier test's screens are still attached to the shared receiver
		Field f = Class.forName("cn.privilin.cloudfm.SDCardBroadcastReceiver").getDeclaredField("gInstance");
		// The field is private and static, so reflection clears it, and the main screen opened
		// next no longer finds the earlier instance.
		f.setAccessible(true);
		f.set(null, null);
		mineTab();
		openPlayer(fetchRadio(), 0);
		PlayManager.getInstance().StartToRecord();
		deliver();
		// Recording must be on before the card goes, so that the false read afterwards comes from
		// the unmount broadcast.
		assertTrue(PlayManager.getInstance().Recording());
		broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard1")));
		assertFalse(PlayManager.getInstance().Recording());
	}
}
