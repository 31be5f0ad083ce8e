/*
 * Describes one points task: its cycle, how many times it must be done, how many times it has been
 * done, and the points involved. parse fills these as strings from JSON, and isFinish compares the
 * two counts to tell whether the task is complete.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/** 积分说明。新手任务，每日任务，每周任务和每月任务
 * 一个项目 
 *
 */
public class GetIntegralListData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    /** 周期名称显示 **/
    public static String[] taskTypeStr = {"新手任务", "每日任务", "每周任务", "每月任务"};
    /** 周期选项 **/
    public static String[] taskType = {"", "day", "week", "month"};
    /** 积分说明 **/
    public String remark;
    /** 目标次数 **/
    public String count;
    /** 实际完成次数 **/
    public String times_completed;
    /** 奖励积分总额 **/
    public String integral;
    /** 已完成积分总额 **/
    public String integral_completed;
    /** 周期选项 **/
    public String cycle = "";
    
    public GetIntegralListData(){
        
    }
    
    /**
     * A task is finished only when count is non-empty and its value is not above the completions.
     * With both read through CommUtils.IntegerObject, a count of 5 with 5 or 6 completions is
     * finished and 4 is not. An empty or null count is never finished.
     */
    public boolean isFinish(){
    	int count = CommUtils.IntegerObject(this.count);
    	int cur = CommUtils.IntegerObject(times_completed);
    	if(TextUtils.isEmpty(this.count) || count > cur){
    		return false;
    	}
    	return true;
    }
    
    @Override
    public String getKey() {
        return null;
    }

    @Override
    public void parse(JSONObject jo) {
        // The base parse runs before the null check and receives jo even when it is null. Here a
        // null object leaves this class's fields unchanged, so cycle stays "" on a new instance.
        super.parse(jo);
        if (jo == null)
            return;
        cycle = JsonUtils.getString(jo, "cycle");
        count = JsonUtils.getString(jo, "count");
        remark = JsonUtils.getString(jo, "remark");
        times_completed = JsonUtils.getString(jo, "times_completed");
        integral_completed = JsonUtils.getString(jo, "integral_completed");
        integral = JsonUtils.getString(jo, "integral");
    }
}
