/*
 * Loads the recommendation feed under the action getRecommendFlow, with the cache file enabled and
 * request text from UpRecommendTripleData. parserJson hands the whole response array to
 * RecommendFlowData, which interleaves spacers with single-content TypeAd3 items. setData stores
 * that feed and substitutes an empty one for null, so neither the constructor nor setData leaves
 * mData null.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;

public class RecommendFlowProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK                 = 280;
    public static final int MSG_WHAT_FAIL               = 281;
    public static final int MSG_WHAT_DATA_NOT_CHANGE    = 282;
    
    public int getMsgWhatOk() {return MSG_WHAT_OK;}
    public int getMsgWhatError() {return MSG_WHAT_FAIL;}
    public int getMsgWhatDataNotChange() {return MSG_WHAT_DATA_NOT_CHANGE;}
    public String getActionName(){
        return "getRecommendFlow";
    }    
    public boolean supportCacheFile(){return true;}
    public String getExtParam(Object param){
        if(null != param){
            return ((UpRecommendTripleData)param).getUploadString();
        }
        return "";
    }
    
    /**
     * Returns null for an unreadable payload or an empty array. Otherwise all elements go to
     * RecommendFlowData.parse in one call.
     */
    public Object parserJson(byte[] jsonData){
        RecommendFlowData data = null;
        JSONArray jsonArray = getJsonArray(jsonData);        
        if(null == jsonArray){
            data = null;
        }
        else{
            data = null;
            if(null != jsonArray){
                if(jsonArray.length() > 0){
                    data = new RecommendFlowData();
                    data.parse(jsonArray);
                }
            }
        }
        return data;
    }
    public RecommendFlowData mData;
    public RecommendFlowProtocol(String key, UpRecommendTripleData up, Handler handler, BaseFragmentActivity activity){
        super(key, up, handler, activity, true);
        if(mData == null){
        	mData = new RecommendFlowData();
        }
    }
    
    /**
     * A null result, such as the one parserJson gives for an empty response, becomes an empty feed
     * here.
     */
    void setData(Object data) {
        mData = (RecommendFlowData)data;
        if(mData == null){
        	mData = new RecommendFlowData();
        }
    }    
}
