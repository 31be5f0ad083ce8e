/*
 * Holds a background picture, its text and a list of actions parsed from JSON, and routes clicks
 * to those actions. When the first action carries radio data whose album has a non-empty logo,
 * that logo replaces pic_url.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContentBackground implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pic_spec = "";
	public String pic_url = "";
	public String text = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();
	public void parse(JSONObject jo) {
		if (jo != null) {
			pic_spec = JsonUtils.getString(jo, "pic_spec");
			pic_url = JsonUtils.getString(jo, "pic_url");
			text = JsonUtils.getString(jo, "text");
			JsonUtils.parseActionArray(actionList, jo);
			
			// 电台数据带有专辑logo时，用专辑logo作为图片地址
			if (actionList.size() > 0 && actionList.get(0).iData != null) {
				GeneralBaseData d = actionList.get(0).iData;
				if (d instanceof RadioData)  {
					RadioData rd = (RadioData)d;
					if (rd.album != null && !TextUtils.isEmpty(((AlbumData) rd.album).logo)) {
						pic_url = ((AlbumData) rd.album).logo;
					}
				}
			} 
		}

		// Runs even when jo is null, logging the fields as they currently stand.
		printMe();
	}
	
	/**
	 * Returns the first action's _do only when that action has data; otherwise 0.
	 */
	public int getDo() {
		int r = 0;
		if (actionList.size() > 0) {
			Action a = actionList.get(0);
			if (a.iData != null) {
				r = a._do;
			} 
		}
		return r;
	}

	public void OnClick(final View view) {
		Action.actionOnClick(actionList, view);
	}
	
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe pic_spec: " + pic_spec);
		LogUtils.DebugLog("printMe pic_url: " + pic_url);
		LogUtils.DebugLog("printMe text: " + text);
	}

	/**
	 * Reflects the album logo override applied in parse.
	 */
	public String getLogo() {
		return pic_url;
	}
}
