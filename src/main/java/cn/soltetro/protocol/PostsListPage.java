/*
 * Requests the getPostList action and turns the JSON array in the response into a list of
 * PostsData, with cache files enabled and its own OK, failure and unchanged message codes.
 * parserJson builds the list, setData stores a list of that type as mData, and getPostData reads
 * its first entry.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostsListPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 1500;
	public static final int MSG_WHAT_FAIL = 1501;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1502;

	public ArrayList<PostsData> mData;
	
	/**
	 * Returns the first post, or null when mData is empty.
	 */
	public PostsData getPostData(){
		if(mData.size() > 0)
			return mData.get(0);
		return null;
	}

	public PostsListPage(String url, Handler handler,
			BaseFragmentActivity fragment) {
		super(url, null, handler, fragment);
		if (mData == null) {
			mData = new ArrayList<PostsData>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return true;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public String getActionName() {
		return "getPostList";
	}

	@Override
	public String getExtParam(Object params) {
		// params must be a String holding the extra query text; null sends an empty string.
		return params == null ?"" : (String)params;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public Object parserJson(byte[] data) {

		JSONArray jsonArray = getJsonArray(data);
		if (jsonArray == null) {
			return null;
		} else {
			ArrayList<PostsData> list = new ArrayList<PostsData>();
			for (int i = 0; i < jsonArray.length(); i++) {

				PostsData tempData = new PostsData(); 
				// Each element is added before it is parsed, so the list keeps the array's order
				// and length.
				list.add(tempData);
				JSONObject tempJson = JsonUtils.getJsonArray(jsonArray,i);
				tempData.parse(tempJson);
			}
			return list;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object obj) {
		mData = (ArrayList<PostsData>) obj;
	}
}
