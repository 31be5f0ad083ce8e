/*
 * Exercises the push path: broadcasts and fired alarms go to the manifest's receivers, the
 * YtService start intents they queue are collected and fed by hand to one service instance, and
 * results are read from the stub server's call log, the scheduled alarms, the notification manager
 * and the activity a tapped notification opens. yt is created before each test and startId grows
 * across its commands; getui is built only when Getui's service is asked for and is destroyed
 * after. Two binding singletons are cleared and a device id written before each test; the cached
 * gImei is blanked after.
 */
package cn.privilin.cloudfm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.PushActionActivity;
import cn.privilin.cloudfm.PushDelayReceiver;
import cn.privilin.cloudfm.UmengDelayReceiver;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.mine.MineTestBase;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GeTuiData;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.SolteTro_UmengInfoIOSReceiver;
import cn.soltetro.utils.SolteTro_UmengInfoReceiver;
import cn.soltetro.utils.TimerReceiver;
import cn.soltetro.utils.YtService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import stubserver.StubServer;

/**
 * Push: the system's broadcasts and alarms reach the app's receivers, which start
 * YtService; its polls of the stand-in server (getUmengMsg, getPushDetails), the binding it sends
 * (runBindDevice), the next alarms, the notifications and what tapping one opens.
 */
public class PushTest extends MineTestBase {
	/**
	 * One YtService per test; every YtService intent runYtService collects goes to this same
	 * instance, so state it keeps between commands carries through a test.
	 */
	private ServiceController<YtService> yt;
	/**
	 * Stays null unless runYtService saw a start for Getui's PushService; forgetDeviceId destroys
	 * it only then.
	 */
	private ServiceController<PushService> getui;
	/**
	 * Raised before each onStartCommand, so start ids run 1, 2, 3 across a test as the system
	 * would number them.
	 */
	private int startId;

	@Before
	public void freshPush() throws Exception {
		// the binding singletons keep the request of an earlier test
		for (String c : new String[] { "cn.soltetro.utils.uMengShow", "cn.soltetro.utils.uMengIOSShow" }) {
			Field f = Class.forName(c).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		yt = Robolectric.buildService(YtService.class).create();
		// the phone's id: read under Settings.System, which a phone answers from Settings.Secure
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	@After
	public void forgetDeviceId() throws Exception {
		if (getui != null) {
			getui.destroy();
		}
		Field f = SolteTroApplication.class.getDeclaredField("gImei");
		f.setAccessible(true);
		// gImei is static, so a value cached from this test's device id would otherwise reach the
		// next test.
		f.set(null, "");
	}

	/** Delivers a broadcast as the system would (to the receivers the manifest names). */
	private void broadcast(Intent i) {
		app.sendBroadcast(i);
		// sendBroadcast only queues; idling the main looper runs the receivers' onReceive before
		// this returns, so their startService calls are queued for runYtService.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Hands the app's startService intents for YtService (and Getui's service) to it; returns their actions. */
	private List<String> runYtService() {
		List<String> actions = new ArrayList<String>();
		Intent i;
		// Drains the started-service queue, dropping intents for any other service; each YtService
		// intent is recorded as its action and tig extra, a missing extra printing as null, as in
		// "start_push null".
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (YtService.class.getName().equals(i.getComponent().getClassName())) {
				actions.add(i.getAction() + " " + i.getStringExtra("tig"));
				yt.get().onStartCommand(i, 0, ++startId);
			} else if (PushService.class.getName().equals(i.getComponent().getClassName())) {
				getui = Robolectric.buildService(PushService.class, i).create().startCommand(0, 1);
			}
		}
		return actions;
	}

	private StubServer.Call waitCall(final String action, final String key, final String value) throws Exception {
		final StubServer.Call[] found = new StubServer.Call[1];
		waitFor(action + " " + key + "=" + value, new Callable<Boolean>() {
			public Boolean call() {
				for (StubServer.Call c : server.getCalls()) {
					// A null key matches any call of that action; the scan runs oldest first and
					// returns the first match, not the latest.
					if (c.action.equals(action) && (key == null || value.equals(c.params.get(key)))) {
						found[0] = c;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The alarm set for the receiver class, or null. */
	private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<? extends BroadcastReceiver> cls) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// Alarms are matched by the component of the intent saved in their PendingIntent; ones
			// without a component are skipped and the first match wins.
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return a;
			}
		}
		return null;
	}

	private Notification waitNotification(final String title) throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] n = new Notification[1];
		waitFor("notification " + title, new Callable<Boolean>() {
			public Boolean call() {
				for (Notification x : shadowOf(nm).getAllNotifications()) {
					// String.valueOf turns a missing title into "null", so a notification without
					// one never matches a real title.
					if (title.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
						n[0] = x;
						return true;
					}
				}
				return false;
			}
		});
		return n[0];
	}

	/** Taps the notification: the activity it opens, built as the system would. */
	private void tap(Notification n) {
		// The content intent is taken to target PushActionActivity; building it runs its
		// forwarding, and the activity it starts is read by the test from the started-activity
		// queue.
		Robolectric.buildActivity(PushActionActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
	}

	@Test
	public void afterBootTheBindingIsPolledAndThisDeviceBound() throws Exception {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("[start_push_umeng reboot]", runYtService().toString());
		waitCall("getUmengMsg", "uak", "cloudfm");
		assertEquals("reboot", server.lastCall("getUmengMsg").params.get("tig"));
		waitCall("getUmengMsg", "uak", "YOUR_UMENG_APPKEY");
		// runBindDevice is awaited with no param filter; its device id param, named dufaultIMEI,
		// must then be the id written before the test.
		StubServer.Call bind = waitCall("runBindDevice", null, null);
		assertEquals("9774d56d682e549c", bind.params.get("dufaultIMEI"));
		waitFor("poll time kept", new Callable<Boolean>() {
			public Boolean call() {
				// offTime is in milliseconds: 600 * 1000 = 600000, the same 600 s as the alarm
				// interval checked below.
				return CommUtils.getGTD(app).offTime == 600 * 1000L;
			}
		});
		// the next polls: every 600 s, each binding by its own receiver
		ShadowAlarmManager.ScheduledAlarm next = alarmFor(SolteTro_UmengInfoReceiver.class);
		assertEquals(600 * 1000L, next.interval);

		// the alarm fires: only the Android binding is polled again; the iOS one's: only that one
		int before = server.getCalls().size();
		broadcast(shadowOf(next.operation).getSavedIntent());
		assertEquals("[start_push_umeng reboot]", runYtService().toString());
		assertEquals("[cloudfm]", pollsSince(before));
		before = server.getCalls().size();
		broadcast(shadowOf(alarmFor(SolteTro_UmengInfoIOSReceiver.class).operation).getSavedIntent());
		assertEquals("[start_push_umeng reboot]", runYtService().toString());
		assertEquals("[YOUR_UMENG_APPKEY]", pollsSince(before));
	}

	/** The app keys of the binding polls since the n-th call, once there are some. */
	private String pollsSince(final int n) throws Exception {
		waitFor("poll", new Callable<Boolean>() {
			public Boolean call() {
				return polls(n).size() > 0;
			}
		});
		// The extra 300 ms lets a second poll arrive if one would, so a one-key result shows only
		// that binding was polled.
		runFor(300);
		return polls(n).toString();
	}

	/** The app keys of the binding polls since the n-th call. */
	private List<String> polls(int n) {
		List<String> keys = new ArrayList<String>();
		List<StubServer.Call> calls = server.getCalls();
		// subList from n to the end needs n at most the call count; n always comes from an earlier
		// size of the same log.
		for (StubServer.Call c : calls.subList(n, calls.size())) {
			if (c.action.equals("getUmengMsg")) {
				keys.add(c.params.get("uak"));
			}
		}
		return keys;
	}

	@Test
	public void networkChangePollsOnlyTwoHoursAfterTheLast() throws Exception {
		app.getSharedPreferences(TimerReceiver.PREFS_NAME, 0).edit()
				.putString(TimerReceiver.PUSH_RUN, "" + (System.currentTimeMillis() - 3 * 3600 * 1000L)).commit();
		broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertEquals("[start_push_umeng wifi]", runYtService().toString());
		broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertEquals("[]", runYtService().toString());
	}

	@Test
	public void pushAlarmPollsThePushMessageShowsItAndItsTapOpensIt() throws Exception {
		broadcast(new Intent(PushDelayReceiver.QUERYPUSH));
		// The push alarm yields two starts: start_simulate with tig push, and start_push without
		// tig.
		assertEquals("[start_simulate push, start_push null]", runYtService().toString());
		waitCall("getUmengMsg", "tig", "push");
		Notification n = waitNotification("今晚夜读");
		assertEquals("21:00 不见不散", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the next push poll after the message's interval
		ShadowAlarmManager.ScheduledAlarm next = alarmFor(PushDelayReceiver.class);
		assertTrue(next.triggerAtTime - System.currentTimeMillis() > 3500 * 1000L);
		tap(n);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertNotNull(open);
		assertTrue(open.getComponent().getClassName(), !PushActionActivity.class.getName().equals(open.getComponent().getClassName()));
	}

	@Test
	public void aPushedMessageIsKeptBroadcastShownAndItsTapOpensItAndIsCounted() throws Exception {
		final List<Serializable> got = new ArrayList<Serializable>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getSerializableExtra(YtService.EXTRA_GETUI_DATA));
			}
		}, new IntentFilter(YtService.RECEIVER_GETUI_DATA), Context.RECEIVER_NOT_EXPORTED);
		GeTuiData d = new GeTuiData();
		// GeTuiData.parse reads newline-separated key=value lines; id 8 is what the persisted list
		// and userClickPush's pid must show.
		d.parse("id=8\nfb_click=1\ntitle=新专辑上线\nsubtitle=快来听\ndo=album_details\nurl=" + server.getBaseUrl() + "/api/ServiceCenter.do\nsub_id=1001");
		broadcast(new Intent(UmengDelayReceiver.QUERYUMENG).putExtra("GeTuiData", d));
		assertEquals("[start_bind getui_msg]", runYtService().toString());
		// A second idle lets the broadcast YtService sent during its command reach the receiver
		// registered above.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals("新专辑上线", ((GeTuiData) got.get(0)).title);
		@SuppressWarnings("unchecked")
		ArrayList<GeTuiData> kept = (ArrayList<GeTuiData>) ObjectUtils.loadObjectData(SolteTroApplication.gFilePath + "/" + YtService.MSG_FILE);
		assertEquals(8, kept.get(0).id);
		tap(waitNotification("新专辑上线"));
		assertEquals(NewAlbumInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("8", waitCall("userClickPush", null, null).params.get("pid"));
		assertNull(server.lastCall("getPushDetails"));
	}

	@Test
	public void messagesPostedForThisDeviceComeThroughGetuiEachAtItsTime() throws Exception {
		// mRunningPushManager is cleared before the mine tab opens, and the starts it queues are
		// run before the client id is read.
		SolteTroApplication.mRunningPushManager = false;
		mineTab();
		runYtService();
		String cid = PushManager.getInstance().getClientid(app);
		// later is one hour ahead in CommUtils's date text; it goes out as the first payload's
		// sub_time.
		String later = CommUtils.convertMillsToDate(System.currentTimeMillis() + 3600 * 1000L);
		for (String payload : new String[] { "id=21\ntitle=夜读开播\ndo=radio_play\nsub_id=1\nsub_time=" + later,
				"id=22\ntitle=新专辑上线\ndo=album_details\nsub_id=1001\nurl=" + server.getBaseUrl() + "/api/ServiceCenter.do" }) {
			server.call("getuiPush", "cid=" + cid + "&payload=" + URLEncoder.encode(payload, "UTF-8"));
		}
		final List<String> started = new ArrayList<String>();
		waitFor("the message without a time", new Callable<Boolean>() {
			public Boolean call() {
				// Each runYtService drains the queue, so its results are gathered across attempts
				// until the untimed message's start shows up.
				started.addAll(runYtService());
				return started.contains("start_bind getui_msg");
			}
		});
		tap(waitNotification("新专辑上线"));
		assertEquals(NewAlbumInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the other at its sub_time
		ShadowAlarmManager.ScheduledAlarm at = alarmFor(UmengDelayReceiver.class);
		// Compared with later turned back into millis by CommUtils, the same text the payload
		// carried.
		assertEquals(CommUtils.dateConverToLongTime(later), at.triggerAtTime);
		broadcast(shadowOf(at.operation).getSavedIntent());
		assertEquals("[start_bind getui_msg]", runYtService().toString());
		waitNotification("夜读开播");
	}
}
