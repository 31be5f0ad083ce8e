/*
 * Describes the "getWelcomeInfo" request, which sends no extra parameters and has caching turned
 * on. parserJson turns the response array into WelcomeAd objects, setData stores that list in
 * mData, and getWelcomeAd returns the first one. The constructor forwards the caller's object and
 * update flag to BaseProtocolPage unchanged.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.bean.WelcomeAd;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeInfoProtocol extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 470;
	public static final int MSG_WHAT_FAIL = 471;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 472;	// 新的数据和上次的数据如果相同，则显示此消息
	private static final long serialVersionUID = 1L;
	public ArrayList<WelcomeAd> mData;

	public WelcomeInfoProtocol(Object object, Handler handler,
			BaseFragmentActivity activity, boolean update) {
		super(null, object, handler, activity, update);
		// mData is non-null once construction finishes, so getWelcomeAd can be called before any
		// response.
		if (mData == null)
			mData = new ArrayList<WelcomeAd>();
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
		return "getWelcomeInfo";
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getExtParam(Object object) {
		return "";
	}

	@Override
	public Object parserJson(byte[] jsonData) {
		JSONArray jsonArray = getJsonArray(jsonData);
		ArrayList<WelcomeAd> results = null;
		// With no array the result is null; entries keep the array's order, so element 0 becomes
		// the ad that getWelcomeAd returns.
		if (jsonArray == null)
			return results;
		results = new ArrayList<WelcomeAd>();
		for (int index = 0; index < jsonArray.length(); index++) {
			JSONObject jsonObject = (JSONObject) JsonUtils.getJsonArray(jsonArray, index);
			WelcomeAd res = new WelcomeAd();
			results.add(res);
			res.parse(jsonObject);
		}
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data) {
		mData = (ArrayList<WelcomeAd>) data;
	}

	public WelcomeAd getWelcomeAd() {
		WelcomeAd ret = null;
		// An empty list gives null, so callers must check the result.
		if (mData.size() > 0) {
			ret = mData.get(0);
		}
		return ret;
	}
}
