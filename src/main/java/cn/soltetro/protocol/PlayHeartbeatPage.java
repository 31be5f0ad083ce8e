/*
 * Describes the "playHeartbeat" online heartbeat request and reads back the interval between
 * heartbeats. getExtParam expects an UploadPlayHeartbeatData and sends its upload string.
 * parserJson reads interval from the first element of the response array and raises it to at least
 * 60 seconds. The array itself is returned as the result, but setData stores nothing, so interval
 * is the only state this class keeps.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线心跳接口
 */
public class PlayHeartbeatPage extends BaseProtocolPage {

	public PlayHeartbeatPage(Handler handler, BaseFragmentActivity mainActivity) {
		super(null, null, handler, mainActivity);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 60 until a response is parsed; parserJson never leaves it below 60.
	 */
	public int interval = 60;//默认心跳间隔为60秒

	public static final int MSG_WHAT_OK = 410;
	public static final int MSG_WHAT_FAIL = 411;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 412;//数据没有改变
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
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	@Override
	public String getActionName() {
		return "playHeartbeat"; 
	}

	public String getExtParam(Object iData) {
		String res = "";
		if(iData != null){
			UploadPlayHeartbeatData uploadPlayHeartbeatData = (UploadPlayHeartbeatData) iData;
			res = uploadPlayHeartbeatData.getUploadString();
		}
		return res;
	}

	public Object parserJson(byte[] buff){
		Object res = null;
		JSONArray ja = getJsonArray(buff);
		if(ja != null){
			res = ja;
			JSONObject jo = JsonUtils.getJsonArray(ja, 0);
			interval = JsonUtils.getInt(jo, "interval");
			LogUtils.DebugLog("printMe " + getClass().getName() + " interval: " + interval);
			// Values under the floor are raised to 60: a reply of 30 becomes 60, while 90 stays
			// 90.
			if(interval < 60){
				interval = 60;
			}

		}
		return res;
	}
	void setData(Object data) {
	}
}
