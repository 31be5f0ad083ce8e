/*
 * Fetches similar albums under the action getSimilarAlbum, with the cache file enabled. parserJson
 * turns every response element into an AlbumDetailsPageData, and setData replaces mData with that
 * list. Its message codes, 280 to 282, are the same values RecommendFlowProtocol uses.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class RecommendAlbumProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK                 = 280;
    public static final int MSG_WHAT_FAIL               = 281;
    public static final int MSG_WHAT_DATA_NOT_CHANGE    = 282;
    
    public int getMsgWhatOk() {return MSG_WHAT_OK;}
    public int getMsgWhatError() {return MSG_WHAT_FAIL;}
    public int getMsgWhatDataNotChange() {return MSG_WHAT_DATA_NOT_CHANGE;}
    public String getActionName(){
        return "getSimilarAlbum";
    }    
    public boolean supportCacheFile(){return true;}
    public String getExtParam(Object param){
    	// A null param yields an empty string; otherwise the toString() of whatever object was
    	// passed is sent.
    	return param==null?"":param.toString();
    }
    /**
     * Returns null when no array is found, and an empty list for an empty array. Each album is
     * added before it parses its element, so order follows the response.
     */
    public Object parserJson(byte[] jsonData){
        ArrayList<AlbumDetailsPageData> data = null;
        JSONArray jsonArray = getJsonArray(jsonData);
        if(null == jsonArray){
            data = null;
        }
        else{
            data = new ArrayList<AlbumDetailsPageData>();
            for(int i = 0 ; i < jsonArray.length() ; i++){
                AlbumDetailsPageData albumData = new AlbumDetailsPageData();
                data.add(albumData);
                albumData.parse(JsonUtils.getJsonArray(jsonArray, i));
            }
        }
        return data;
    }
    
    public ArrayList<AlbumDetailsPageData> mData;
    /**
     * Passes true as the base's last argument. mData starts as an empty list when the base
     * constructor has not already set it.
     */
    public RecommendAlbumProtocol(String key, UpRecommendTripleData up, Handler handler, BaseFragmentActivity activity){
        super(key, up, handler, activity, true);
        if(mData == null){
            mData = new ArrayList<AlbumDetailsPageData>();
        }
    }
    void setData(Object data) {
        mData = (ArrayList<AlbumDetailsPageData>)data;
    }    
}
