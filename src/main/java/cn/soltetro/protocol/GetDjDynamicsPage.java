/*
 * Loads one page of a DJ's activity feed for the "getDjDynamics" action. The reply array ends with
 * a paging object; parserJson reads it to set hasNext and nextPage. It then turns the entries
 * before it into ChaptersData, ReplayData or PostData according to their "type", dropping unknown
 * types and posts that are not text. The request text comes from an UpGetDjDynamicsPageData, and
 * setData replaces mData with the parsed list.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDjDynamicsPage extends BaseProtocolPage{
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 12300;
    public static final int MSG_WHAT_FAIL = 12301;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 12302;

    /**基类数据*/
    public ArrayList<GeneralBaseData> mData = null;
    
    /**
     * hasNext and nextPage are set as a side effect of parserJson, so they describe the most
     * recently parsed reply, not whatever list mData holds.
     */
    public boolean hasNext = true;
    public String nextPage = "1";
	
    public GetDjDynamicsPage(UpGetDjDynamicsPageData data, Handler handler){
        super(null, data, handler, null);
        // The "= null" initializer runs after super() returns, so mData always starts here as an
        // empty list.
        if (mData == null) {
            mData = new ArrayList<GeneralBaseData>();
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
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public String getActionName() {
        return "getDjDynamics";
    }

    @Override
    public String getExtParam(Object data) {
        // Anything that is not an UpGetDjDynamicsPageData, null included, sends an empty parameter
        // instead of failing the cast.
        if(data == null || !(data instanceof UpGetDjDynamicsPageData))
            return "";
        UpGetDjDynamicsPageData reqdata = (UpGetDjDynamicsPageData)data;
        return reqdata.getUploadString();
    }

    @Override
    public Object parserJson(byte[] data) {
        JSONArray jsonArray = getJsonArray(data);
        ArrayList<GeneralBaseData> listData = null;
        if(jsonArray == null)
            return listData;
        listData = new ArrayList<GeneralBaseData> ();
    	// 最后一项是分页信息
    	if(jsonArray.length() > 0){
    		JSONObject moredata = JsonUtils.getJsonArray(jsonArray, jsonArray.length() - 1);
    		String curSize = JsonUtils.getString(moredata, "size");
    		String totalSize = JsonUtils.getString(moredata, "page_size");
    		// Only a full page sets hasNext: size "20" with page_size "20" gives true, and "7"
    		// against "20" gives false. The compare is on text, so "020" and "20" count as
    		// different.
    		hasNext = TextUtils.equals(curSize, totalSize);
    		// page_number must be numeric text, or Integer.valueOf throws
    		// NumberFormatException. For example, "3" makes nextPage "4". It follows a short last
    		// page too, which the DJ page would otherwise take for a first page ("2").
    		int curNum = Integer.valueOf(JsonUtils.getString(moredata, "page_number"));
    		nextPage = curNum + 1 + "";
    	}
        // The loop stops one short of the end, so the paging object is never parsed as an item. An
        // array holding only that object yields an empty list, and an empty array skips both the
        // paging step and the loop.
        for(int i = 0;i < jsonArray.length() - 1;i++){
        	JSONObject jo = JsonUtils.getJsonArray(jsonArray, i);
        	// Null elements are skipped.
        	if(jo == null){
        		continue;
        	}
        	GeneralBaseData gbd = null;
        	String type = JsonUtils.getString(jo, "type");
        	if(TextUtils.equals(type, "chapter")){
        		gbd = new ChaptersData();
        	}else if(TextUtils.equals(type, "reply")){
        		gbd = new ReplayData();
        	}else if(TextUtils.equals(type, "post")){
        		gbd = new PostData();
        	}
        	if(gbd == null)
        		continue;
    		gbd.parse(jo);
    		// Non-text posts are parsed first and then discarded; chapters and replies are kept
    		// whatever their content.
    		if(gbd instanceof PostData && !((PostData)gbd).isTextType())
    		    continue;
    		listData.add(gbd);
        }
        return listData;
    }

    @SuppressWarnings("unchecked")
    @Override
    void setData(Object data) {
        mData = (ArrayList<GeneralBaseData>)data;
    }
}
