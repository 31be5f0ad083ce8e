/*
 * Runs the "superSearch" request with the upload string of an UploadSearchData and parses the
 * response into a flat list of GeneralBaseData. An element of type 46 is kept as moreData instead
 * of entering the list, and hasMore reports whether one came back. Every other element goes
 * through GeneralListPage.parserGeneralListPageData. Results are not cached to file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 300;
	public static final int MSG_WHAT_FAIL = 301;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 302;

	public ArrayList<GeneralBaseData> mData;
	/**
	 * Set to null at construction and at the start of each parse that finds an array, so it
	 * reflects the latest such response.
	 */
	public MoreData moreData = null;
	public SearchPage(Handler handler, BaseFragmentActivity frameFragment) {
		super(null, null, handler, frameFragment);
		moreData = null;
		if (null == mData) {
			mData = new ArrayList<GeneralBaseData>();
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
		return "superSearch";
	}

	@Override
	public String getExtParam(Object paramData) {
		String req = "";
        if (null != paramData) {
        	UploadSearchData d = (UploadSearchData) paramData;
            req = d.getUploadString();
        }
		return req;
	}

	@Override
	public Object parserJson(byte[] jsonData) {
        JSONArray jsonList = getJsonArray(jsonData);
        ArrayList<GeneralBaseData> res = null;
        if (jsonList == null) {
        } else {
            res = new ArrayList<GeneralBaseData>();
            // Cleared only when an array was found; a response without one leaves the previous
            // moreData in place.
            moreData = null;
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jo = JsonUtils.getJsonArray(jsonList, i);
                // If several type-46 elements come back, the last one wins.
                if (GeneralBaseData.getType(jo) == 46) {
                    moreData = new MoreData();
                    moreData.parse(jo);
                } else {
                	GeneralListPage.parserGeneralListPageData(JsonUtils.getJsonArray(jsonList, i), res);
                }
            }
        }
        return res;
	}
	
	@Override
	void setData(Object o) {
		mData = (ArrayList<GeneralBaseData>) o;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	/**
	 * True only while moreData holds the type-46 element from the latest parsed array.
	 */
	public boolean hasMore(){
		return moreData != null;
	}
    
}
