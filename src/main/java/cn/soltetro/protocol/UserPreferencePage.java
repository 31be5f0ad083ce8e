/*
 * Describes the "userPreference" request. The constructor passes an UpUserPreferencePageData to
 * BaseProtocolPage, and getExtParam turns such an object into the query string. parserJson and
 * setData both work with ArrayList<String>, which setData stores in mData. Caching is turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class UserPreferencePage extends BaseProtocolPage{
	public static final int MSG_WHAT_OK = 640;
	public static final int MSG_WHAT_FAIL = 641;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 642;	// 新的数据没有更新
	private static final long serialVersionUID = 1L;
	public ArrayList<String> mData;

	public UserPreferencePage(UpUserPreferencePageData upUserPreferencePageData,
			Handler handler, BaseFragmentActivity activity) {
		super(null, upUserPreferencePageData, handler, activity);
		// mData is non-null once construction finishes.
		if (mData == null)
			mData = new ArrayList<String>();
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
		return "userPreference";
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getExtParam(Object object) {
		String params ="";
		// The argument must be null or an UpUserPreferencePageData; null yields an empty string.
		if (object != null) {
			UpUserPreferencePageData pd = (UpUserPreferencePageData)object;
			params = pd.getUploadString();
		}
		return params;
	}

	@Override
	public Object parserJson(byte[] jsonData) {
		JSONArray jsonArray =  getJsonArray(jsonData);
		// This local shadows the field, so parserJson never touches the page's mData. The result
		// is null when there is no array and otherwise a new empty list; the array's elements are
		// not read.
		ArrayList<String> mData = null;
		if (jsonArray == null)
			return mData;
		mData = new ArrayList<String>();
		return mData;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data) {
		mData = (ArrayList<String>) data;
	}

}
