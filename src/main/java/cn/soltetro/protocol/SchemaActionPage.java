/*
 * Page whose request comes from the URL passed to the constructor; it names no action and adds no
 * extra parameters. Every element of the response array goes to JsonUtils.parseActionArray, which
 * adds the actions it finds to one shared result list. Results are not cached to file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchemaActionPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 210;
	public static final int MSG_WHAT_FAIL = 211;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 212;

	public ArrayList<Action> mData;
	
	public SchemaActionPage(String url, String requestId,
			Handler handler, BaseFragmentActivity frameFragment) {
		super(url, requestId, handler, frameFragment);
		if (null == mData) {
			mData = new ArrayList<Action>();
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
		return "";
	}

	@Override
	public String getExtParam(Object paramData) {
		return "";
	}

	@Override
	public Object parserJson(byte[] jsonData) {
        JSONArray jsonList = getJsonArray(jsonData);
        ArrayList<Action> res = null;
        // A missing array gives null. Otherwise all elements add to a single list in array order,
        // so one element may add several actions or none.
        if (jsonList == null) {
        } else {
        	res = new ArrayList<Action>();
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jo = JsonUtils.getJsonArray(jsonList, i);
                JsonUtils.parseActionArray(res, jo);
            }
        }
        return res;
	}

	@Override
	void setData(Object o) {
        mData = (ArrayList<Action>) o;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
