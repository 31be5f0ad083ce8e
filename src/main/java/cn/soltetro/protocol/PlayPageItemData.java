/*
 * Holds one banner entry parsed from JSON: its type ("pic" or "web_view"), its resource or image
 * URL, the cut_show flag, and the actions read from the same object. As a click listener it hands
 * each click to Action.actionOnClick with its action list. parse logs type and URL after every
 * call, even for a null object.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 *  banner条项目
 */
public class PlayPageItemData  implements Serializable, View.OnClickListener{

	private static final long serialVersionUID = 1L;
	public String  type = "";// String 页面返回类型：pic=图片，web_view=H5链接
	public String  url = "";//   String url 资源地址或图片地址
	public boolean isCut = true;//  bool cut_show 此图在页面是否为外链活动图片
	public ArrayList<Action> actionList = new ArrayList<Action>();
	public PlayPageItemData getPicItem(){
		return null;
	}
	public void parse(JSONObject jo){
		if(jo != null){
			type  = JsonUtils.getString(jo, "type");
			url  = JsonUtils.getString(jo, "url");
			isCut  = JsonUtils.getBoolean(jo, "cut_show");
			JsonUtils.parseActionArray(actionList, jo);

		}
		printMe();
	}
	private void printMe(){
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe type: " + type);
		LogUtils.DebugLog("printMe url: " + url);
	}
	@Override
	public void onClick(View v) {
		Action.actionOnClick(actionList, v);
	}
}
