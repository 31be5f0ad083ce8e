/*
 * Welcome advertisement model filled from a JSON object. parse copies the message, picture, click
 * target, title and show type. It then turns the nested "action" object into a single Action in
 * actionList. OnClick hands that list to Action.actionOnClick, so parse must run first for the
 * list to hold an action.
 */
package cn.privilin.cloudfm.bean;

import android.view.View;

import cn.soltetro.protocol.Action;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class WelcomeAd implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String welcome_message = "";
	public String welcome_picture = "";
	public String welcome_click = "";
	public String title = "";
	public int show_type = 0;
	public ArrayList<Action> actionList = new ArrayList<Action>();
	
	/**
	 * A null object leaves every field unchanged, including any earlier action, but the current
	 * values are still logged.
	 */
	public void parse(JSONObject jo){
		if(jo != null){
			welcome_message = JsonUtils.getString(jo, "welcome_message");
			show_type = JsonUtils.getInt(jo,"show_type");
			welcome_picture = JsonUtils.getString(jo, "welcome_picture");
			welcome_click = JsonUtils.getString(jo, "welcome_click");
			title = JsonUtils.getString(jo,"title");
			JSONObject actionObject = JsonUtils.getJSONObject(jo, "action");
			// An Action is added even when "action" is missing; what it then holds depends on
			// Action.parse.
			Action item = new Action();
			item.parse(actionObject);
			// Clearing first keeps the list at exactly one action across repeated parse calls.
			actionList.clear();
			actionList.add(item);
		}
		printMe();
	}
	
	private void printMe(){
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe welcome_message: " + welcome_message);
		LogUtils.DebugLog("printMe show_type: " + show_type);
		LogUtils.DebugLog("printMe welcome_picture: " + welcome_picture);
		LogUtils.DebugLog("printMe welcome_click: " + welcome_click);
		LogUtils.DebugLog("printMe title: " + title);
	}
	/**
	 * 跳转到详情
	 */
	public void OnClick(View e){
		Action.actionOnClick(actionList, e);
	}
}
