/*
 * Loads the friend list for the "getFriends" action without sending any extra parameter, and
 * parses each element of the reply array into a FriendsPageData in array order. The url, id,
 * Handler and activity given to the constructor go straight to the base page. File caching is on,
 * and setData swaps mData for the list that parserJson built.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendListPage extends BaseProtocolPage{
    private static final long serialVersionUID = 1L;
    
    public static final int MSG_WHAT_OK = 680;
    public static final int MSG_WHAT_FAIL = 681;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 682;

    /**基类数据*/
    public ArrayList<FriendsPageData> mData;
    
    public GetFriendListPage(String url, String id, Handler mHandler, BaseFragmentActivity fragment){
        super(url, id, mHandler, fragment, true);
        // The field has no initializer, so any value assigned during super() is kept, and the
        // empty list is created only when mData is still null.
        if (mData == null) {
            mData = new ArrayList<FriendsPageData>();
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
        return "getFriends";
    }

    @Override
    public String getExtParam(Object obj) {
        // Always empty: whatever object is passed, no extra parameter is built here.
        return "";
    }

    @Override
    public Object parserJson(byte[] data) {
    	JSONArray jsonArray = getJsonArray(data);
        // This local list hides the field, so parsing never changes mData; no array gives null, an
        // empty array an empty list.
        ArrayList<FriendsPageData> mData = null;
        if(jsonArray == null)
            return mData;
        mData = new ArrayList<FriendsPageData> ();
        for(int index = 0 ; index < jsonArray.length(); index++ ){
        	JSONObject jsonObject = JsonUtils.getJsonArray(jsonArray, index);
        	FriendsPageData pageData = new FriendsPageData();
            // Each item is added before parse fills it, keeping the reply's order.
            mData.add(pageData);
            pageData.parse(jsonObject);
        }
        return mData;
    }

    @SuppressWarnings("unchecked")
    @Override
    void setData(Object data) {
        mData = (ArrayList<FriendsPageData>)data;
    }
}
