/*
 * Loads a recommendation block under the action getRecommendTriple, with the cache file enabled
 * and request text taken from UpRecommendTripleData. parserJson keeps only the first array element
 * as a RecommendTripleData. It then retypes each title that directly precedes a TypeAd3 item as
 * TypeAdTitle. setData stores the result in mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;

public class RecommendAdTripleProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK                 = 286;
    public static final int MSG_WHAT_FAIL               = 287;
    public static final int MSG_WHAT_DATA_NOT_CHANGE    = 288;
    
    public int getMsgWhatOk() {return MSG_WHAT_OK;}
    public int getMsgWhatError() {return MSG_WHAT_FAIL;}
    public int getMsgWhatDataNotChange() {return MSG_WHAT_DATA_NOT_CHANGE;}
    public String getActionName(){
        return "getRecommendTriple";
    }    
    public boolean supportCacheFile(){return true;}
    public String getExtParam(Object param){
        if(null != param){
            return ((UpRecommendTripleData)param).getUploadString();
        }
        return "";
    }
    
    
    /**
     * Returns null for an unreadable payload or an empty array; later array elements are ignored.
     */
    public Object parserJson(byte[] jsonData){
        RecommendTripleData data = null;
        JSONArray jsonArray = getJsonArray(jsonData);
        
        if(null == jsonArray){
            data = null;
        }
        else{
            data = null;
            if(null != jsonArray){ // 只取第一个
                if(jsonArray.length() > 0){
                    data = new RecommendTripleData();
                    data.parse(JsonUtils.getJsonArray(jsonArray, 0));
                    // 标题后紧跟TypeAd3时改为TypeAdTitle
                    for(int i=0; i<data.dataList.size(); i++)
                    {
                    	// Looks one item ahead, and the bound check stops a title in last position
                    	// from reading past the list. Example: [TypeTitle, TypeAd3, TypeTitle,
                    	// TypeDj] turns only the first title into TypeAdTitle.
                    	RecomBaseData rb = data.dataList.get(i);
                    	if(rb.type == RecomBaseData.TypeTitle && (i + 1)  < data.dataList.size())
                    	{
                    		RecomBaseData rb1 = data.dataList.get(i+1);
                    		if(rb1.type == RecomBaseData.TypeAd3)
                    		{
                        		rb.type = RecomBaseData.TypeAdTitle;
                    		}
                    	}
                    }
                }
            }
        }
        
        return data;
    }
    public RecommendTripleData mData;
    /**
     * Passes true as the base's last argument, and starts mData as an empty RecommendTripleData
     * until data is set.
     */
    public RecommendAdTripleProtocol(String key, UpRecommendTripleData up, Handler handler, BaseFragmentActivity activity){
        super(key, up, handler, activity, true);
        if(mData == null){
            mData = new RecommendTripleData();
        }
    }
    /**
     * Stores whatever is given, null included.
     */
    void setData(Object data) {
        mData = (RecommendTripleData)data;
    }    
}
