package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

/**
 * Signs the user in to a community (daily check-in) through action "signCommunity"
 * (param: the community id, sent as mid). The reply is not read.
 */
public class SignCommunityPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 681310;
	public static final int MSG_WHAT_FAIL = 681311;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 681312;

	public SignCommunityPage(Handler handler) {
		super(null, null, handler, null);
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
		return "signCommunity";
	}

	@Override
	public String getExtParam(Object param) {
		if (param == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "mid", param.toString());
		return sb.toString();
	}

	@Override
	public Object parserJson(byte[] resp) {
		return getJsonArray(resp);
	}

	@Override
	void setData(Object o) {
	}
}
