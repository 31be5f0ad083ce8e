/*
 * Holds one community's details: counts, level values, notice text, status, two flags and nested
 * lists of albums and DJs. parse lets the base class read its own fields first, then reads each
 * key here as a string, turns the two flags into booleans and appends one parsed item for each
 * entry of the "album" and "dj" arrays.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**社区详情数据
 *
 */
public class GetCommunityDetailsData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public String post_count;
	public String user_count;
	public String sign_count;
	public String my_level;
	public String my_level_value;
	public String next_level_value;
	/** 公告信息 **/
	public String notice_board;
	/** 状态 **/
	public String status;
	/**是否关注**/
	public boolean is_add;
	/**是否签到**/
	public boolean is_signed;
	/**圈内节目**/
	public ArrayList<AlbumData> albumList = new ArrayList<AlbumData>();
	/** 圈内DJ**/
	public ArrayList<DjData> djList =  new ArrayList<DjData>();
	public GetCommunityDetailsData(){
		
	}
	
	 @Override
	    public String getKey() {
	        return null;
	    }
	 	
	 @Override
	    public void parse(JSONObject jo) {
		    // A null object leaves every field at its current value, with both lists unchanged.
		    if(jo == null)
		    	return;
		    super.parse(jo);
		    post_count = JsonUtils.getString(jo, "post_count");
		    user_count = JsonUtils.getString(jo, "user_count");
		    sign_count = JsonUtils.getString(jo, "sign_count");
		    my_level = JsonUtils.getString(jo, "my_level");
		    my_level_value = JsonUtils.getString(jo, "my_level_value");
		    next_level_value = JsonUtils.getString(jo, "next_level_value");
		    notice_board = JsonUtils.getString(jo, "notice_board");
		    status = JsonUtils.getString(jo, "status");
		    // Only the exact text "true" sets a flag; "1", "TRUE" or a missing key all give false,
		    // because TextUtils.equals needs an exact match.
		    is_add = TextUtils.equals(JsonUtils.getString(jo, "is_add"), "true");
		    is_signed = TextUtils.equals(JsonUtils.getString(jo, "is_signed"), "true");
		    // Entries are appended to albumList and djList rather than replacing them, so parsing
		    // into the same instance twice lists each album and DJ twice.
		    JSONArray ja1 = JsonUtils.getJSONArray(jo, "album");
		    for (int i = 0;i<ja1.length();i++){
				AlbumData data = new AlbumData();
				albumList.add(data);
				data.parse(JsonUtils.getJsonArray(ja1, i));
			}
		    
		    JSONArray ja2 = JsonUtils.getJSONArray(jo, "dj");
		    for (int i = 0;i<ja2.length();i++){
		    	DjData data = new DjData();
				djList.add(data);
				data.parse(JsonUtils.getJsonArray(ja2, i));
			}
	 }
}
