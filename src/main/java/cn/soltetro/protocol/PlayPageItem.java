/*
 * Holds one banner page: how often it switches, the entries parsed from its "urls" array, and the
 * index of the entry now shown. getPageType uses the first entry to decide whether the page shows
 * pictures or a web view. getCurPlayPageItemData returns the entry at curIndex, which PlayPageList
 * advances.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *  banner条项目
 */
public class PlayPageItem  implements Serializable{

	private static final long serialVersionUID = 1L;

	public int curIndex = 0;//大图的当前播放位置
	public long interval = 10;//大图播放间隔
	public static final int TYPE_PIC = 1;
	public static final int TYPE_WEBVIEW = 2;

	public int getPageType(){
		// An empty page counts as a picture page; otherwise any first type other than "pic" makes
		// it a web view page.
		int res = TYPE_PIC;
		if(mList.size() > 0){
			if(mList.get(0).type.equals(PlayPageList.TYPE_PAGE_PIC)){
				res = TYPE_PIC;
			}else{
				res = TYPE_WEBVIEW;
			}
		}
		return res;
	}

	public PlayPageItemData getPicItem(){
		return null;
	}
	public ArrayList<PlayPageItemData> mList = new ArrayList<PlayPageItemData>();

	public void parse(JSONObject jo){
		if(jo != null){
			interval = JsonUtils.getInt(jo, "switch_interval");
			LogUtils.DebugLog("PlayPageList printMe switch_interval: " + interval);
			JSONArray ja = JsonUtils.getJSONArray(jo, "urls");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo1 = JsonUtils.getJsonArray(ja, i);
				PlayPageItemData data = new PlayPageItemData();
				// Entries are appended without clearing mList, so a second parse keeps the old
				// entries and adds the new ones.
				mList.add(data);
				data.parse(jo1);
			}
		}
		printMe();
	}

	public void OnClick(View v){
	}

	public PlayPageItemData getCurPlayPageItemData(){
		// Null for an empty list; otherwise curIndex must be below the list size.
		return mList.size() == 0 ? null : mList.get(curIndex);
	}



	private void printMe(){
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe interval: " + interval);
	}
}
