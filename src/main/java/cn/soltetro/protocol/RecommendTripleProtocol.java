/*
 * Request wrapper for the "getRecommendTriple" action. It sends the upload data's string, turns
 * the response bytes into a RecommendTripleData in parserJson, and keeps that result in mData
 * through setData. Responses may be cached to file, and the three message codes tell the handler
 * about success, failure or unchanged data.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;

public class RecommendTripleProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 280;
	public static final int MSG_WHAT_FAIL = 281;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 282;
	public RecommendTripleData mData;
	public RecommendTripleProtocol(String requestId,
			UpRecommendTripleData upData, Handler handler,
			BaseFragmentActivity frameFragment) {
		super(requestId, upData, handler, frameFragment, true);
		// mData starts as an empty RecommendTripleData, so readers never see null before the first
		// response.
		if (null == mData) {
			mData = new RecommendTripleData();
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
	public String getActionName() {
		return "getRecommendTriple";
	}

	@Override
	public String getExtParam(Object paramData) {
		String req = "";
        if (null != paramData) {
        	UpRecommendTripleData d = (UpRecommendTripleData) paramData;
            req = d.getUploadString();
        }
		return req;
	}

	@Override
	public Object parserJson(byte[] jsonData) {
        // Only the first element of the top-level array is parsed. A missing or empty array gives
        // null, which setData replaces with an empty object.
        JSONArray jsonList = getJsonArray(jsonData);
        RecommendTripleData res = null;
        if (jsonList == null) {
        } else if (jsonList != null){
        	if (jsonList.length() > 0) {
        		res = new RecommendTripleData();
        		res.parse(JsonUtils.getJsonArray(jsonList, 0));
        	}
        }
        return res;
	}

	@Override
	void setData(Object o) {
        mData = (RecommendTripleData) o;
        // Keeps mData non-null after every setData call.
        if (null == mData) {
            mData = new RecommendTripleData();
        }
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
