/*
 * Parses an album's chapter list from one JSON object. The top-level fields fill the album. Each
 * "chapters" entry becomes a ChaptersData appended to the inherited mList, except an entry typed
 * "more", which becomes moreData. Each "chat" entry becomes a GetChatRoomConData. Every parsed
 * chapter shares the single album instance, which takes its share and page URLs from the chapters
 * when it has none. Two lists are equal when their getCurPlayData() results are equal.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumChaptersListData extends BaseListData {

	private static final long serialVersionUID = 3L;

	public AlbumChaptersListData(){
		type = 2;
	}
	
	public AlbumData album = new AlbumData();
	
	public String refreshUrl = "";
	public int pageNumber = 1;
	public int allNumber = 0;
	
	public ArrayList<GetChatRoomConData> getChatRoomConDatas = null;
	
    public void parse(JSONObject j) {
        if ( j != null) {
        	album.parse(j);
        	
        	// Cleared so that a response without a "more" entry keeps no moreData from an earlier
        	// parse. mList is not cleared, so repeated parse calls keep appending to it.
        	moreData = null;// 先初始化 再解析
               	        	
        	// 解析子子列表
        	try {
            	JSONArray ja = JsonUtils.getJSONArray(j, "chapters");
            	if (ja != null && ja.length() > 0) {
            		for (int i = 0; i < ja.length(); ++i) {
            			JSONObject obj = (JSONObject) ja.get(i);
            			String type = JsonUtils.getString(obj, "type");
            			// Only the exact type "more" is routed to moreData. If several appear, the
            			// last one wins.
            			if (!TextUtils.isEmpty(type) && type.equals("more")) {
            				moreData = new MoreData();
            				moreData.parse(obj);
            			} 
            			else {
	            			ChaptersData item = new ChaptersData();
	            			mList.add(item);
	            			item.parse(obj);
	            			// All chapters point at the same album object, so the back-fill below
	            			// writes into that shared album. The first chapter with a non-empty
	            			// value supplies it, and later chapters leave it as it is.
	            			item.album = album;
	            			// 加载专辑的分享url
	            			if(TextUtils.isEmpty(item.album.share_play_url) ){
	            				item.album.share_play_url = item.share_play_url;
	            			}
	            			if(TextUtils.isEmpty(item.album.url) ){
	            				item.album.url = item.url;
	            			}
            			}
            		}
            		
            	}
    		} 
    		catch (JSONException e) {
    			// A JSONException stops the remaining chapters, but the chat list below is still
    			// parsed.
    			LogUtils.PST(e);
    		}
    		
        	// 聊天室列表
        	JSONArray jaArray = JsonUtils.getJSONArray(j, "chat");
        	if (jaArray != null && jaArray.length() > 0){
        		// Created only for a non-empty array. Otherwise the field keeps its previous
        		// value, which is null on a fresh object.
        		getChatRoomConDatas = new ArrayList<GetChatRoomConData>();
        		for( int i=0;i < jaArray.length(); i++){
        			JSONObject jsonObject = JsonUtils.getJsonArray(jaArray, i);
        			if(jsonObject != null){
	        			GetChatRoomConData data = new GetChatRoomConData();
						data.parse(jsonObject);
						getChatRoomConDatas.add(data);
        			}
        		}
        	}

        }
        
        printMe();
    }
    
    @Override
	public boolean equals(Object o) {
    	boolean ret = false;
		if(o instanceof AlbumChaptersListData){
			AlbumChaptersListData d = (AlbumChaptersListData)o ;
			ret = getCurPlayData().equals(d.getCurPlayData()) ;
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret) ;
		return ret;
	}
	
	/**
	 * Wraps one existing item in a new list of type code 2, with moreData and the album left
	 * unparsed.
	 */
	public static AlbumChaptersListData createListData(GeneralBaseData d){
		AlbumChaptersListData r = new AlbumChaptersListData() ;
		r.mList.add(d) ;
		return r ;
	}

    private void printMe() {
        LogUtils.DebugLog("printMe " + getClass().getName());
    }

}
