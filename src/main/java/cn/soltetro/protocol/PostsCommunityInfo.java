/*
 * Holds a community's combined information parsed from JSON: its counts, banner picture and text,
 * creation time and status, and its linked albums and DJs. parse fills the general fields, then
 * builds one AlbumData per "album" element and one DjData per "dj" element. A click opens a web
 * view whose URL comes from the configured post info format and this object's id, titled with
 * name.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同城 关联节目、频率综合信息
 */
public class PostsCommunityInfo extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	public String post_count;
	public String user_conut;
	public ArrayList<AlbumData> albumDatas = new ArrayList<AlbumData>();
	public ArrayList<DjData> djDatas = new ArrayList<DjData>();
	/**图片*/
	public String banner_pic;
	public String banner_text;
	/**时间*/
	public String create_time;
	/**状态*/
	public String status;

	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			post_count = JsonUtils.getString(jo, "post_count");
			// The field and the JSON key are both spelled user_conut, so only that exact key is
			// read.
			user_conut = JsonUtils.getString(jo, "user_conut");

			JSONArray ja = JsonUtils.getJSONArray(jo, "album");
			// Both lists are appended to, not cleared, so a second parse adds every entry again.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo1 =  JsonUtils.getJsonArray(ja, i);
				AlbumData data = new AlbumData();
				data.parse(jo1);
				albumDatas.add(data);
			}

			banner_pic  = JsonUtils.getString(jo, "banner_pic");
			banner_text = JsonUtils.getString(jo, "banner_text");
			create_time = JsonUtils.getString(jo, "create_time");

			JSONArray ja_dj = JsonUtils.getJSONArray(jo, "dj");
			for (int i = 0; i < ja_dj.length(); i++) {
				JSONObject jo1 =  JsonUtils.getJsonArray(ja_dj, i);
				DjData data = new DjData();
				data.parse(jo1);
				djDatas.add(data);
			}

			status = JsonUtils.getString(jo, "status");
		}
	}

	@Override
	public String getKey() {
		// The key is the inherited id alone, so communities with the same id share a key.
		return id;
	}
	
	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		
		String urlFormat = GetConf.getInstance().getPost_infoUrl();
    	// getPostUrlFromId combines the configured format with id; the web view is titled with
    	// name and gets an empty last argument.
    	String url = CommUtils.getPostUrlFromId(urlFormat, id);
		ActivityUtils.startWebView(context, url, name, "");
	}
}
