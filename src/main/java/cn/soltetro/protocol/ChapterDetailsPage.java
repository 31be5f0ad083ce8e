/*
 * Requests one chapter's details by sending the id as chd, turns each object in the reply array
 * into a ChapterDetailsPageData, and keeps the resulting list in mData. Message codes, the action
 * name and the cache flag are supplied by the overrides below. setData replaces mData with the
 * list that parserJson built.
 */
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
 * Loads one chapter's details through action "getChapterDetails" (param: the chapter id, sent as
 * chd). Each reply element (a Chapter object) becomes a ChapterDetailsPageData. Cached.
 */
public class ChapterDetailsPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 2640;
	public static final int MSG_WHAT_FAIL = 2641;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2642;

	public ArrayList<ChapterDetailsPageData> mData;

	public ChapterDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url, id, handler, activity, true);
		// mData has no initializer, so a list stored by setData while the super constructor runs
		// is not overwritten; this check only supplies an empty list when none was set.
		if (mData == null) {
			mData = new ArrayList<ChapterDetailsPageData>();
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
		return "getChapterDetails";
	}

	@Override
	public String getExtParam(Object param) {
		// A null or empty id adds no parameter at all rather than an empty chd.
		if (param == null || TextUtils.isEmpty(param.toString())) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "chd", param.toString());
		return sb.toString();
	}

	@Override
	public Object parserJson(byte[] resp) {
		// A reply without an array yields null instead of an empty list.
		JSONArray ja = getJsonArray(resp);
		if (ja == null) {
			return null;
		}
		ArrayList<ChapterDetailsPageData> list = new ArrayList<ChapterDetailsPageData>();
		for (int i = 0; i < ja.length(); i++) {
			// Elements that are not objects are skipped, so the list can be shorter than the
			// array.
			JSONObject jo = JsonUtils.getJsonArray(ja, i);
			if (jo != null) {
				ChapterDetailsPageData d = new ChapterDetailsPageData();
				d.parse(jo);
				list.add(d);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		// The cast holds for the ArrayList that parserJson returns.
		mData = (ArrayList<ChapterDetailsPageData>) o;
	}
}
