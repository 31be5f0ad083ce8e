/*
 * Fetches the entries for the "GetFilterKeyWords" action and maps the reply array onto
 * LiveRoomFilterData beans with fastjson. The org.json array from getJsonArray is turned back into
 * text and parsed again, so bean properties are filled by matching JSON field names rather than by
 * a hand-written parse. setData replaces mData with the result, and file caching is on.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetFilterKeyWordsPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 6070;
    public static final int MSG_WHAT_FAIL = 6071;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 6072;

	public ArrayList<LiveRoomFilterData> mData;
	
    public GetFilterKeyWordsPage(Handler mHandler) {
        super(null, null, mHandler, null, true);
        // The field has no initializer, so any value assigned during super() survives, and the
        // empty list is created only when mData is still null.
        if (mData == null) {
            mData = new ArrayList<LiveRoomFilterData>();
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
        return "GetFilterKeyWords";
    }

    @Override
    public String getExtParam(Object obj) {
    	if(obj != null)
    		return obj.toString();
    	return "";
    }

    @Override
    public Object parserJson(byte[] data) {
    	JSONArray jsonArray = getJsonArray(data);
    	ArrayList<LiveRoomFilterData> mData = null;
        if(jsonArray == null)
            return mData;
        // fastjson binds each array element to a new LiveRoomFilterData by property name, and the
        // local variable keeps the field untouched until setData runs.
        mData = (ArrayList<LiveRoomFilterData>) JSON.parseArray(
                jsonArray.toString(), LiveRoomFilterData.class);
        return mData;
    }

    @SuppressWarnings("unchecked")
    @Override
    void setData(Object obj) {
        mData = (ArrayList<LiveRoomFilterData>)obj;
    }
}
