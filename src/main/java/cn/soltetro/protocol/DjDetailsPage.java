package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one DJ's details through action "getDjDetails" (param: the DJ id, sent as djd). Each reply
 * element becomes a DjDetailsPageData. The reply is cached and the cached copy is loaded in the
 * constructor, so mData may hold the DJ before the first reply.
 */
public class DjDetailsPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 240;
	public static final int MSG_WHAT_FAIL = 241;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 242;

	public ArrayList<DjDetailsPageData> mData;

	public DjDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url, id, handler, activity, true);
		if (mData == null) {
			mData = new ArrayList<DjDetailsPageData>();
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
		return "getDjDetails";
	}

	@Override
	public String getExtParam(Object param) {
		if (param == null || TextUtils.isEmpty(param.toString())) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "djd", param.toString());
		return sb.toString();
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		if (ja == null) {
			return null;
		}
		ArrayList<DjDetailsPageData> list = new ArrayList<DjDetailsPageData>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(ja, i);
			if (jo != null) {
				DjDetailsPageData d = new DjDetailsPageData();
				d.parse(jo);
				list.add(d);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		mData = (ArrayList<DjDetailsPageData>) o;
	}
}
