/*
 * Requests the getProgramBackPlay action with ProgramBackParaData as parameters and parses the
 * JSON array response into ProgramBackData entries, without cache files. parserJson builds the
 * list and setData stores a list of that type as the private mData. getProgramBackData returns the
 * first entry, or null when the list is empty.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramBackPlayProtocol extends BaseProtocolPage {
	
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 690;
	public static final int MSG_WHAT_FAIL = 691;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 692;
	
	private ArrayList<ProgramBackData> mData;
	
	public ProgramBackData getProgramBackData(){
		if(mData.size() > 0)
			return mData.get(0);
		return null;
	}

	public ProgramBackPlayProtocol(String url, Handler handler,
			BaseFragmentActivity fragment) {
		super(url, null, handler, fragment);
		if (mData == null) {
			mData = new ArrayList<ProgramBackData>();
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
		return "getProgramBackPlay";
	}

	@Override
	public String getExtParam(Object params) {
		// params must be a ProgramBackParaData or null. Null sends no extra parameters; otherwise
		// its getUploadString result is the query text.
		ProgramBackParaData pi = (ProgramBackParaData)params;
		return pi != null ?  pi.getUploadString() : "";
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public Object parserJson(byte[] data) {

		JSONArray jsonArray = getJsonArray(data);
		if (jsonArray == null) {
			return null;
		} else {
			ArrayList<ProgramBackData> list = new ArrayList<ProgramBackData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ProgramBackData tempData = new ProgramBackData(); 
				// Entries are added before parsing, so the result keeps the array's order.
				list.add(tempData);
				JSONObject tempJson = JsonUtils.getJsonArray(jsonArray,i);
				tempData.parse(tempJson);
			}
			return list;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object obj) {
		mData = (ArrayList<ProgramBackData>) obj;
	}
 
}
