/*
 * Requests chat room data for the "getChatRoomCon" action, keyed by a pid, and turns the reply
 * into a list of GetChatRoomConData items. refresh builds the parameter text, parserJson converts
 * the raw bytes through getJsonArray into a new list, and setData replaces mData with a list of
 * that same type. File caching is off, and the three message codes separate success, failure and
 * unchanged data for the Handler.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChatRoomConPage extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 6810;
    public static final int MSG_WHAT_FAIL = 6811;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 6812;

	public ArrayList<GetChatRoomConData> mData = null;
	
    public GetChatRoomConPage(Handler mHandler) {
        super(null, null, mHandler, null);
        // The field initializer "= null" runs after super() returns, so mData is always null here
        // and the constructor always starts with an empty list.
        if (mData == null) {
            mData = new ArrayList<GetChatRoomConData>();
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
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public String getActionName() {
        return "getChatRoomCon";
    }

    @Override
    public String getExtParam(Object obj) {
    	return obj.toString();
    }

    @Override
    public Object parserJson(byte[] data) {
    	JSONArray jsonArray = getJsonArray(data);
    	// This local list hides the field, so parsing never touches mData; the field changes only
    	// through setData.
    	ArrayList<GetChatRoomConData> mData = null;
        // No array gives null, while an empty array gives an empty list.
        if(jsonArray == null)
            return mData;
        
        mData = new ArrayList<GetChatRoomConData>();
        
        for(int index = 0 ; index < jsonArray.length(); index++ ){
            JSONObject jsonObject = JsonUtils.getJsonArray(jsonArray, index);
            GetChatRoomConData tmp = new GetChatRoomConData();
            // Items keep the reply's array order, and each is added before parse fills it.
            mData.add(tmp);
            tmp.parse(jsonObject);
        }
    	return mData;
    }

    @SuppressWarnings("unchecked")
    @Override
    void setData(Object obj) {
        mData = (ArrayList<GetChatRoomConData>)obj;
    }

	public void refresh(String pid) {
		StringBuffer sb = new StringBuffer();
		// Only pid is sent, and the built text goes to the base refresh as a String.
		CommUtils.addParam(sb, "pid", pid);
		super.refresh(sb.toString());
	}

}
