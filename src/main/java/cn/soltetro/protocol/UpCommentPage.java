package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

/**
 * Sends one comment (bullet-screen text) through action "upComment": record type and id (as in
 * UploadCommentData), the text (ctt) and the play position in seconds (cps). The reply is not
 * read.
 */
public class UpCommentPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 2330;
	public static final int MSG_WHAT_FAIL = 2331;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2332;

	public UpCommentPage(Handler handler, BaseFragmentActivity activity) {
		super(null, null, handler, activity);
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
		return "upComment";
	}

	@Override
	public String getExtParam(Object param) {
		return param == null ? "" : param.toString();
	}

	@Override
	public Object parserJson(byte[] resp) {
		return getJsonArray(resp);
	}

	@Override
	void setData(Object o) {
	}

	public void refresh(String rtp, String rid, String ctt, String cps) {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "rid", rid);
		CommUtils.addParam(sb, "ctt", ctt);
		CommUtils.addParam(sb, "cps", cps);
		super.refresh(sb.toString());
	}
}
