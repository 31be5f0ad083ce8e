/*
 * Holds one album parsed from JSON: its counters, labels, and nested program, owner, community and
 * DJ lists, plus display text derived from them. parse first fills the common base fields, then
 * applies album-specific keys, and saves the raw listen and favourite counts before formatting
 * them. Finally, album_-prefixed keys replace id, intro, name and logo. Most getters read the
 * first element of a parsed list. isLive and getCurProgramData search the program list for what is
 * airing now.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑
 *
 */
public class AlbumData extends GeneralBaseData {
	private static final long serialVersionUID = 2L;
	public String author = "";// 作者
	public String comment_count = "0";// 评论人数
	public String listened_count = "0";// 收听人数
	public String listened_count_ = "0";//老式的收听人数

	public String favorites_count = "0";// 收藏人数
	public String favorites_count_ = "0";//老式的收藏人数
	
	public String chapters_count = "0";// 精彩分段数
	public String chapter_type = "";
	public String play_pic = "" ;//专辑图片
	public String sort_by = "";
	public int collectionCount = 0; // 收藏相关
	public String chapter_count = "0";// 精彩分段数
	public String upStatus = ""; // 更新状态 如果没有就是更新中
	public String writer = "";
	public String uptime = "";
	public ArrayList<AlbumOwner> ownerList = new ArrayList<AlbumOwner>();
	public ArrayList<CommunityInfo> communityInfoList = new ArrayList<CommunityInfo>();
	/**
	 * 专辑dj
	 */
	public ArrayList<DjData>albumDJDataList = new ArrayList<DjData>();
	/**
	 * 节目单
	 */
	public ArrayList<ProgramData> programDatas = new ArrayList<>();
	public	 boolean album_direct = false;
	public AlbumData(){
		type = 6;
	}
	
	@Override
	public void parse(JSONObject j) {
		if (j != null) {
			super.parse(j);
			// Set again after super.parse, so the album code 6 holds whatever the base parse
			// assigned.
			type = 6;
			author = JsonUtils.getString(j, "author");
			chapter_type = JsonUtils.getString(j, "chapter_type");
			comment_count = JsonUtils.getString(j, "comment_count");
			listened_count = JsonUtils.getString(j, "listened_count");
			chapter_count = JsonUtils.getString(j, "chapter_count");

			// Only the exact string "true" enables it. A missing key or any other text gives
			// false.
			album_direct = TextUtils.equals("true" ,JsonUtils.getString(j, "album_direct")) ;

			String listen_count = JsonUtils.getString(j, "listen_count");
			// The listen count falls back from listened_count to listen_count, then to play_count.
			// For example, listened_count "" with listen_count "12" gives "12", and play_count is
			// never consulted.
			if(TextUtils.isEmpty(listened_count)){
				listened_count = listen_count;
			}

			String play_count = JsonUtils.getString(j, "play_count");
			if(TextUtils.isEmpty(listened_count)){
				listened_count = play_count;
			}

			favorites_count = JsonUtils.getString(j, "favorites_count");
			chapters_count = JsonUtils.getString(j, "chapters_count");
			play_pic = JsonUtils.getString(j, "play_pic");
			// Keeps the raw listen count before CommUtils.getCount reformats listened_count below.
			listened_count_ = listened_count;
			
			upStatus = JsonUtils.getString(j, "up_status");
			writer = JsonUtils.getString(j, "writer");
			uptime = JsonUtils.getString(j, "uptime");
			String style = JsonUtils.getString(j , "style") ;
			setStyleType(style) ;
			String label = JsonUtils.getString(j , "label") ;
			setTagText(label) ;

			String color = JsonUtils.getString(j , "label_color") ;
			setTagColor(color);

			// An empty status is shown as "更新中" (still updating).
			if( TextUtils.isEmpty(upStatus)){
				upStatus = "更新中";
			}
			sort_by = JsonUtils.getString(j, "sort_by");
			
			// 收藏数处理
			collectionCount = CommUtils.IntegerObject(favorites_count);

			// 收听数格式化
			listened_count = CommUtils.getCount(listened_count);
			// collectionCount was already taken from the raw favourite count. favorites_count_
			// keeps that raw string too, because the next line replaces favorites_count with its
			// formatted form.
			favorites_count_ =favorites_count;
			favorites_count =  CommUtils.getCount(favorites_count);

			// 解析子子列表 Program
			try {
				// Entries under both "program" and "programme" are appended to the same
				// programDatas list. Nothing clears it, so each parse call adds to what is already
				// there.
				JSONArray ja = JsonUtils.getJSONArray(j, "program");
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); ++i) {
						ProgramData resultData = new ProgramData();
						resultData.parse((JSONObject) ja.get(i));
						programDatas.add(resultData);
					}

				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}

			try {
				JSONArray ja = JsonUtils.getJSONArray(j, "programme");
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); ++i) {
						ProgramData resultData = new ProgramData();
						resultData.parse((JSONObject) ja.get(i));
						programDatas.add(resultData);
					}

				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}

			// 解析的是本专辑的owner
			try {
				JSONArray ja = JsonUtils.getJSONArray(j, "owner");
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); ++i) {
						AlbumOwner owner = new AlbumOwner();
						owner.parse((JSONObject) ja.get(i));
						ownerList.add(owner);
					}

				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
			
			// 解析的是本专辑的圈子
			try {
				JSONArray ja = JsonUtils.getJSONArray(j, "community");
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); ++i) {
						CommunityInfo communityInfo = new CommunityInfo();
						communityInfo.parse((JSONObject) ja.get(i));
						// Links each community entry back to this album.
						communityInfo.baseData = this ;
						communityInfoList.add(communityInfo);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}

			// 解析dj的信息
			try {
				JSONArray ja = JsonUtils.getJSONArray(j , "dj");
				if ((ja != null) && (ja.length() > 0)) {
					for (int i = 0; i < ja.length() ; i ++ ) {
						DjData resultData = new DjData() ;
						resultData.parse((JSONObject) ja.get(i));
						albumDJDataList.add(resultData) ;
					}
				}
			}
			catch (JSONException e) {
				LogUtils.PST(e) ;
			}
		}
		
		/*
		 * 兼容 album_ 前缀的字段
		 */
		String album_id = JsonUtils.getString(j, "album_id");
		String album_info = JsonUtils.getString(j, "album_info");
		String album_name = JsonUtils.getString(j, "album_name");
		String album_logo = JsonUtils.getString(j, "album_logo");
		
		// These album_-prefixed values win over the base fields whenever they are non-empty. A
		// payload carrying both id and album_id therefore ends with album_id's value.
		if(!TextUtils.isEmpty(album_id)){
			id = album_id;
		}
		if(!TextUtils.isEmpty(album_info)){
			intro = album_info;
		}
		if(!TextUtils.isEmpty(album_name)){
			name = album_name;
		}
		if(!TextUtils.isEmpty(album_logo)){
			logo = album_logo;
		}

		printMe() ;
	}

	/**
	 * 获取当前专辑的圈子ID
	 *
	 * @return
	 */
	public String getAlbumCommunityID() {
		// Returns the first community's id, or "" when the album has none.
		String tempString = "";
		if (communityInfoList.size() > 0) {
			//直接获取第一个圈子信息
			tempString = communityInfoList.get(0).id;
		}
		return tempString;
	}

	public DjData getAlbumDJData() {
		LogUtils.DebugLog("printMe albumDJDataList.size" + albumDJDataList.size());
		DjData djData = null ;
		// Returns the first DJ, or null when the list is empty, so callers must handle null.
		if (albumDJDataList.size() > 0) {
			djData = albumDJDataList.get(0) ;
		}
		return djData ;
	}

	private void printMe() {
        LogUtils.DebugLog("printMe " + getClass().getName());
        LogUtils.DebugLog("printMe author: " + author);
    }

    @Override
    public String getKey() {
        return null;
    }

	@Override
	public String getTitle() {
		return name ;
	}

	@Override
	public String getUpTime(){
		LogUtils.x("getUpTime uptime "+uptime );

		// Shows "刚刚" (just now) when uptime is empty. Otherwise the date string is converted to a
		// timestamp and turned into relative text by CommUtils.
		String txt = "刚刚";
		if(!TextUtils.isEmpty(uptime)) {
			txt = CommUtils.getTimeOff(CommUtils.dateConverToLongTime(uptime));
		}
		return txt;
	}

	public String getListenerNum(){
		StringBuffer sb = new StringBuffer();
		sb.append(listened_count).append("人收听").append("    ");
		return sb.toString();
	}

	private String subLine1;
	@Override
	public String  getSubLine1(){
		// Cached on first call, so later changes to intro or introduction are not reflected.
		if(subLine1 !=null ) return subLine1;
		StringBuffer sb = new StringBuffer();
		sb.append(intro) ;
		// Falls back to introduction only when intro added nothing.
		if(sb.length() == 0){
			sb.append(introduction);
		}
		subLine1 = sb.toString().trim();
		return subLine1 ;
	}
	private String subLine2;
	@Override
	public String  getSubLine2(){
		// Cached like subLine1, so it keeps the text of the first call.
		if(subLine2 !=null ) return subLine2;
		StringBuffer sb = new StringBuffer();
		// Style 21 shows the update time, the formatted listen count and the formatted favourite
		// count, separated by four spaces. Every other style shows intro.
		if( getStyleType() == 21 ){
			sb.append(getUpTime()).append("    ");
			sb.append(listened_count).append("人收听").append("    ");
			sb.append(favorites_count).append("人收藏");
		}else {
			sb.append(intro);
		}
		subLine2 = sb.toString() ;
		return subLine2 ;
	}

	public CharSequence getcontentText() {
		String tagText ;
		// With a program list, shows the first program's radio name, plus its first play time as
		// "start-end" when it has one. Without programs, writer is preferred over author.
		if(programDatas != null && programDatas.size()>0){
			//有些节目单，没有专辑主播，但有电台
			ProgramData programData = programDatas.get(0);
			if(programData.play_time.size()>0){
				ProgramPlayTimeData timeData = programData.play_time.get(0);
				tagText = ((RadioData) programData.radio).name+ "   "+ timeData.start_time+"-"+timeData.end_time;
			}else{
				tagText = ((RadioData) programData.radio).name ;
			}
		}else {
			 if(!TextUtils.isEmpty(writer) ){
				tagText = writer ;
			} else {
				tagText = author ;
			}
		}
		return tagText ;
	}

	public String getDjsName() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0 ;i < albumDJDataList.size();i++){
			DjData djData = albumDJDataList.get(i);
			sb.append(djData.name);
			// The full-width comma goes only between names, never after the last one.
			if( i != albumDJDataList.size() -1  ){
				sb.append("，");

			}
		}
		return sb.toString();
	}

	public String getDjNameP() {
		StringBuilder sb = new StringBuilder();
		if (ListUtils.isValid(programDatas)) {
			// Only the first program's DJs are used, joined with single spaces.
			ArrayList<DjData> djList =  programDatas.get(0).dj;
			for (int i = 0; i < djList.size(); i++) {
				DjData djData = djList.get(i);
				sb.append(djData.name);
				if (i != djList.size() - 1) {
					sb.append(" ");
				}
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 判断是否在直播中
	 * @return
	 */
	public boolean isLive(){
		int curWeek = CommUtils.dayForWeek(CommUtils.getNowDate());
		for (ProgramData pData : programDatas){
			// 只取当天的第一个播出时间
			for (ProgramPlayTimeData tData : pData.play_time){
				if (curWeek == tData.week){
					pData.start_time = tData.start_time;
					pData.end_time = tData.end_time;
					if (pData.isCurProgram()){
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * 获取当前时间对应的节目数据
	 * @return
	 */
	public ProgramData getCurProgramData(){
		ProgramData curProgram = null;
		// Unlike isLive, this does not first copy today's play time into each program. It tests
		// whatever start_time and end_time each program already holds.
		for (ProgramData pData : programDatas){
			if (pData.isCurProgram()){
				curProgram = pData;
				break;
			}
		}
		return curProgram;
	}

	/**
	 * 获取直播间id
	 * @return
	 */
	public GetChatRoomConData getLiveRoom(){
		GetChatRoomConData result = null;
		ProgramData curProgramData = getCurProgramData();
		// Needs a current program whose first chat room has a non-empty group_id; otherwise
		// returns null.
		if (curProgramData != null && curProgramData.chatRoomConDatas.size() > 0 && !TextUtils.isEmpty(curProgramData.chatRoomConDatas.get(0).group_id)){
			result = curProgramData.chatRoomConDatas.get(0);
		}
		return result;
	}

	public RadioData getPRadioData(String pid) {
		for (ProgramData pData : programDatas){
			if (TextUtils.equals(pid, pData.id)){
				return pData.radio;
			}
		}
		// Never returns null: an unmatched pid gives a fresh, empty RadioData.
		return new RadioData();
	}

	public String getLogo() {
		// play_pic takes priority over the base logo.
		String logo = play_pic;
		if (TextUtils.isEmpty(logo)){
			logo = this.logo;
		}
		return logo;
	}
}
