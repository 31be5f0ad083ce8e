/*
 * Requests the getProgramDetails action for one program id and parses the JSON array response into
 * ProgramDetailsPageData entries, with cache files enabled. The constructor passes the id and the
 * tab-view flag to the base page. setData replaces mData with a list of that type.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramDetailsPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 260;
	public static final int MSG_WHAT_FAIL = 261;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 262;

	public ArrayList<ProgramDetailsPageData> mData;

	public ProgramDetailsPage(String url, String id, Handler handler,
			BaseFragmentActivity fragment, boolean isTabView) {
		super(url, id, handler, fragment, isTabView);
		// Makes sure mData is at least an empty list before any data is set.
		if (mData == null) {
			mData = new ArrayList<ProgramDetailsPageData>();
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
		return "getProgramDetails";
	}

	@Override
	public String getExtParam(Object params) {
		// params must be the program id as a String, and it is sent as pid=<id>.
		return "pid=" + (String) params;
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
			ArrayList<ProgramDetailsPageData> list = new ArrayList<ProgramDetailsPageData>();
			for (int i = 0; i < jsonArray.length(); i++) {

				ProgramDetailsPageData tempData = new ProgramDetailsPageData(); 
				// Adding before parsing keeps the list in the array's order.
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
		mData = (ArrayList<ProgramDetailsPageData>) obj;
	}
}
