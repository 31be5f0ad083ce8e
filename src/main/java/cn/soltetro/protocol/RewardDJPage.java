/*
 * Fetches reward data for a list of DJs and returns the caller's own DjData objects whose ids
 * appear in the response. refresh keeps the list in oldDjs, joins the ids with "|" into the "djd"
 * parameter next to fixed "pid" and "tid" values, and starts the base request. parserJson then
 * looks up each returned id in that saved list. Results are not cached to file.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardDJPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 37099;
	public static final int MSG_WHAT_FAIL = 37199;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 37299;

	public ArrayList<DjData> mData;
	
	public RewardDJPage(Handler handler) {
		super(null, null, handler, null);
		if (null == mData) {
			mData = new ArrayList<DjData>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return false;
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
		return "RewardDJ";
	}

	@Override
	public String getExtParam(Object paramData) {
		// Passes on the parameter string that refresh builds, unchanged.
		return paramData.toString();
	}

	@Override
	public Object parserJson(byte[] jsonData) {
        JSONArray jsonList = getJsonArray(jsonData);
        ArrayList<DjData> res = null;
        // A missing array gives null. Otherwise ids not found in oldDjs are dropped, so the result
        // keeps response order and may be shorter than the response.
        if (jsonList == null) {
        } else {
        	res = new ArrayList<DjData>();
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jo = JsonUtils.getJsonArray(jsonList, i);
                String id = JsonUtils.getString(jo,"id");
                DjData data = getDjDataDetails(id);
                if (data != null) {
                    res.add(data);
                }
            }
        }
        return res;
	}
	
    /**
     * Linear search by id with TextUtils.equals, which treats two nulls as equal; it returns the
     * matching object from oldDjs itself, or null.
     */
    private DjData getDjDataDetails(String id){
    	DjData ret = null;
        if (oldDjs != null){
        	for (DjData dj : oldDjs){
        		if (TextUtils.equals(dj.id,id)){
        			ret = dj;
        			break;
        		}
        	}
        }
    	return ret;
    }
    
    /**
     * Set only by refresh; it must hold the list before a response is parsed, or every lookup
     * gives null and the result list is empty.
     */
    private ArrayList<DjData> oldDjs;

	@Override
	void setData(Object o) {
        mData = (ArrayList<DjData>) o;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
    
    public void refresh(ArrayList<DjData> djList) {
    	// A null or empty list sends no request. For ids "a", "b" and "c", djd becomes "a|b|c".
    	if (djList != null && djList.size() > 0){
    		oldDjs = djList;
    		StringBuffer sb = new StringBuffer();
    		sb.append(djList.get(0).id);
    		for (int i=1; i<djList.size(); i++){
    			sb.append("|");
    			sb.append(djList.get(i).id);
    		}
            StringBuffer req = new StringBuffer();
            CommUtils.addParam(req, "djd", sb.toString());
            CommUtils.addParam(req, "pid", "yangguang");
            CommUtils.addParam(req, "tid", "1");
    		super.refresh(req.toString());
    	}
    }
}
