/*
 * Requests the list of radio types through the generic list page under the action getRadioTypes,
 * with its own message codes and the cache file enabled.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

public class RadioTypesProtocol extends GeneralListPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK                 = 2530;
	public static final int MSG_WHAT_FAIL               = 2531;
	public static final int MSG_WHAT_DATA_NOT_CHANGE    = 2532;
	
	public RadioTypesProtocol(String linkUrl, String key, Handler handler, BaseFragmentActivity activity, boolean initData)
	{
		super(linkUrl,key, handler, activity, initData);
	}
	@Override
	public int getMsgWhatOk() {return MSG_WHAT_OK;}
	@Override
	public int getMsgWhatError() {return MSG_WHAT_FAIL;}
	@Override
    public int getMsgWhatDataNotChange() {return MSG_WHAT_DATA_NOT_CHANGE;}
	public String getActionName(){
		return "getRadioTypes";
	}	
    public boolean supportCacheFile(){return true;}
	public String getExtParam(Object param){
		// The param is joined by string concatenation, so a null param is sent as pad=null rather
		// than an empty value.
		return "pad="+param;
	}
}
