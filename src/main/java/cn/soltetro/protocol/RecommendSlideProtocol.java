/*
 * Loads slide entries for the recommendation page under the action getRecommendSlide, with the
 * cache file enabled and request text taken from UpRecommendTripleData. parserJson turns each
 * array element into a RecommendSlideItem, in response order. setData replaces mData with that
 * list.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendSlideProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK                 = 480;
    public static final int MSG_WHAT_FAIL               = 481;
    public static final int MSG_WHAT_DATA_NOT_CHANGE    = 482;
    
    public int getMsgWhatOk() {return MSG_WHAT_OK;}
    public int getMsgWhatError() {return MSG_WHAT_FAIL;}
    public int getMsgWhatDataNotChange() {return MSG_WHAT_DATA_NOT_CHANGE;}
    public String getActionName(){
        return "getRecommendSlide";
    }    
    public boolean supportCacheFile(){return true;}
    public String getExtParam(Object param){
        // A null param sends an empty string. Any param other than an UpRecommendTripleData makes
        // the cast throw.
        if(null != param){
            return ((UpRecommendTripleData)param).getUploadString();
        }
        return "";
    }
    
    
    /**
     * Returns null when no array is found, and an empty list for an empty array. Each item is
     * added to the list before it parses its JSONObject.
     */
    public Object parserJson(byte[] jsonData){
        ArrayList<RecommendSlideItem> data = null;
        JSONArray jsonArray = getJsonArray(jsonData);
        
        if(null == jsonArray){
            data = null;
        }
        else{
            data = new ArrayList<RecommendSlideItem>();
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jo = JsonUtils.getJsonArray(jsonArray, i);
                RecommendSlideItem item = new RecommendSlideItem();
                data.add(item);
                item.parse(jo);
            }
        }
        
        return data;
    }
    public ArrayList<RecommendSlideItem> mData;
    /**
     * Hands param to the base as the request data, with the flag set to true. mData starts as an
     * empty list when the base constructor leaves it null.
     */
    public RecommendSlideProtocol(String key, UpRecommendTripleData param, Handler handler, BaseFragmentActivity activity){
        super(key, param, handler, activity, true);
        if(mData == null){
            mData = new ArrayList<RecommendSlideItem>();
        }
    }
    /**
     * Takes the list as given, null included.
     */
    void setData(Object data) {
        mData = (ArrayList<RecommendSlideItem>)data;
    }    
}
