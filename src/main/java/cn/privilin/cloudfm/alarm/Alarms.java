package cn.privilin.cloudfm.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The store of timed plays (Alarm) and their scheduling. Alarms live in the SQLite database
 * alarms.db; setNextAlert puts the soonest enabled one into AlarmManager as a broadcast of action
 * internetRadio.all.alarm.ALARM_ALERT to AlarmReceiver, carrying the alarm as raw Parcel bytes in
 * intent.extra.alarm_raw. One-shot alarms (bookings) whose time passed more than a minute ago are
 * dropped.
 */
public class Alarms {
	public static final String ALARM_ALERT_ACTION = "internetRadio.all.alarm.ALARM_ALERT";
	public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";

	private static final String TABLE = "alarms";
	static final String[] COLUMNS = { "_id", "enabled", "hour", "minutes", "daysofweek", "alarmtime",
			"item", "radioname", "label", "record", "interval", "ihour", "iminutes" };
	/** A one-shot alarm this much late still goes off (AlarmManager fires past times at once). */
	private static final long LATE_GRACE_MS = 60 * 1000L;

	private static DbHelper sHelper;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, enabled INTEGER, "
					+ "hour INTEGER, minutes INTEGER, daysofweek INTEGER, alarmtime INTEGER, item TEXT, "
					+ "radioname TEXT, label TEXT, record INTEGER, interval INTEGER, ihour INTEGER, "
					+ "iminutes INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static synchronized SQLiteDatabase db(Context context) {
		if (sHelper == null) {
			Context app = context != null ? context.getApplicationContext() : null;
			if (app == null) {
				app = context != null ? context : SolteTroApplication.getContext();
			}
			sHelper = new DbHelper(app);
		}
		return sHelper.getWritableDatabase();
	}

	private static ContentValues values(Alarm a) {
		ContentValues v = new ContentValues();
		v.put("enabled", a.enabled ? 1 : 0);
		v.put("hour", a.hour);
		v.put("minutes", a.minutes);
		v.put("daysofweek", a.daysOfWeek == null ? 0 : a.daysOfWeek.getCoded());
		v.put("alarmtime", a.time);
		v.put("item", a.item);
		v.put("radioname", a.radioName);
		v.put("label", a.label);
		v.put("record", a.enabledrecord ? 1 : 0);
		v.put("interval", a.enabledinterval ? 1 : 0);
		v.put("ihour", a.ihour);
		v.put("iminutes", a.iminutes);
		return v;
	}

	/** Stores a new alarm (a repeating one gets its next time) and reschedules; returns its id. */
	public static int addAlarm(Context context, Alarm alarm) {
		if (alarm.daysOfWeek != null && alarm.daysOfWeek.isRepeatSet()) {
			alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek, System.currentTimeMillis());
		}
		long id = db(context).insert(TABLE, null, values(alarm));
		alarm.id = (int) id;
		LogUtils.d("Alarms add " + alarm);
		setNextAlert(context);
		return alarm.id;
	}

	/** Saves the changes of a stored alarm and reschedules. */
	public static void setAlarm(Context context, Alarm alarm) {
		if (alarm.daysOfWeek != null && alarm.daysOfWeek.isRepeatSet()) {
			alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek, System.currentTimeMillis());
		}
		db(context).update(TABLE, values(alarm), "_id=?", new String[] { String.valueOf(alarm.id) });
		setNextAlert(context);
	}

	/** Removes the alarm and reschedules the rest. */
	public static void deleteAlarm(Context context, int id) {
		if (id < 0) {
			return;
		}
		db(context).delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
		LogUtils.d("Alarms delete " + id);
		setNextAlert(context);
	}

	/** The stored alarm with this id, or null. The resolver is not needed: the store is the app's own. */
	public static Alarm getAlarm(ContentResolver cr, int id) {
		return getAlarm(SolteTroApplication.getContext(), id);
	}

	public static Alarm getAlarm(Context context, int id) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, COLUMNS, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
			if (c.moveToFirst()) {
				return new Alarm(c);
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** Every stored alarm, soonest first. */
	public static ArrayList<Alarm> getAlarms(Context context) {
		ArrayList<Alarm> list = new ArrayList<Alarm>();
		Cursor c = null;
		try {
			c = db(context).query(TABLE, COLUMNS, null, null, null, null, "alarmtime ASC");
			while (c.moveToNext()) {
				list.add(new Alarm(c));
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** The one-shot alarm of this radio at exactly this time, or null. */
	public static Alarm findAlarm(Context context, String item, long time) {
		Cursor c = null;
		try {
			c = db(context).query(TABLE, COLUMNS, "item=? AND alarmtime=? AND daysofweek=0",
					new String[] { item == null ? "" : item, String.valueOf(time) }, null, null, null);
			if (c.moveToFirst()) {
				return new Alarm(c);
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** The next time after now that hour:minute falls on one of the days (any day when none is set). */
	public static long calculateAlarm(int hour, int minute, DaysOfWeek days, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		int add = days == null ? -1 : days.getNextAlarm(c);
		if (add > 0) {
			c.add(Calendar.DAY_OF_YEAR, add);
		}
		return c.getTimeInMillis();
	}

	/**
	 * Puts the soonest enabled alarm into AlarmManager (or cancels the pending one when there is
	 * none). Repeating alarms get their next time; one-shots long past are dropped.
	 */
	public static void setNextAlert(Context context) {
		if (context == null) {
			context = SolteTroApplication.getContext();
		}
		if (context == null) {
			return;
		}
		long now = System.currentTimeMillis();
		Alarm next = null;
		ArrayList<Alarm> all = getAlarms(context);
		for (int i = 0; i < all.size(); i++) {
			Alarm a = all.get(i);
			if (!a.enabled) {
				continue;
			}
			if (a.daysOfWeek != null && a.daysOfWeek.isRepeatSet()) {
				long t = calculateAlarm(a.hour, a.minutes, a.daysOfWeek, now);
				if (t != a.time) {
					a.time = t;
					db(context).update(TABLE, values(a), "_id=?", new String[] { String.valueOf(a.id) });
				}
			} else if (a.time < now - LATE_GRACE_MS) {
				LogUtils.d("Alarms drop expired " + a);
				db(context).delete(TABLE, "_id=?", new String[] { String.valueOf(a.id) });
				continue;
			}
			if (next == null || a.time < next.time) {
				next = a;
			}
		}
		if (next != null) {
			enableAlert(context, next);
		} else {
			disableAlert(context);
		}
	}

	private static int immutable() {
		return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
	}

	private static Intent alertIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ALARM_ALERT_ACTION);
		return intent;
	}

	private static void enableAlert(Context context, Alarm alarm) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			return;
		}
		Intent intent = alertIntent(context);
		intent.putExtra(ALARM_RAW_DATA, alarm.toRawBytes());
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | immutable());
		if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
			// without the exact-alarm permission the system may shift it by a few minutes
			am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.time, sender);
		} else if (Build.VERSION.SDK_INT >= 23) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.time, sender);
		} else if (Build.VERSION.SDK_INT >= 19) {
			am.setExact(AlarmManager.RTC_WAKEUP, alarm.time, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, alarm.time, sender);
		}
		LogUtils.d("Alarms next alert " + alarm);
	}

	private static void disableAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, alertIntent(context),
				PendingIntent.FLAG_NO_CREATE | immutable());
		if (am != null && sender != null) {
			am.cancel(sender);
			sender.cancel();
		}
	}
}
