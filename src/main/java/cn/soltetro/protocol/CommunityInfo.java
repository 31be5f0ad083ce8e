/*
 * Adds the post_count and user_conut strings to GeneralBaseData parsing and uses id as the key. A
 * click opens a web view titled with name, at a URL that CommUtils.getPostUrlFromId builds from
 * the configured album community URL and this item's id.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CommunityInfo extends GeneralBaseData implements Serializable ,View.OnClickListener {
	private static final long serialVersionUID = 2L;
   public String  post_count;
   public  String user_conut;
   public GeneralBaseData baseData;

	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			post_count = JsonUtils.getString(jo, "post_count");
			// The key read is spelled "user_conut", matching the field name.
			user_conut = JsonUtils.getString(jo, "user_conut");
		}
	}
	
	@Override
	public String getKey() {
		return id;
	}
	

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		String postsUrl = GetConf.getInstance().getAlbumCommunityUrl();
		// Requires id to be set by parse before a click, since it is the only item-specific part
		// of the URL.
		String url = CommUtils.getPostUrlFromId(postsUrl, id);
		ActivityUtils.startWebView(context, url, name, "");
	}
}
