package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.PushMsgProtocol;
import cn.privilin.cloudfm.MyMsgActivity;
import cn.privilin.cloudfm.PushActionActivity;
import cn.privilin.cloudfm.PushDelayReceiver;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The push service. Started with:
 * - start_push_umeng (tig; TimerReceiver at boot / on network change, the poll alarms): polls the
 *   push binding (UmengMsgManager; UmengIOSMsgManager too, or only the one named by the extra
 *   target); the first time after the service starts it also starts the push-message poll;
 * - start_simulate (tig "push"; PushDelayReceiver): polls the binding as triggered by push;
 * - start_push (PushDelayReceiver): polls the push message (getPushDetails, PushMsgProtocol),
 *   shows a new one as a notification when its start time comes, and sets the next poll
 *   (Delay_PUSH alarm to PushDelayReceiver) after the message's interval;
 * - start_bind (tig "getui_msg", extra GeTuiData; UmengDelayReceiver): a pushed message. It is
 *   kept in the message list (gFilePath/_msg_, newest first, MyMsgActivity reads it), broadcast
 *   as RECEIVER_GETUI_DATA (extra gettuidata) and shown as a notification.
 * Tapping a notification opens PushActionActivity, which runs the message's action.
 */
@SuppressLint("HandlerLeak")
public class YtService extends Service {
	public static final String ACTION_START_PUSH_UMENG = "start_push_umeng";
	public static final String ACTION_START_SIMULATE = "start_simulate";
	public static final String ACTION_START_PUSH = "start_push";
	public static final String ACTION_START_BIND = "start_bind";

	/** Extra of start_push_umeng: TARGET_ANDROID or TARGET_IOS polls only that binding. */
	public static final String EXTRA_TARGET = "target";
	public static final String TARGET_ANDROID = "android";
	public static final String TARGET_IOS = "ios";

	public static final String RECEIVER_GETUI_DATA = "RECEIVER_GETUI_DATA";
	public static final String EXTRA_GETUI_DATA = "gettuidata";
	/** Message list file under gFilePath. */
	public static final String MSG_FILE = "_msg_";
	private static final int MAX_MSG = 50;

	private static final String CHANNEL_ID = "push";
	private static final int NOTIFY_PUSH = 5300;
	private static final int NOTIFY_GETUI = 5400;
	private static final String PREF_LAST_PUSH = "LastShownPush";

	private UmengMsgManager mUmeng;
	private UmengIOSMsgManager mUmengIOS;
	private PushMsgProtocol mPushPage;
	/** True once this service has polled push messages (and set the next poll). */
	private boolean mPushStarted = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PushMsgProtocol.MSG_WHAT_OK:
			case PushMsgProtocol.MSG_WHAT_DATA_NOT_CHANGE: {
				PushMsgData d = mPushPage.getPushMsgData();
				if (d != null) {
					showPushLater(d);
				}
				schedulePush(mPushPage.getPushDuration());
			}
				break;
			case PushMsgProtocol.MSG_WHAT_FAIL:
				schedulePush(PushMsgProtocol.DefalutPushDuration);
				break;
			default:
				break;
			}
		}
	};

	/** Starts the polls (start_push_umeng with tig), e.g. when the app starts with tig "start". */
	public static void startPolling(Context context, String tig) {
		if (context == null) {
			return;
		}
		Intent i = new Intent(context, YtService.class);
		i.setAction(ACTION_START_PUSH_UMENG);
		i.putExtra("tig", tig);
		try {
			context.startService(i);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (SolteTroApplication.mContext == null) {
			SolteTroApplication.mContext = getApplicationContext();
		}
		if (TextUtils.isEmpty(SolteTroApplication.gFilePath)) {
			CommUtils.InitSD();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			handleCommand(intent);
		}
		return START_NOT_STICKY;
	}

	private void handleCommand(Intent intent) {
		String action = intent.getAction();
		String tig = intent.getStringExtra("tig");
		LogUtils.DebugLog("YtService " + action + " tig " + tig);
		if (ACTION_START_PUSH_UMENG.equals(action)) {
			String target = intent.getStringExtra(EXTRA_TARGET);
			String t = TextUtils.isEmpty(tig) ? "start" : tig;
			if (!TARGET_IOS.equals(target)) {
				getUmeng().start(t);
			}
			if (!TARGET_ANDROID.equals(target)) {
				getUmengIOS().start(t);
			}
			if (!mPushStarted) {
				queryPush();
			}
		} else if (ACTION_START_SIMULATE.equals(action)) {
			getUmeng().start(TextUtils.isEmpty(tig) ? "push" : tig);
		} else if (ACTION_START_PUSH.equals(action)) {
			queryPush();
		} else if (ACTION_START_BIND.equals(action)) {
			Serializable o = intent.getSerializableExtra("GeTuiData");
			if (o instanceof GeTuiData) {
				onGeTuiData((GeTuiData) o, tig);
			}
		}
	}

	private UmengMsgManager getUmeng() {
		if (mUmeng == null) {
			mUmeng = new UmengMsgManager(getApplicationContext());
		}
		return mUmeng;
	}

	private UmengIOSMsgManager getUmengIOS() {
		if (mUmengIOS == null) {
			mUmengIOS = new UmengIOSMsgManager(getApplicationContext());
		}
		return mUmengIOS;
	}

	// ---- push messages (getPushDetails)

	private void queryPush() {
		mPushStarted = true;
		if (mPushPage == null) {
			mPushPage = new PushMsgProtocol(null, mHandler, null);
			mPushPage.setShowWaitDialogState(false);
		}
		mPushPage.refresh(null);
	}

	/** The next push poll in seconds: Delay_PUSH to PushDelayReceiver. */
	private void schedulePush(int seconds) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			return;
		}
		Intent i = new Intent(this, PushDelayReceiver.class);
		i.setAction(PushDelayReceiver.QUERYPUSH);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pi);
		LogUtils.DebugLog("YtService next push poll in " + seconds + " s");
	}

	/** A message not shown yet: now, or at its start time; nothing once its end time is past. */
	private void showPushLater(final PushMsgData d) {
		final String key = d.pushId + "_" + d.start_time;
		SharedPreferences sp = getSharedPreferences("PushSetting", Context.MODE_PRIVATE);
		if (key.equals(sp.getString(PREF_LAST_PUSH, ""))) {
			return;
		}
		long now = System.currentTimeMillis();
		if (d.end_time > 0 && now > d.end_time) {
			return;
		}
		sp.edit().putString(PREF_LAST_PUSH, key).commit();
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(YtService.this, PushActionActivity.class);
				i.putExtra(PushActionActivity.EXTRA_PUSH_DATA, d);
				showNotification(NOTIFY_PUSH + (d.pushId % 100), d.name, d.intro, i);
				StatService.onEvent(YtService.this, "push_show", d.name, 1);
			}
		};
		if (d.start_time > now) {
			mHandler.postDelayed(show, d.start_time - now);
		} else {
			show.run();
		}
	}

	// ---- pushed messages (GeTuiData)

	@SuppressWarnings("unchecked")
	private void onGeTuiData(GeTuiData d, String tig) {
		d.receiveTime = System.currentTimeMillis();
		String path = SolteTroApplication.gFilePath + File.separator + MSG_FILE;
		ArrayList<GeTuiData> list = null;
		Object o = ObjectUtils.loadObjectData(path);
		if (o instanceof ArrayList) {
			list = (ArrayList<GeTuiData>) o;
		}
		if (list == null) {
			list = new ArrayList<GeTuiData>();
		}
		list.add(d);
		Collections.sort(list, new MyMsgActivity.ComparatorValues());
		while (list.size() > MAX_MSG) {
			list.remove(list.size() - 1);
		}
		ObjectUtils.saveObjectData(list, path);

		Intent b = new Intent(RECEIVER_GETUI_DATA);
		b.setPackage(getPackageName());
		b.putExtra(EXTRA_GETUI_DATA, d);
		sendBroadcast(b);

		Intent i = new Intent(this, PushActionActivity.class);
		i.putExtra(PushActionActivity.EXTRA_GETUI_DATA, d);
		showNotification(NOTIFY_GETUI + (d.id % 100), d.title, d.subtitle, i);
		StatService.onEvent(this, "getui_show", tig == null ? "" : tig, 1);
	}

	// ---- notifications

	private void showNotification(int id, String title, String text, Intent tap) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			if (nm.getNotificationChannel(CHANNEL_ID) == null) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			b = new Notification.Builder(this, CHANNEL_ID);
		} else {
			b = new Notification.Builder(this);
		}
		tap.setAction("push_" + id);
		PendingIntent pi = PendingIntent.getActivity(this, id, tap,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		b.setSmallIcon(R.drawable.ic_launcher_notification)
				.setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
				.setContentText(text == null ? "" : text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi);
		nm.notify(id, b.build());
	}
}
