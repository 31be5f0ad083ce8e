/*
 * Request page for the "getPushDetails" action. parserJson turns the response array into
 * PushMsgData objects, and setData stores that list for the getters to read. Only the first
 * message is exposed, and getPushDuration derives the interval from it with a floor of 600.
 * Caching to file is off and no extra request parameters are sent.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Push接口
 *
 */
public class PushMsgProtocol extends BaseProtocolPage {
	
	private static final long serialVersionUID = 1L;
	
	public static final int MSG_WHAT_OK = 420;
	public static final int MSG_WHAT_FAIL = 421;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 422;
	
	public static final int DefalutPushDuration = 600; // 推送间隔的默认值和最小值

	/**
	 * Starts empty in the constructor so the getters never see null before a response arrives;
	 * setData then replaces it with whatever it receives.
	 */
	private ArrayList<PushMsgData> mData;
	
	public PushMsgData getPushMsgData() {
		return (mData.size() > 0) ? mData.get(0) : null;
	}
	
	/**
	 * Seconds between pushes, never below 600: it is 600 when there is no message, otherwise the
	 * stored interval. Example: a stored 300 is raised to 600, while 3600 stays 3600.
	 */
	public int getPushDuration() {
		int ret = DefalutPushDuration;
		PushMsgData d = getPushMsgData();
		if (d != null) {
			ret = getPushMsgData().getPushDuration();
		}
		
		if (ret < DefalutPushDuration) {
			ret = DefalutPushDuration;
		}

		return ret;
	}

	public PushMsgProtocol(String url, Handler mHandler, BaseFragmentActivity mActivity) {
		super(url, null, mHandler, mActivity);
		if (mData == null) {
			mData = new ArrayList<PushMsgData>();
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
		return "getPushDetails";
	}

	@Override
	public String getExtParam(Object param) {
		return "";
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		
		ArrayList<PushMsgData> res = null;
        if (jsonArray != null) {
        	
        	res = new ArrayList<PushMsgData>();
            
            // Each array element becomes one message, kept in response order.
            for (int i = 0; i < jsonArray.length(); i++) {
            	PushMsgData data = new PushMsgData();
            	res.add(data);
            	data.parse(JsonUtils.getJsonArray(jsonArray, i));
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
		mData = (ArrayList<PushMsgData>)data;
	}
}
