/*
 * Fetches the advert list through the base request engine and keeps the parsed reply elements in
 * mData. Because preload is on, a cached reply is parsed inside the super constructor.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the advert slots through action "getAdList" (no params). Each reply element becomes an
 * AdListData ({ads:[AdData]}); SolteTroApplication reads mData.get(0). Cached, and the cache is
 * loaded in the constructor.
 */
public class AdListProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 440;
	public static final int MSG_WHAT_FAIL = 441;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 442;

	public ArrayList<AdListData> mData;

	public AdListProtocol(String url, Handler handler, BaseFragmentActivity activity) {
		// The base constructor may already have set mData from the cache. mData has no field
		// initializer, so that value survives, and the check only supplies an empty list when
		// nothing was cached.
		super(url, null, handler, activity, true);
		if (mData == null) {
			mData = new ArrayList<AdListData>();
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
		return "getAdList";
	}

	@Override
	public String getExtParam(Object param) {
		// With no extra parameters, the cache key depends only on the url and the action name.
		return "";
	}

	@Override
	public Object parserJson(byte[] resp) {
		// Non-object elements are skipped; an empty result yields an empty list, which still
		// counts as success.
		JSONArray ja = getJsonArray(resp);
		if (ja == null) {
			return null;
		}
		ArrayList<AdListData> list = new ArrayList<AdListData>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(ja, i);
			if (jo != null) {
				AdListData d = new AdListData();
				d.parse(jo);
				list.add(d);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		// Replaces the reference instead of filling the old list, so a list taken earlier is left
		// unchanged.
		mData = (ArrayList<AdListData>) o;
	}
}
