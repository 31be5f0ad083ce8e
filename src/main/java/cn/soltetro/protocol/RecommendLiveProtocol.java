/*
 * Loads recommended live rooms under the action getRecommendLiveWithAC, with the cache file
 * enabled and no extra request text. parserJson parses the whole array into one RecomAdData and
 * marks it TypeAd2_1xN_1_one. setData stores that item as mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;

public class RecommendLiveProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK                 = 510;
    public static final int MSG_WHAT_FAIL               = 511;
    public static final int MSG_WHAT_DATA_NOT_CHANGE    = 512;
    
    public int getMsgWhatOk() {return MSG_WHAT_OK;}
    public int getMsgWhatError() {return MSG_WHAT_FAIL;}
    public int getMsgWhatDataNotChange() {return MSG_WHAT_DATA_NOT_CHANGE;}
    public String getActionName(){
        return "getRecommendLiveWithAC";
    }    
    public boolean supportCacheFile(){return true;}
    public String getExtParam(Object param){
    	return "";
    }
    /**
     * Returns null for an unreadable payload or an empty array. The type is assigned after parse,
     * so it overrides any type that parse set.
     */
    public Object parserJson(byte[] jsonData){
        RecomAdData data = null;
        JSONArray jsonArray = getJsonArray(jsonData);
        if(null == jsonArray){
            data = null;
        }
        else{
            data = null;
            if(null != jsonArray){
            	if(jsonArray.length() > 0){
            		data = new  RecomAdData();
        			data.parse(jsonArray);
        			data.type = RecomBaseData.TypeAd2_1xN_1_one;
            	}
            }
        }
        return data;
    }
    public RecomAdData mData;
    /**
     * Passes null as the request data and creates no default mData, so mData stays null until
     * setData runs.
     */
    public RecommendLiveProtocol(String key, Handler handler, BaseFragmentActivity activity){
        super(key, null, handler, activity, true);
    }
    void setData(Object data) {
        mData = (RecomAdData)data;
    }    
}
