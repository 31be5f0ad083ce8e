/*
 * Fetches updates on followed items and keeps them as a list of RefreshData. parserJson turns each
 * JSON object of the reply array into a RefreshData, and setData replaces mData with that list.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the new chapters / programs of what the user follows through action "upDataMessage"
 * (no params; the user comes from the common params). Each reply element becomes a RefreshData.
 */
public class UpDataMessagePage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 310;
	public static final int MSG_WHAT_FAIL = 311;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 312;

	public ArrayList<RefreshData> mData;

	public UpDataMessagePage(Handler handler, BaseFragmentActivity activity) {
		super(null, null, handler, activity);
		// Keeps a list that is already set and otherwise starts with an empty one, so callers can
		// read mData before any reply.
		if (mData == null) {
			mData = new ArrayList<RefreshData>();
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
		return "upDataMessage";
	}

	@Override
	public String getExtParam(Object param) {
		return param == null ? "" : param.toString();
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		// With no readable array, null is returned and no list is built.
		if (ja == null) {
			return null;
		}
		ArrayList<RefreshData> list = new ArrayList<RefreshData>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(ja, i);
			// Elements that come back null are dropped, so the list can be shorter than the array:
			// three elements with one null give two entries.
			if (jo != null) {
				RefreshData d = new RefreshData();
				d.parse(jo);
				list.add(d);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		// Replaces the whole list rather than appending, so each reply discards the entries of the
		// one before.
		mData = (ArrayList<RefreshData>) o;
	}
}
