/*
 * Describes the "vehicleUsers" request. The constructor passes an UpVehicleUsersPageData to
 * BaseProtocolPage, and getExtParam turns such an object into the query string. Caching is turned
 * on. parserJson and setData share the ArrayList<String> type that is kept in mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class VehicleUsersPage extends BaseProtocolPage{
	public static final int MSG_WHAT_OK = 700;
	public static final int MSG_WHAT_FAIL = 701;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 702;	// 新旧数据相同
	private static final long serialVersionUID = 1L;
	public ArrayList<String> mData;

	public VehicleUsersPage(UpVehicleUsersPageData data,
			Handler handler, BaseFragmentActivity activity) {
		super(null, data, handler, activity);
		// mData is non-null once construction finishes.
		if (mData == null)
			mData = new ArrayList<String>();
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
		return "vehicleUsers";
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getExtParam(Object object) {
		String extParams ="";
		// The argument must be null or an UpVehicleUsersPageData; null yields an empty string.
		if (object != null) {
			UpVehicleUsersPageData ud = (UpVehicleUsersPageData)object;
			extParams = ud.getUploadString();
		}
		return extParams;
	}

	@Override
	public Object parserJson(byte[] jsonData) {
		JSONArray jsonArray = getJsonArray(jsonData);
		// This local shadows the field. The result is null when there is no array and otherwise a
		// new empty list; the array's elements are not read.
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
