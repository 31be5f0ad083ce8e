/*
 * Models one radio program read from JSON and answers schedule questions about it. parse fills the
 * times, playback URL, counts, station, weekly play_time slots, chat-room entries, DJs and
 * on-demand list. It then appends a schedule text built by getAllProgram to introduction.
 * getNextProgramPlayTimeData and isCurProgram compare the slots with the device clock; when no
 * slot applies they use the program-level start_time and end_time. Equality is by id alone.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramData extends GeneralBaseData {
	private static final long serialVersionUID = 2L;

	public String special_area = "";
	public String start_time = "";
	public String end_time = "";
	public String played_time = "";
	public String playback_url = "";
	public String backDate = "";
	public int downloadState = -10;
	public String listened_count = "";
	public String comment_count = "";

	public ArrayList<ProgramPlayTimeData> play_time = new ArrayList<ProgramPlayTimeData>();
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public AodListData aodListData = new AodListData();
	public ArrayList<GetChatRoomConData> chatRoomConDatas = new ArrayList<GetChatRoomConData>();
	public RadioData radio = new RadioData();

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			// Base fields are parsed first. type is set after them, and url is replaced by
			// playback_url.
			super.parse(jo);
			type = 3;
			start_time = JsonUtils.getString(jo, "start_time");
			end_time = JsonUtils.getString(jo, "end_time");
			special_area = JsonUtils.getString(jo, "special_area");
			playback_url = JsonUtils.getString(jo, "playback_url");

			url = playback_url;
			comment_count = JsonUtils.getString(jo, "comment_count");
			listened_count = JsonUtils.getString(jo, "listened_count");

			{
				radio.parse(JsonUtils.getJSONObject(jo, "radio"));
			}

			// Slots are appended in array order. An exception ends the loop quietly, keeping the
			// slots already added; the crc block below does the same for any exception.
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "play_time");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ProgramPlayTimeData item = new ProgramPlayTimeData();
						play_time.add(item);
						item.parse((JSONObject) jsonArray.get(i));
					}
				}
			} catch (JSONException e) {
			}

			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "crc");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						GetChatRoomConData item = new GetChatRoomConData();
						chatRoomConDatas.add(item);
						item.parse((JSONObject) jsonArray.get(i));
					}
				}
			} catch (Exception e) {
				 
			}
			
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "dj");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						DjData item = new DjData();
						item.parse((JSONObject) jsonArray.get(i));
						dj.add(item);
					}
				}
			} catch (JSONException e) {
			}

			// The on-demand list reads from the whole program object, not from a nested one.
			aodListData.parse(jo);

			// 增加播出时段
			StringBuffer sb = new StringBuffer();
			// Example: introduction "Talk" plus one slot with week 1 from 08:00 to 09:00 gives
			// eight spaces, "Talk", a newline, the schedule heading, a newline and that day's
			// label followed by "08:00-09:00". Each parse appends again, so parsing one instance
			// twice repeats the heading.
			sb.append("        ");
			sb.append(introduction);
			sb.append("\n播出时段");
			String str = getAllProgram();
			if (!TextUtils.isEmpty(str)) {
				sb.append("\n");
				sb.append(str);
			}
			introduction = sb.toString();
		}

		printMe();
	}

	public String getAllProgram() {
		StringBuffer sb = new StringBuffer();
		Context c = SolteTroApplication.mContext;
		String[] week = new String[] { "周日", "周一", "周二", "周三", "周四", "周五",
				"周六" };
		if (c != null) {
			week[0] = "周日";
			week[1] = "周一";
			week[2] = "周二";
			week[3] = "周三";
			week[4] = "周四";
			week[5] = "周五";
			week[6] = "周六";
		}

		for (int i = 0; i < play_time.size(); i++) {
			ProgramPlayTimeData d = play_time.get(i);
			// Slots whose week is 7 or more have no label and are left out. Each kept slot adds
			// one line ending in a newline.
			if (d.week < week.length) {
				sb.append(week[d.week]).append(" ").append(d.start_time)
						.append("-").append(d.end_time).append("\n");
			}
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ProgramData) {
			return TextUtils.equals(((ProgramData) o).id, id);
		}
		return false;
	}

	public ProgramPlayTimeData getNextProgramPlayTimeData() {
		ProgramPlayTimeData ret = null;
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the 0 to
		// 6 numbering that slot weeks are matched against.
		int index = c.get(Calendar.DAY_OF_WEEK);
		index --;
		ProgramPlayTimeData d = checkProgram(index, play_time);
		if (d != null)
		{
			int h1 = c.get(Calendar.HOUR_OF_DAY);
			int m1 = c.get(Calendar.MINUTE);
			
			String v[] = d.start_time.split(":");
			if (v.length == 2)
			{
				int h2 = CommUtils.convert2int(v[0]);
				int m2 = CommUtils.convert2int(v[1]);
				
				// Compares minutes since midnight. For example, at 10:30 (630) a 09:00 start (540)
				// has passed, so the search begins tomorrow. A start_time that does not split into
				// two parts leaves index on today.
				if ((h1*60+m1) < (h2 * 60 +m2))
				{
					ret = d;
					return ret;
				}
				else
				{
					index++;
				}
			}
		}
		// Eight days are scanned from index, wrapping with % 7. After today's slot has passed, a
		// program that airs only today is found again one week on.
		for (int i = index; i <= index + 7; i++) {
			d = checkProgram(i % 7, play_time);
			if (d != null) {
				ret = d;
				break;
			}
		}

		if (ret == null) // 此时list为空
		{
			ret = new ProgramPlayTimeData();
			ret.start_time = start_time;
			ret.end_time = end_time;
		}
		return ret;
	}

	private ProgramPlayTimeData checkProgram(int week,
			ArrayList<ProgramPlayTimeData> list) {
		ProgramPlayTimeData ret = null;

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).week == week) {
				ret = list.get(i);
				break;
			}
		}

		return ret;
	}

	private String getTimestamp() {
		// HH gives zero-padded 24-hour time, so string comparison with other zero-padded HH:mm
		// values follows clock order.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
		Date date = new Date();
		return df.format(date);// new Date()为获取当前系统时间
	}

	public boolean isCurProgram() {

		int curDay = CommUtils.dayForWeek(CommUtils.getNowDate());

		// With slots present, only the first slot whose week equals today's number from
		// CommUtils.dayForWeek is tested, and no slot for today gives false. Without slots, the
		// program-level times are used.
		if (played_time != null && play_time.size() > 0) {
			for (ProgramPlayTimeData tData : play_time) {
				if (curDay == tData.week) {
					return isWithin(tData.start_time, tData.end_time);
				}
			}
		} else {
			return isWithin(start_time, end_time);
		}
		return false;
	}

	private boolean isWithin(String start, String end) {
		boolean ret = false;
		String curTime = getTimestamp();

		// An end before the start means the program crosses midnight. For example, start 23:00
		// with end 01:00 becomes end 25:00, so 23:30 counts as inside.
		if (end.compareTo(start) < 0) {
			String v[] = end.split(":");
			if (v.length == 2) {
				int h = CommUtils.convert2int(v[0]);
				h += 24;
				end = Integer.toString(h) + ":" + v[1];
			}
		}

		// The start is inclusive and the end exclusive.
		if (curTime.compareTo(start) >= 0 && curTime.compareTo(end) < 0) {
			ret = true;
		}
		return ret;
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe type: " + type);
		LogUtils.DebugLog("printMe start_time: " + start_time);
		LogUtils.DebugLog("printMe end_time: " + end_time);
	}

	@Override
	public String getKey() {
		return null;
	}

	/**
	 * Each DJ name gets a leading space, so names A and B give " A B".
	 */
	public String getDJ() {
		String djStr = "";
		if (dj != null) {
			for (int i = 0; i < dj.size(); i++) {
				djStr += " " + dj.get(i).name;
			}
		}
		return djStr;
	}

	public String getLogo() {
		String logo = "";
		if (radio != null) {
			logo = radio.logo;
		}

		return logo;
	}

	public String getDownLoadName() {
		String s;
		// backDate "0" uses today's date and any other value uses yesterday's. The time colons
		// become &, which stays as literal text in the pattern. For example, name News with 08:00
		// to 09:00 gives "News_", then the date, a space and "08&00-09&00".
		if (backDate.equals("0")) {
			// 当天数据命名为：节目名称_年-月-日 开始时间-结束时间（":"替换为"&"）
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd " + start_time.replace(":", "&") + "-"
							+ end_time.replace(":", "&"));
			String dateString = formatter.format(date);

			s = name + "_" + dateString;
		} else {
			// 其他数据使用前一天的日期命名
			Date date = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(calendar.DATE, -1);// 日期往前移动一天
			date = calendar.getTime();

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd " + start_time.replace(":", "&") + "-"
							+ end_time.replace(":", "&"));
			String dateString = formatter.format(date);
			
			s = name + "_" + dateString;
		}

		return s;
	}
	

	 
}
