/*
 * Describes the "playHeartbeatLog" request, which uploads heartbeat log data. getExtParam sends
 * the upload string of the UpPlayHeartBeatLogPageData given to the constructor. The response is
 * only checked for being a JSON array, and setData stores the resulting empty string list in
 * mData. Of the request classes here, only this one turns on file caching.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 心跳日志接口
 */
public class PlayHeartBeatLogPage extends BaseProtocolPage {

	public PlayHeartBeatLogPage(UpPlayHeartBeatLogPageData iData, Handler handler, BaseFragmentActivity mainActivity) {
		super(null, iData, handler, mainActivity);
		if(mData == null){
			mData = new ArrayList<String>();;
		}
	}

	private static final long serialVersionUID = 1L;

	public ArrayList<String> mData;
	public static final int MSG_WHAT_OK = 650;
	public static final int MSG_WHAT_FAIL = 651;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 652;//数据没有改变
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
		return "playHeartbeatLog"; 
	}

	public String getExtParam(Object iData) {
		String res = "";
		if(iData != null){
			// The cast requires an UpPlayHeartBeatLogPageData; any other non-null type throws
			// ClassCastException.
			UpPlayHeartBeatLogPageData upPlayHeartBeatLogPageData = (UpPlayHeartBeatLogPageData) iData;
			res = upPlayHeartBeatLogPageData.getUploadString();
		}
		return res;
	}

	public Object parserJson(byte[] buff){
		Object res = null;
		JSONArray ja = getJsonArray(buff);
		if(ja != null){
			// The array's contents are never read: any array, even a non-empty one, yields an
			// empty list, and a missing array yields null.
			res = new ArrayList<String>();
		}
		return res;
	}
	void setData(Object data) {
		mData = (ArrayList<String>)data;
	}
}
