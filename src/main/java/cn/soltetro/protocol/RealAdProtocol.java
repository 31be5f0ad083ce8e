/*
 * Fetches real-time ad entries under the action getRealAd, with the cache file disabled. The
 * request parameter is a String sent as adl. parserJson maps each response element to a
 * RealAdData, and setData stores that list for getRealAdData, which exposes only the first entry.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class RealAdProtocol extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK                 = 450;
	public static final int MSG_WHAT_FAIL               = 451;
	public static final int MSG_WHAT_DATA_NOT_CHANGE    = 452;
	
	public int getMsgWhatOk() {return MSG_WHAT_OK;}
	public int getMsgWhatError() {return MSG_WHAT_FAIL;}
	public int getMsgWhatDataNotChange() {return MSG_WHAT_DATA_NOT_CHANGE;}
	public String getActionName(){
		return "getRealAd";
	}	
    public boolean supportCacheFile(){return false;}
	public String getExtParam(Object param){
		// param must be a String, or the cast throws; a null param is sent as adl=null.
		String ad = (String)param;
		return "adl="+ad;
	}
	/**
	 * Yields null when no array can be read from the payload. Each RealAdData is added to the list
	 * before it parses its element, so list order follows response order.
	 */
	public Object parserJson(byte[] jsonData){
		ArrayList<RealAdData> data = null;
		JSONArray jsonArray = getJsonArray(jsonData);
		if(null == jsonArray){
			data = null;
		}
		else{
			data = new ArrayList<RealAdData>();
			for(int i = 0 ; i < jsonArray.length() ; i++){
				RealAdData ad = new RealAdData();
				data.add(ad);
				ad.parse(JsonUtils.getJsonArray(jsonArray, i));
			}
		}
		return data;
	}
	
	private ArrayList<RealAdData> mData;
	/**
	 * Returns null, not an empty object, when no ad was received.
	 */
	public RealAdData getRealAdData()
	{
		return mData.size()>0?mData.get(0):null;
	}
	public RealAdProtocol(String key, Handler handler, BaseFragmentActivity activity){
		super(null,key, handler, activity);
		
		if(mData == null){
			mData = new ArrayList<RealAdData>();
		}
	}
	@Override
	void setData(Object data) {
		mData = (ArrayList<RealAdData>)data;
	}


}
