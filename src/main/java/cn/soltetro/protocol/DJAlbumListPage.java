/*
 * Protocol page for the "getDjAlbumList" action. The request's extra parameters come from an
 * UpDjAlbumData, and the response array is turned into a list of DJAlbumListData. Results are
 * reported with message codes 230 to 232, and responses may be cached to a file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DJAlbumListPage extends BaseProtocolPage {
	
	private static final long serialVersionUID = 1L;

	public final static int MSG_WHAT_OK = 230;
	public final static int MSG_WHAT_FAIL = 231;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 232;
	

	/// results
	public ArrayList<GeneralBaseData> mData;


	public DJAlbumListPage(String url, UpDjAlbumData param, Handler mHandler, BaseFragmentActivity activity) {
		super(url, param, mHandler, activity);
        // Keeps a list if one is already set, so mData is never null after construction.
        if (mData == null) {
            mData = new ArrayList<>();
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
		return "getDjAlbumList";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		// A null parameter yields an empty string.
		UpDjAlbumData ct = (UpDjAlbumData)param;
		if (ct != null) {
			ret = ct.getUploadString();
		} 
		return ret;
	}

	public Object parserJson(byte[] response) {
		ArrayList<GeneralBaseData> res = null;

		JSONArray daArray = getJsonArray(response);
		// A response without an array yields null rather than an empty list.
		if (daArray == null) {
			return null;
			
		}
		
		res = new ArrayList<GeneralBaseData>();
		for (int i = 0; i < daArray.length(); i ++) {
			DJAlbumListData albumData = new DJAlbumListData();
			// Each entry is added before parsing, so the result holds one object per array element
			// even if an element yields no JSON object.
			res.add(albumData);
			
			JSONObject jo = JsonUtils.getJsonArray(daArray, i);
			albumData.parse(jo);
		}
		
		return res;
	}

	void setData(Object data) {
		mData = (ArrayList<GeneralBaseData>)data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
