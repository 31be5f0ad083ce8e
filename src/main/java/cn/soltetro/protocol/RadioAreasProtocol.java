/*
 * List page for the "getRadioAreas" action, with list handling inherited from GeneralListPage; it
 * only supplies the message codes 2520 to 2522, turns on the file cache and sends the parameter as
 * "pad=" followed by its string form.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

/**
 * 电台地区信息
 *
 */
public class RadioAreasProtocol extends GeneralListPage {
	
	private static final long serialVersionUID = 1L;
	
	public static final int MSG_WHAT_OK = 2520;
	public static final int MSG_WHAT_FAIL = 2521;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2522;
	
	public RadioAreasProtocol(String url, String id, Handler mHandler,
			BaseFragmentActivity mActivity, boolean isRefreshMode) {
		super(url, id, mHandler, mActivity, isRefreshMode);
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
		return "getRadioAreas";
	}

	@Override
	public String getExtParam(Object param) {
		// String concatenation turns a null param into "pad=null".
		return "pad=" + param;
	}
	
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
