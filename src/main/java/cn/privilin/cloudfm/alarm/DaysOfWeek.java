package cn.privilin.cloudfm.alarm;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The weekdays an alarm repeats on, as a bit set: bit 0 Monday … bit 6 Sunday. An empty set is a
 * one-shot alarm (a booked programme).
 */
public class DaysOfWeek implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String[] NAMES = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private int mDays;

	public DaysOfWeek(int days) {
		mDays = days & 0x7f;
	}

	/** The days as a bit set. */
	public int getCoded() {
		return mDays;
	}

	/** day: 0 Monday … 6 Sunday. */
	public void set(int day, boolean set) {
		if (set) {
			mDays |= (1 << day);
		} else {
			mDays &= ~(1 << day);
		}
	}

	public boolean isSet(int day) {
		return (mDays & (1 << day)) != 0;
	}

	public boolean isRepeatSet() {
		return mDays != 0;
	}

	/**
	 * Days from c's day to the next day in the set (0 when c's day is in the set), or -1 when the
	 * set is empty.
	 */
	public int getNextAlarm(Calendar c) {
		if (mDays == 0) {
			return -1;
		}
		// Calendar: Sunday 1 … Saturday 7; here Monday 0 … Sunday 6
		int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < 7; i++) {
			if (isSet((today + i) % 7)) {
				return i;
			}
		}
		return -1;
	}

	/** "每天", "周一 周三", or "" for a one-shot alarm. */
	@Override
	public String toString() {
		if (mDays == 0) {
			return "";
		}
		if (mDays == 0x7f) {
			return "每天";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (isSet(i)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(NAMES[i]);
			}
		}
		return sb.toString();
	}
}
