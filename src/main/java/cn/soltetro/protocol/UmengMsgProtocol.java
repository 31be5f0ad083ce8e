package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;

/**
 * Polls the push-binding record through action "getUmengMsg" (UpPhoneInfoData: app key and
 * trigger). result[0] is read into a UmengData; getPushDuration gives the seconds until the next
 * poll (DEFAULT_PUSH_DURATION before a reply or when the reply has none).
 */
public class UmengMsgProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 530;
	public static final int MSG_WHAT_FAIL = 531;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 532;

	/** Seconds between polls when the server names none. */
	public static final int DEFAULT_PUSH_DURATION = 600;

	private UmengData mData = new UmengData();

	public UmengMsgProtocol(String url, Handler handler, BaseFragmentActivity activity) {
		super(url, null, handler, activity);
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
		return "getUmengMsg";
	}

	@Override
	public String getExtParam(Object param) {
		return param instanceof UpPhoneInfoData ? ((UpPhoneInfoData) param).getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		if (ja == null) {
			return null;
		}
		UmengData d = new UmengData();
		d.parse(JsonUtils.getJsonArray(ja, 0));
		return d;
	}

	@Override
	void setData(Object o) {
		mData = (UmengData) o;
	}

	/**
	 * The last record read; never null.
	 */
	public UmengData getUmengData() {
		UmengData d = mData;
		return d != null ? d : new UmengData();
	}

	public int getPushDuration() {
		int d = getUmengData().getPushDuration();
		return d > 0 ? d : DEFAULT_PUSH_DURATION;
	}
}
