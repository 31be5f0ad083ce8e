/*
 * Shows an album's introduction screen. onCreate reads the AlbumData from the intent extras, then
 * initView wires the views and setData fills the title, the intro text, the DJ row and a
 * broadcast-schedule text. The schedule text comes from updateLiveTime. It turns each program's
 * play times into liveDay entries, and getLiveStr collapses them into "every day", "Monday to
 * Saturday" or "Monday to Friday" ranges when the times match, or falls back to one line per day.
 * Continuation lines are padded with spaces about as wide as the radio name so they line up under
 * the first slot.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.ProgramPlayTimeData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.privilin.cloudfm.layout.LayoutHScrollDjs;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import java.util.ArrayList;

/**
 * 专辑详细信息简介页
 */
@SuppressLint("ResourceAsColor")
public class AlbumInfoIntroActivity extends BaseSecondFragmentActivity implements
		View.OnClickListener {
	public static final String S_ALBUMDATA = "ALBUMDATA";
	private AlbumData album;
	private TextView tv_live_time;
	private TextView upstatus;
	private XCFlowLayout tagLayout;
	private LinearLayout dj_layout_tittle ;
	int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_list_info_intro);
		// The album must be read before initView and setData, because both use it and initView
		// calls album methods without a null check.
		getIntentData(getIntent());

		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		initPlayState();

		initView();
		setData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.menu_dj_info:
			// The DJ-info menu click is handed to the album's DJ data, which handles it itself.
			album.getAlbumDJData().onClick(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds one broadcast slot; week already holds the Chinese weekday label from getCNWeekDays,
	 * not the raw number.
	 */
	private class liveDay {
		String endTime;
		String startTime;
		String week;// 星期x
	}

	private LayoutHScrollDjs layout_djs;
	private void initView() {
		tv_live_time = (TextView) findViewById(R.id.tv_live_time);
		upstatus = (TextView) findViewById(R.id.upstatus);
		tagLayout = (XCFlowLayout)findViewById(R.id.labellayout);
		
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		dj_layout_tittle = (LinearLayout)findViewById(R.id.dj_layout_tittle);
		width = wm.getDefaultDisplay().getWidth();
		layout_djs = (LayoutHScrollDjs)findViewById(R.id.layout_djs);
		layout_djs.setHasName(true);
		layout_djs.setLogoSize(59);
		layout_djs.setClickable(true);
		View btn_funs = findViewById(R.id.btn_funs);
		// The community button is shown only when the album has a community id. A click builds a
		// post URL from the configured community URL and that id, then opens it in a web view.
		if(TextUtils.isEmpty(album.getAlbumCommunityID())){
			btn_funs.setVisibility(View.GONE);
		}else{
			btn_funs.setVisibility(View.VISIBLE);
		}
		btn_funs.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String communityURL = GetConf.getInstance().getMemberCommunityUrl();
				String url = CommUtils.getPostUrlFromId(communityURL, album.getAlbumCommunityID());
				ActivityUtils.startWebView(v.getContext(), url, "","");
			}
		});
	}

	private void setData() {
		if (album != null) {
			setTitle(album.name);
			StringBuffer info = new StringBuffer();
			// The short intro, when present, goes on its own line above the longer introduction.
			if (!TextUtils.isEmpty(album.intro)) {
				info.append(album.intro).append("\n");
			}
			info.append(album.introduction);
			upstatus.setText(info.toString());
			if(album.programDatas != null && album.programDatas.size() > 0){
				updateLiveTime(album.programDatas);
			}
			
			// With no DJs, both the DJ strip and its title row are hidden.
			if(album.albumDJDataList != null && album.albumDJDataList.size() > 0){
				layout_djs.init(album.albumDJDataList);
			}else{
				layout_djs.setVisibility(View.GONE);
				dj_layout_tittle.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reused for every program: it is cleared at the start of each loop pass, so each getLiveStr
	 * call sees only the current program's slots.
	 */
	private ArrayList<liveDay> liveDays = new ArrayList<AlbumInfoIntroActivity.liveDay>();
	private void updateLiveTime(ArrayList<ProgramData> programDatas){
		if (programDatas != null && programDatas.size() > 0) {
			StringBuffer bufferLive = new StringBuffer();
			for (int i = 0; i < programDatas.size(); i++) {
				liveDays.clear();
				ProgramData programData = programDatas.get(i);
				// A program without play times adds no text, but the newline between entries is
				// still appended for it.
				if (programData.play_time != null) {
					for (int k = 0; k < programData.play_time.size(); k++) {
						ProgramPlayTimeData tData = programData.play_time
								.get(k);
						liveDay day = new liveDay();
						day.week = getCNWeekDays(tData.week);
						day.startTime = tData.start_time;
						day.endTime = tData.end_time;
						liveDays.add(day);
					}
					bufferLive.append(((RadioData) programData.radio).name
							+ "\t\t");
					// The indent is the name-width padding plus the same two tabs that follow the
					// name, so wrapped day lines start under the first slot.
					bufferLive.append(getLiveStr(liveDays,
							getSpace(((RadioData) programData.radio).name)
									+ "\t\t"));
				}
				if (i < programDatas.size() - 1) {
					bufferLive.append("\n");
				}
			}
			tv_live_time.setText(bufferLive.toString());
		}
	}
	/**
	 * Width of one space in the schedule view's paint; -1 means not yet measured, and it is
	 * measured once on first use.
	 */
	float spaceLength = -1;
	private String getSpace(String radioName) {
		String string = "";
		if (spaceLength < 0) {
			spaceLength = getTextWidth(" ", tv_live_time.getPaint());
		}
		if (!TextUtils.isEmpty(radioName)) {
			float radioNameLength = getTextWidth(radioName,
					tv_live_time.getPaint());
			// Appends spaces until their total width reaches the name width, rounding up. For
			// example, a 40px name with 6px spaces loops while i < 6.67, giving 7 spaces; a 36px
			// name gives exactly 6. An empty or null name gives "".
			for (int i = 0; i < radioNameLength / spaceLength; i++) {
				string += " ";
			}
		}
		return string;
	}

	private float getTextWidth(String string, TextPaint paint) {
		float result = 0;
		result = paint.measureText(string);
		return result;
	}
	

	/** 通过时间段集合获取电台时间显示字符串 */
	private String getLiveStr(ArrayList<liveDay> list, String spaceStr) {
		String string = "";
		if (list != null && list.size() > 0) {
			// For seven slots the list is taken by position: index 0 is treated as Sunday and,
			// once Sunday is removed, index 5 as Saturday. The week labels are not checked here.
			if (list.size() == 7) {// 时间段为一个星期
				boolean isSameTime = checkSameTime(list);
				if (isSameTime) {// 一个星期时间段相同就取第0个的时间显示:每天
					string = "每天    " + list.get(0).startTime + "-"
							+ list.get(0).endTime;
				} else {// 时间段不同
					// Clones before removing so the caller's list, which is still needed for the
					// per-day fallback, stays whole. For example, Sunday 06:00-08:00 with every
					// other day 07:00-09:00 gives "周一至周六    07:00-09:00", then a new line of
					// indent plus "周日    06:00-08:00".
					ArrayList<liveDay> tempList = (ArrayList<liveDay>) list
							.clone();
					liveDay sundayTime = tempList.get(0);
					tempList.remove(0);// 取除了周天以外的时间段
					if (checkSameTime(tempList)) {// 如果周天以外的时间段相同
						string = "周一至周六    " + tempList.get(0).startTime + "-"
								+ tempList.get(0).endTime + "\n" + spaceStr
								+ "周日    " + sundayTime.startTime + "-"
								+ sundayTime.endTime;
					} else {// 时间段不同
						// Works on a fresh copy of the six remaining days and removes the last one
						// (Saturday), leaving Monday to Friday to compare.
						tempList = (ArrayList<liveDay>) tempList.clone();
						liveDay saturdayTime = tempList.get(5);
						tempList.remove(5);// 取除了周天、周六以外的时间段
						if (checkSameTime(tempList)) {// 如果周天、周六以外的时间段相同
							string = "周一至周五    " + tempList.get(0).startTime + "-"
									+ tempList.get(0).endTime + "\n"
									+ spaceStr + "周六    "
									+ saturdayTime.startTime + "-"
									+ saturdayTime.endTime + "\n" + spaceStr
									+ "周日    " + sundayTime.startTime + "-"
									+ sundayTime.endTime;
						} else {
							string = getLiveStr_days(list, spaceStr);
						}
					}
				}
			} else if (list.size() == 6) {// 时间段为六天
				// Six slots are shortened only when they run from Monday to Saturday by label;
				// anything else is listed day by day.
				if (list.get(0).week.equals("周一")
						&& list.get(5).week.equals("周六")) {// 周一至周六
					boolean isSameTime = checkSameTime(list);
					if (isSameTime) {// 如果周一至周六的时间都相同
						string = "周一至周六    " + list.get(0).startTime + "-"
								+ list.get(0).endTime;
					} else {
						ArrayList<liveDay> tempList = (ArrayList<liveDay>) list
								.clone();
						liveDay saturdayTime = tempList.get(5);
						tempList.remove(5);// 取除了周六以外的时间段
						if (checkSameTime(tempList)) {// 如果周六以外的时间段相同
							string = "周一至周五    " + tempList.get(0).startTime + "-"
									+ tempList.get(0).endTime + "\n"
									+ spaceStr + "周六    "
									+ saturdayTime.startTime + "-"
									+ saturdayTime.endTime;
						} else {
							string = getLiveStr_days(list, spaceStr);
						}
					}

				} else {// 不是周一至周六
					string = getLiveStr_days(list, spaceStr);
				}
			} else if (list.size() == 5) {// 时间段为五天
				// Five slots collapse to one line only when they run from Monday to Friday and
				// every time matches; otherwise each day is listed.
				if (list.get(0).week.equals("周一")
						&& list.get(4).week.equals("周五")
						&& checkSameTime(list)) {// 周一至周五
					string = "周一至周五    " + list.get(0).startTime + "-"
							+ list.get(0).endTime;
				} else {// 不是周一至周五
					string = getLiveStr_days(list, spaceStr);
				}
			} else {
				string = getLiveStr_days(list, spaceStr);
			}
		}
		return string;
	}
	
	/** 通过时间段集合拼接成显示字符串 */
	private String getLiveStr_days(ArrayList<liveDay> list, String space) {
		StringBuffer liveStrBuffer = new StringBuffer();
		if (list != null && list.size() > 0) {
			// The first day gets no indent because the radio name already precedes it on that
			// line.
			liveStrBuffer.append(list.get(0).week + "    "
					+ list.get(0).startTime + "-"
					+ list.get(0).endTime);
			for (int i = 1; i < list.size(); i++) {
				liveStrBuffer.append("\n" + space + list.get(i).week
						+ "    " + list.get(i).startTime + "-"
						+ list.get(i).endTime);
			}
		}
		return liveStrBuffer.toString();
	}

	/** 检查时间段相同:true相同 */
	private boolean checkSameTime(ArrayList<liveDay> list) {
		boolean isSameTime = true;
		if (list != null && list.size() > 0) {
			if (list.size() == 1) {
				;// 只有一个时间段时视为相同
			} else {
				// Checks only neighbouring pairs; because equality carries over, all slots match
				// once every pair does. TextUtils.equals counts two null times as equal.
				for (int i = 1; i < list.size(); i++) {
					liveDay curDay = list.get(i);
					liveDay beforeDay = list.get(i - 1);
					if (!TextUtils.equals(curDay.startTime, beforeDay.startTime)
							|| !TextUtils.equals(curDay.endTime,
									beforeDay.endTime)) {
						isSameTime = false;
						break;
					}

				}
			}
		} else {
			// An empty or null list counts as not matching, so callers never read index 0 of an
			// empty list after a true result.
			isSameTime = false;
		}
		return isSameTime;
	}

	/**
	 * weekDays is a flag list indexed by weekday, 0 being Sunday; a value of 1 marks that day as
	 * active. Other sets are joined with "、".
	 */
	private String getWeekDaysStr(ArrayList<Integer> weekDays) {
		String week = "";
		if (weekDays != null && weekDays.size() > 0) {
			ArrayList<String> realWeekDays = new ArrayList<String>();
			for (int i = 0; i < weekDays.size(); i++) {
				if (weekDays.get(i) == 1) {
					realWeekDays.add(getCNWeekDays(i));
				}
			}
			if (realWeekDays.size() > 0) {
				if (realWeekDays.size() == 7) {
					week = "每天    ";
					return week;
				} else if (realWeekDays.size() == 6) {
					if (realWeekDays.get(0).equals("周一")
							&& realWeekDays.get(5).equals("周六")) {
						week = "周一至周六    ";
						return week;
					}
				} else if (realWeekDays.size() == 5) {
					if (realWeekDays.get(0).equals("周一")
							&& realWeekDays.get(4).equals("周五")) {
						week = "周一至周五    ";
						return week;
					}
				} else {
					StringBuffer timeBuffer = new StringBuffer();
					timeBuffer.append(realWeekDays.get(0));
					for (int i = 1; i < realWeekDays.size(); i++) {
						timeBuffer.append("、").append(realWeekDays.get(i));
					}
					week = timeBuffer.toString() + "   ";
				}
			}

		}
		return week;
	}
	
	/**
	 * Maps 0 to Sunday through 6 to Saturday; any other value yields an empty label.
	 */
	private String getCNWeekDays(int weekDay){
		String week = "";
		switch(weekDay){
		case 0:
			week = "周日";
			break;
		case 1:
			week = "周一";
			break;
		case 2:
			week = "周二";
			break;
		case 3:
			week = "周三";
			break;
		case 4:
			week = "周四";
			break;
		case 5:
			week = "周五";
			break;
		case 6:
			week = "周六";
			break;
		}
		return week;
	}

	private void getIntentData(Intent it) {
		Bundle b = it.getExtras();
		// Without extras, album keeps its previous value, which is null on a fresh create.
		if (b != null) {
			album = (AlbumData) b.getSerializable(S_ALBUMDATA);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the album field is replaced here; the views are not filled again in this method.
		getIntentData(intent);
	}
}
