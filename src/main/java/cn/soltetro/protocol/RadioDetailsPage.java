/*
 * Request page for the "getRadioDetails" action; it sends the id parameter as "chi=" plus its
 * value and allows the file cache. parserJson builds one RadioDetailsPageData per response
 * element, each parsed with an empty date, and setData stores the list. The getters expose only
 * the first element and return null or new empty objects when the list is empty.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 电台详情页面
 *
 */
public class RadioDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	
	public static final int MSG_WHAT_OK = 270;
	public static final int MSG_WHAT_FAIL = 271;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 272;
	
	/**
	 * Created empty in the constructor and replaced as a whole by setData.
	 */
	public ArrayList<RadioDetailsPageData> mData;
	
	public ProgramData getCurProgram() {
		return (mData.size() > 0) ? mData.get(0).getCurProgram() : null;
	}
	
	public ArrayList<ProgramData> getProgramList() {
		return (mData.size() > 0) ? mData.get(0).program : new ArrayList<ProgramData>();
	}
	
	public RadioData getRadioData() {
		return (mData.size() > 0) ? mData.get(0).radio : new RadioData();
	}

	public RadioDetailsPage(String url, String id, Handler mHandler,
			BaseFragmentActivity mActivity) {
		super(url, id, mHandler, mActivity);
		if (mData == null) {
			mData = new ArrayList<RadioDetailsPageData>();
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
		return "getRadioDetails";
	}

	@Override
	public String getExtParam(Object param) {
		// The cast needs a String param; any other type throws ClassCastException.
		return "chi=" + (String)param;
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		
		ArrayList<RadioDetailsPageData> res = null;
        if (jsonArray != null) {
        	
        	res = new ArrayList<RadioDetailsPageData>();
            
            for (int i = 0; i < jsonArray.length(); i++) {
            	RadioDetailsPageData data = new RadioDetailsPageData();
            	res.add(data);
            	// The empty date becomes the backDate of every program.
            	data.parse(JsonUtils.getJsonArray(jsonArray, i), "");
            }
        }
        
        return res;
	}
	
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	
	@Override
	void setData(Object data) {
		mData = (ArrayList<RadioDetailsPageData>)data;
	}
	
}
