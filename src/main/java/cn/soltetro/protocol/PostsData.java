/*
 * Holds one forum post read from a JSON object and acts as the click listener that opens it. parse
 * copies the scalar fields, fills ownerList from the owner array and communityInfo from the
 * community object, and collects actions into actionList, then logs the values. onClick uses
 * actionList when it has entries. Otherwise it opens the post page in a web view built from
 * post_id.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsData extends GeneralBaseData implements View.OnClickListener{
	private static final long serialVersionUID = 3L;
	
	/**
	 * Filled by parse. A non-empty list makes onClick run these actions instead of opening the
	 * post page.
	 */
	public ArrayList<Action> actionList = new ArrayList<Action>();
	public ArrayList<PostsOwner> ownerList = new ArrayList<PostsOwner>();
	public PostsCommunityInfo communityInfo = new PostsCommunityInfo();
	public String post_id = "";
	public String post_title = "";
	public boolean is_top;
	public boolean is_essence;
	public boolean is_online;
	public boolean is_offline;
	public String create_time = "";
	public String modify_time = "";
	public String browser_count = "";
	public String reply_count = "";
	public String agree_count = "";
	public String community_id = "";
	
	@Override
	public String getKey() {
		return null;
	}

	@Override
	public void parse(JSONObject jo) {
		// A null object leaves every field at its default, and printMe still runs below.
		if (null != jo){
			post_id= JsonUtils.getString( jo, "post_id");
			// The inherited id mirrors post_id.
			id = post_id;
			post_title= JsonUtils.getString( jo, "post_title");
			is_top = JsonUtils.getBoolean( jo,"is_top");
			is_essence = JsonUtils.getBoolean( jo,"is_essence");
			is_online = JsonUtils.getBoolean( jo,"is_online");
			is_offline = JsonUtils.getBoolean( jo,"is_offline");
			create_time = JsonUtils.getString( jo,"create_time");
			modify_time = JsonUtils.getString( jo,"modify_time");
			browser_count = JsonUtils.getString(jo,"browser_count");
			reply_count = JsonUtils.getString(jo,"reply_count");
			agree_count= JsonUtils.getString(jo,"agree_count");
			community_id = JsonUtils.getString(jo,"community_id");

    		// Owners are appended, so a second parse on the same instance adds to the owners
    		// already held. A JSONException while reading an element is logged, and owners parsed
    		// before it stay in the list.
    		try {
    			JSONArray jsonArray = JsonUtils.getJSONArray(jo, "owner");
    			if(jsonArray != null && jsonArray.length() > 0){
    				for(int i = 0; i < jsonArray.length(); i++ ){
    					PostsOwner item = new PostsOwner();
    					item.parse((JSONObject)jsonArray.get(i));
    					ownerList.add(item);
    				}
    			}
    		} catch (JSONException e) {
    			LogUtils.PST(e);
    		}
    		
    		JSONObject jo1 = JsonUtils.getJSONObject(jo, "community");
    		if(jo1 != null){
    			communityInfo.parse(jo1);
    		}
			JsonUtils.parseActionArray(actionList, jo);
		}
		printMe();
	}
	
	@Override
	public void onClick(View v) {
		// Example: with no actions and post_id "42", the configured post-info URL and the id go
		// through CommUtils.getPostUrlFromId, and the result opens in a web view titled by the
		// posts_info string.
		if(actionList.size() > 0){
			Action.actionOnClick(actionList, v);
		}else{
			Context context = v.getContext();
			String postsUrl = GetConf.getInstance().getPost_infoUrl();
			String url = CommUtils.getPostUrlFromId(postsUrl,post_id);
			ActivityUtils.startWebView(context, url, context.getString(R.string.posts_info),"");
		}
	}
	
	private void printMe(){
		LogUtils.DebugLog("Push printMe post_id " + post_id);
		LogUtils.DebugLog("Push printMe post_title: " + post_title);
		LogUtils.DebugLog("Push printMe is_top: " + is_top);
		LogUtils.DebugLog("Push printMe is_essence: " + is_essence);
		LogUtils.DebugLog("Push printMe is_online: " + is_online);
		LogUtils.DebugLog("Push printMe is_offline: " + is_offline);
		LogUtils.DebugLog("Push printMe create_time: " + create_time);
		LogUtils.DebugLog("Push printMe modify_time: " + modify_time);
		LogUtils.DebugLog("Push printMe browser_count: " + browser_count);
		LogUtils.DebugLog("Push printMe reply_count: " + reply_count);
		LogUtils.DebugLog("Push printMe agree_count: " + agree_count);
	}
}
