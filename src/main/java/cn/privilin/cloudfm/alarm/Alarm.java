package cn.privilin.cloudfm.alarm;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One timed play: at time (or at hour:minutes on the days of daysOfWeek) the radio whose id is
 * item starts playing, optionally recorded (enabledrecord) and stopped after ihour:iminutes
 * (enabledinterval). A programme booking is a one-shot alarm with the programme's name as label.
 * Kept by Alarms; carried to AlarmReceiver as raw Parcel bytes.
 */
public class Alarm implements Parcelable {
	public int id = -1;
	public boolean enabled = true;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek = new DaysOfWeek(0);
	/** When it goes off next, in ms. */
	public long time;
	/** The radio's id (CommUtils.GetTimerRadioBean). */
	public String item = "";
	public String radioName = "";
	public String label = "";
	public boolean enabledrecord = false;
	public boolean enabledinterval = false;
	public int ihour;
	public int iminutes;

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p, null);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	public Alarm() {
	}

	/** Reads what writeToParcel wrote; context is not needed. */
	public Alarm(Parcel p, Context context) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		time = p.readLong();
		item = nonNull(p.readString());
		radioName = nonNull(p.readString());
		label = nonNull(p.readString());
		enabledrecord = p.readInt() == 1;
		enabledinterval = p.readInt() == 1;
		ihour = p.readInt();
		iminutes = p.readInt();
	}

	/** A row of Alarms' table (columns as in Alarms.COLUMNS). */
	Alarm(Cursor c) {
		id = c.getInt(0);
		enabled = c.getInt(1) == 1;
		hour = c.getInt(2);
		minutes = c.getInt(3);
		daysOfWeek = new DaysOfWeek(c.getInt(4));
		time = c.getLong(5);
		item = nonNull(c.getString(6));
		radioName = nonNull(c.getString(7));
		label = nonNull(c.getString(8));
		enabledrecord = c.getInt(9) == 1;
		enabledinterval = c.getInt(10) == 1;
		ihour = c.getInt(11);
		iminutes = c.getInt(12);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(daysOfWeek == null ? 0 : daysOfWeek.getCoded());
		p.writeLong(time);
		p.writeString(item);
		p.writeString(radioName);
		p.writeString(label);
		p.writeInt(enabledrecord ? 1 : 0);
		p.writeInt(enabledinterval ? 1 : 0);
		p.writeInt(ihour);
		p.writeInt(iminutes);
	}

	/** The alarm as the bytes AlarmReceiver reads from extra intent.extra.alarm_raw. */
	public byte[] toRawBytes() {
		Parcel out = Parcel.obtain();
		try {
			writeToParcel(out, 0);
			return out.marshall();
		} finally {
			out.recycle();
		}
	}

	@Override
	public String toString() {
		return "Alarm[id=" + id + ", enabled=" + enabled + ", " + hour + ":" + minutes + ", days="
				+ (daysOfWeek == null ? 0 : daysOfWeek.getCoded()) + ", time=" + time + ", item=" + item
				+ ", label=" + label + ", record=" + enabledrecord + ", interval=" + enabledinterval + " "
				+ ihour + ":" + iminutes + "]";
	}
}
