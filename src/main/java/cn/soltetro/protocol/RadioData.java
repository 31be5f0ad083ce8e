/*
 * One radio station or on-demand item parsed from JSON, with its play URLs, program schedule, and
 * optional album, community and chat room data. parse fills all of these. The display getters then
 * build a title and two subtitle lines from the style type (11 live, 12 on demand, 13 album, per
 * the inline notes) and cache the subtitle strings on first use. onClick and getPlayLogo prefer
 * the album when one exists, and isCurAlbumPlay matches a program against that album.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台节目数据
 *
 */
public class RadioData extends GeneralBaseData {
	
	private static final long serialVersionUID = 4L;

	public String code_rate = "";			// 码率
	public String fm_frequency = "";
	public String listened_count = "0";
	
	/**
	 * Caches filled on the first call of getDjName, getSubLine1 and getSubLine2; nothing clears
	 * them, so a parse after that first call keeps showing the old text.
	 */
	private String djsName;
	private String subTitle;
	private String subLine2;
	
	public boolean is_getgame_info = false;  // chat_room 为 open 时为 true
	public boolean enable = true;
	public String chat_room_enable = "";
	public String chat_room_id = "";
	public GetChatRoomConData crc;	           // 直播间数据
	
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
	public ArrayList<ProgramData> programList = new ArrayList<ProgramData>();
	public AlbumData album = null;
	public CommunityInfo community = null;

	public RadioData() {
		type = 2;
		subTitle = null;
	}
	
	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			url = JsonUtils.getString(jo, "play_url");
			code_rate = JsonUtils.getString(jo, "code_rate");
			String lc = JsonUtils.getString(jo, "listened_count");
			// listened_count holds the text returned by CommUtils.getCount, not the raw value.
			listened_count = CommUtils.getCount(lc);
			
			String style = JsonUtils.getString(jo, "style");
			setStyleType(style);
			
			String label = JsonUtils.getString(jo, "label");
			setTagText(label);
			String color = JsonUtils.getString(jo, "label_color");
			setTagColor(color);
			
			String boolStr = JsonUtils.getString(jo, "chat_room");
			// Only "open", in any letter case, sets the flag; any other value leaves it as it was,
			// which is false for a new instance.
			if ((!TextUtils.isEmpty(boolStr)) && boolStr.equalsIgnoreCase("open")) {
				is_getgame_info = true;
			}
			fm_frequency = JsonUtils.getString(jo, "fm_frequency");
			chat_room_enable = JsonUtils.getString(jo, "chat_room_enable");
			chat_room_id = JsonUtils.getString(jo, "chat_room_id");
			
			String enableString = JsonUtils.getString(jo, "enable");
			// Only the literal "false", in any letter case, disables the item; a missing or
			// different value keeps enable true.
			if ((!TextUtils.isEmpty(enableString)) && enableString.equalsIgnoreCase("false")) {
				enable = false;
			}
			
		    // album information
		    try {
				JSONObject jobj = JsonUtils.getJSONObject(jo, "album");
				if (jobj != null) {
				    album = new AlbumData();
				    album.parse(jobj);
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			}
			
		    // community information
		    try {
				JSONObject jobj = JsonUtils.getJSONObject(jo, "community");
				if (jobj != null) {
					community = new CommunityInfo();
					community.parse(jobj);
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		    
		    // play list
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "play_list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						PlayUrlData item = new PlayUrlData();
						item.parse((JSONObject) jsonArray.get(i));
						playUrlList.add(item);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
			
			// program list
			try {
				// program may be an array or a single object: when the array lookup gives null or
				// an empty array, the same key is read as an object and adds one entry.
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "program");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ProgramData item = new ProgramData();
						item.parse((JSONObject) jsonArray.get(i));
						programList.add(item);
					}
				} else {
					
					// 如果有节目信息
					JSONObject j = JsonUtils.getJSONObject(jo, "program");
					if (j != null) {
						ProgramData item = new ProgramData();
						item.parse(j);
						programList.add(item);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
			
			// 聊天室数据
			JSONObject jo_crc = JsonUtils.getJSONObject(jo, "crc");
			if (jo_crc != null) {
				crc = new GetChatRoomConData();
				crc.radioData = this;
				crc.parse(jo_crc);
				
				// The first chat room album is used only when no top-level album was parsed, and
				// it is given this radio's program list.
				if (album == null && crc.albumList != null && crc.albumList.size() > 0) {
					album = crc.albumList.get(0);
					album.programDatas = programList;
				}
			}
		}
		printMe();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		
		// Two items match only when this item's url and id are both non-empty and equal to the
		// other's; an empty url or id makes an item unequal even to itself.
		if (o instanceof RadioData) {
			RadioData d = (RadioData) o;
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(id)) {
				return false;
			} else {
				ret = (url.equals(d.url) && id.equals(d.id));
			}
		}
		
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		return ret;
	}
	
	public String getProgramName() {
		return (programList.size() > 0) ? programList.get(0).name : "";
	}
	
	/**
	 * Joins the DJ names of the first program with commas, so names A and B give "A,B"; with no
	 * programs the empty string is cached and returned.
	 */
	private String getDjName() {
		if (djsName != null) {
			return djsName;
		}
		StringBuffer sb = new StringBuffer();
		if (programList.size() > 0) {
			int i = 0;
			for (DjData dj : programList.get(0).dj) {				
				if (i > 0) {
					sb.append(",");
				}
				sb.append(dj.name);
				i++;
			}
		}
		djsName = sb.toString();
		return djsName;
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe play_url: " + url);
		LogUtils.DebugLog("printMe code_rate: " + code_rate);
		LogUtils.DebugLog("printMe fm_frequency: " + fm_frequency);
		LogUtils.DebugLog("printMe enable: " + enable);
	}

	@Override
	public String getKey() {
		return null;
	}
	
	/**
	 * Album style (13) shows the first program's name, or a placeholder when that is empty; every
	 * other style shows the item name.
	 */
	@Override
	public String getTitle() {
		String title;
		if (getStyleType() == 13) { // 专辑
			title = getProgramName();
			if (TextUtils.isEmpty(title)) {
				title = "暂无节目信息";
			}
		} else {
			title = name;
		}
		return title;
	}
	
	/**
	 * Example: style 12 with listened_count "35" gives "35人收听"; live style uses the first
	 * program's name or a placeholder, album style uses the name, and any other style uses intro.
	 */
	@Override
	public String getSubLine1() {
		if (subTitle != null) {
			return subTitle;
		}
		StringBuffer sb = new StringBuffer();
		if (getStyleType() == 11) { // 直播
			String progName = getProgramName();
			if (TextUtils.isEmpty(progName)) {
				sb.append("暂无节目信息");
			} else {
				sb.append(progName);
			}
		} else if (getStyleType() == 12) { // 点播
			sb.append(listened_count);
			sb.append("人收听");
		} else if (getStyleType() == 13) { // 专辑
			sb.append(name);
		} else {
			sb.append(intro);
		}
		
		this.subTitle = sb.toString();
		return subTitle;
	}
	
	@Override
	public String getSubLine2() {
		if (subLine2 != null) {
			return subLine2;
		}
		StringBuffer sb = new StringBuffer();
		if (getStyleType() == 11) { // 直播
			String djName = getDjName();
			if (!TextUtils.isEmpty(djName)) {
				sb.append("主播：");
				sb.append(djName);
			}
		} else if (getStyleType() == 12) { // 点播
			// 第二行留空
		} else if (getStyleType() == 13) { // 专辑
			sb.append(listened_count);
			sb.append("人收听");
		} else {
			sb.append("无");
		}
		
		this.subLine2 = sb.toString();
		
		return subLine2;
	}
	
	/**
	 * Trims the first program's intro and uses a placeholder when the result is empty or there are
	 * no programs.
	 */
	public String getProgramIntro() {
		String ret = "";
		if (programList.size() > 0) {
			ret = programList.get(0).intro.trim();
		}
		
		if (TextUtils.isEmpty(ret)) {
			ret = "暂无节目介绍";
		}
		
		return ret;
	}

	/**
	 * With an album, the album's click handler runs and then this radio plays as a one-item list
	 * from index 0; without an album the inherited click handling applies.
	 */
	@Override
	public void onClick(View v) {
		if(album != null){
			
			album.onClick(v);
			PlayManager pm = PlayManager.getInstance();
			pm.play(RadioListData.createListData(this), 0, v.getContext());
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Returns the first program whose isCurProgram is true, or a new empty ProgramData rather than
	 * null when none is, so callers can read its fields directly.
	 */
	public ProgramData getCurPData() {
		ProgramData curPlayData = new ProgramData();
		for (int i = 0; i<programList.size(); i++) {
			ProgramData pData = programList.get(i);
			if (pData.isCurProgram()) {
				curPlayData = pData;
				break;
			}
		}
		return curPlayData;
	}

	/**
	 * Without an album the result is false. With one, it is true when the program's name equals
	 * the album name or contains it, or when the album's program list holds the program. A null
	 * argument is replaced by getCurPData.
	 */
	public boolean isCurAlbumPlay(ProgramData curProgramData) {

		boolean result = false;

		if(album != null){
			result = true;
		}

		if(result){
			if(curProgramData == null){
				curProgramData = getCurPData();
			}
			LogUtils.d("radiodata isCurAlbumPlay album name == "+album.name+",curProgrameData name == "+curProgramData.name);
			if(TextUtils.equals(album.name, curProgramData.name)
					|| curProgramData.name.contains(album.name)
					|| (ListUtils.isValid(album.programDatas) && album.programDatas.contains(curProgramData))){

				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Uses the album logo when it is present and non-empty, otherwise this item's own logo.
	 */
	public String getPlayLogo(){

		String logo = "";
		if(album != null){
			logo = album.getLogo();
		}

		if(TextUtils.isEmpty(logo)){
			logo = this.logo;
		}

		return logo;
	}
}
