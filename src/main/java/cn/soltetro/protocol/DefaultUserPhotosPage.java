/*
 * Protocol page for the "getDefaultUserPhotos" action, which takes no URL, parameter object or
 * extra parameters. The response array becomes a list of UserPhotosData, which setData stores into
 * mData. Results use message codes 380 to 382 without a cache file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultUserPhotosPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;

	public final static int MSG_WHAT_OK = 380;
	public final static int MSG_WHAT_FAIL = 381;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 382;

	public ArrayList<UserPhotosData> mData;

	public DefaultUserPhotosPage(Handler mHandler, BaseFragmentActivity activity) {
		// URL and parameter are both null, and getExtParam always returns an empty string.
		super(null, null, mHandler, activity);
		if (mData == null) {
			mData = new ArrayList<>();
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
		return "getDefaultUserPhotos";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		return ret;
	}

	@Override
	public Object parserJson(byte[] response) {
		ArrayList<UserPhotosData> res = null;

		JSONArray daArray = getJsonArray(response);
		// A response without an array yields null; otherwise each element gets one UserPhotosData,
		// added to the list before it is parsed.
		if (daArray == null) {
			return null;

		}

		res = new ArrayList<UserPhotosData>();
		for (int i = 0; i < daArray.length(); i++) {
			UserPhotosData albumData = new UserPhotosData();
			res.add(albumData);

			JSONObject jo = JsonUtils.getJsonArray(daArray, i);
			albumData.parse(jo);
		}

		return res;
	}

	@Override
	void setData(Object data) {
		mData = (ArrayList<UserPhotosData>) data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
