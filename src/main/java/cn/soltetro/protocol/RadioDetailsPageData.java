/*
 * A station's details and daily schedule, parsed from one JSON object. parse lets the RadioData
 * read the shared fields, then builds the schedule, links each program to the radio, orders it
 * with SortProgramList and copies it into the inherited list. The current program is found by
 * comparing the clock as "HH:mm" text with each program's start and end strings; zero-padded times
 * sort in the same order as text.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台详情页面数据
 *
 */
public class RadioDetailsPageData extends BaseListData {
	
	private static final long serialVersionUID = 1L;
	
	public RadioData radio = new RadioData(); 				 // 节目信息
	public ArrayList<ProgramData> program = new ArrayList<ProgramData>();		 // 节目单
	
	/**
	 * Index of the program getCurProgram last found to be on air, tried first on its next call;
	 * getCurProgramIndex returns it only when no program matches.
	 */
	private int curProgramIndex = 0;
	
	public RadioDetailsPageData() {
		type = 5;
	}
	
	void parse(JSONObject jo, String date) {
		if (jo != null) {
			// radio.parse also builds its own programList from the same "program" key, kept apart
			// from the list built here.
			radio.parse(jo);
			
			// ProgramData
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "program");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ProgramData item = new ProgramData();
						JSONObject jsonCode = (JSONObject) jsonArray.get(i);
						item.parse(jsonCode);
						item.backDate = date;
						item.radio = radio;
						program.add(item);
					}
				}
				
				SortProgramList(program);
				
				// The inherited list receives the programs in their order after sorting and
				// rotation.
				for (int i = 0; i < program.size(); i++) {
					mList.add(program.get(i));
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		printMe();
	}
	
	public ProgramData getCurProgram() {
		if (program != null) {
			SimpleDateFormat f = new SimpleDateFormat("HH:mm");
			Date dt = new Date(System.currentTimeMillis());
			f.format(dt); 
			String curTime = f.format(dt); //"19:30"
			
			// 先判断之前的数据
			if (curProgramIndex < program.size()) {
				ProgramData data = program.get(curProgramIndex);
				
				int c1 = curTime.compareTo(data.start_time);
				int c2 = curTime.compareTo(data.end_time);
				if (c1 >= 0 && c2 < 0) {
					return data;
				}
			}
			
			for (int i = 0; i < program.size(); i++) {
				ProgramData data = program.get(i);
				
				int c1 = curTime.compareTo(data.start_time);
				int c2 = curTime.compareTo(data.end_time);
				// The scan also accepts a program that ends at "00:00". Example: at "23:40", a
				// program from 23:00 to 00:00 has c1 ≥ 0 and c2 > 0, yet it still matches.
				if (c1 >= 0 && (c2 < 0 || "00:00".equals(data.end_time))) {
					curProgramIndex = i;
					return data;
				}
			}
			
		}
		return null;
	}
	
	public int getCurProgramIndex() {
		if (program != null) {
			SimpleDateFormat f = new SimpleDateFormat("HH:mm");
			Date dt = new Date(System.currentTimeMillis());
			f.format(dt); 
			String curTime = f.format(dt); //"19:30"
			
			// 先判断第一条数据
			int i = 0;
			if (i < program.size()) {
				ProgramData data = program.get(i);
				
				int c1 = curTime.compareTo(data.start_time);
				int c2 = curTime.compareTo(data.end_time);
				if (c1 >= 0 && c2 < 0) {
					return i;
				}
			}
			
			for (i = 0; i < program.size(); i++) {
				ProgramData data = program.get(i);
				
				int c1 = curTime.compareTo(data.start_time);
				int c2 = curTime.compareTo(data.end_time);
				if (c1 >= 0 && (c2 < 0 || "00:00".equals(data.end_time))) {
					return i;
				}
			}
		}
		return curProgramIndex;
	}
	
	/**
	 * Sorts by start time, then moves leading programs that end at "00:00" or earlier to the back,
	 * at most size minus one of them. Example: starts "00:00" (ending "00:00") and "07:00" become
	 * "07:00" followed by "00:00".
	 */
	public static void SortProgramList(ArrayList<ProgramData> program) {
		// program排序，按开始时间从小到大
		Collections.sort(program, new Comparator<ProgramData>() { 
			@Override 
			public int compare(ProgramData u1, ProgramData u2) { 
				return u1.start_time.compareTo(u2.start_time); 
			} 
		}); 
		
		String curTime = "00:00";
		
		// 将结束时间不晚于00:00的节目依次移到列表末尾
		for (int i = 0; i < program.size() - 1; i++) {
			if (program.get(0).end_time.compareTo(curTime) <= 0) {
				ProgramData d = program.get(0);
				program.remove(0);
				program.add(d);
			} else {
				break;
			}
		}
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
	}
}
