/*
 * Holds one push message parsed from JSON: its ids, logo, a validity window in milliseconds and a
 * list of actions. parse fills the fields, turns a relative show_time into an absolute start time
 * and saves interval_time in the "PushSetting" shared preferences. getPushDuration reads that
 * saved value back, so the message parsed last sets the interval that every instance reports.
 * isValid checks the window against the clock. Both preference steps are skipped while the
 * application context is null.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushMsgData extends GeneralBaseData {
	
	private static final long serialVersionUID = 2L;
	public String package_name = "";
	public String activity_name = "";
	public String logo_url = "";
	public int pushId = 0;
	public long start_time = 0;
	public long end_time = 0;
	public int logoId = 0;
	/**
	 * Default of four hours in seconds (14400); getPushDuration returns it only while the
	 * application context is null, because otherwise the stored value replaces it.
	 */
	private int interval_time = 4 * 3600;
	public int fb_show = 0;
	public int fb_click = 0;
	
	public String gt_task_id = "";
	public String gt_msg_id = "";
	
	public ArrayList<Action> actionList = new ArrayList<Action>();
	
	/**
	 * Returns the interval saved by the latest parse, or 3600 when nothing was ever saved, and
	 * overwrites interval_time as a side effect.
	 */
	public int getPushDuration() {
		
		if (SolteTroApplication.mContext != null) {
    		SharedPreferences settings = SolteTroApplication.mContext.getSharedPreferences("PushSetting", 
    				Context.MODE_PRIVATE);
    		interval_time = settings.getInt("PushIntervalTime", 3600);
    		LogUtils.DebugLog("PushMsgManager getPushDuration " + interval_time);
    	}
		
		return interval_time;
	}
	
	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			
			pushId = JsonUtils.getInt(jo, "id");
			intro = JsonUtils.getString(jo, "subtitle");
			start_time = JsonUtils.getLong(jo, "start_time");
			end_time = JsonUtils.getLong(jo, "end_time");
			logoId = JsonUtils.getInt(jo, "logo");
			interval_time = JsonUtils.getInt(jo, "interval_time");
			logo_url = JsonUtils.getString(jo, "logo_url");
			long show_time = JsonUtils.getLong(jo, "show_time");
			LogUtils.DebugLog("Push show_time: " + show_time);
			
			// 未给出开始时间时，以当前时间加上 show_time 秒作为开始时间
			if (start_time == 0 && show_time > 0) {
				// Example: show_time 30 at a clock of 1,000,000 ms gives start_time 1,030,000.
				start_time = 1000 * show_time + System.currentTimeMillis();
			}
			
			if (SolteTroApplication.mContext != null) {
	    		SharedPreferences settings = SolteTroApplication.mContext.getSharedPreferences("PushSetting", 
	    				Context.MODE_PRIVATE);
	    		Editor editor = settings.edit();
	    		// Saved so that getPushDuration on any instance, including one that was never
	    		// parsed, reports this message's interval.
	    		editor.putInt("PushIntervalTime", interval_time);
	    		editor.commit();
	    	}
			
			JsonUtils.parseActionArray(actionList, jo);
		}
		printMe();
	}
	
	@Override
	public boolean equals(Object o) {
		PushMsgData d = (PushMsgData) o;
		LogUtils.DebugLog("PushMsgData.equals " + pushId + " pushId: " + d.pushId);
		// Identity is pushId alone; every other field is ignored.
		return (pushId == d.pushId);
	}
	
	@Override
	public String getKey() {
		return null;
	}
	
	/**
	 * The message is valid while the current time is before end_time, whatever start_time is; once
	 * start_time has passed it is reset to 0. Example: with end 5000 and start 2000, a time of
	 * 3000 gives true and start_time 0, and a time of 6000 gives false and leaves start_time
	 * unchanged.
	 */
	public boolean isValid() {
		boolean ret = false;
		long curTime = System.currentTimeMillis();
		
		LogUtils.DebugLog("PushMsgDataisValid curTime: " + curTime + " start_time: " + start_time
				+ " end_time: " + end_time);
		
		if (curTime < end_time) {
			if (curTime > start_time) {
				start_time = 0;
			}
			ret = true;
		}
		
		LogUtils.DebugLog("PushMsgDataisValid ret " + ret);
		return ret;
	}
	
	private void printMe() {
		LogUtils.DebugLog("Push printMe " + getClass().getName());
		LogUtils.DebugLog("Push printMe pushId: " + pushId);
		LogUtils.DebugLog("Push printMe title: " + name);
		LogUtils.DebugLog("Push printMe subtitle: " + intro);
		LogUtils.DebugLog("Push printMe start_time: " + start_time);
		LogUtils.DebugLog("Push printMe end_time: " + end_time);
		LogUtils.DebugLog("Push printMe logo: " + logoId);
		LogUtils.DebugLog("Push printMe interval_time: " + interval_time);
	}
}
