/*
 * Uploads user feedback under the action feedbackQuestion and reads the first element of the reply
 * into a FeedBackData. The caller's UploadUserFeedBackData is passed up as the extra parameter,
 * and getExtParam turns it into the request string. parserJson builds the result, and setData
 * stores it in mData, which holds the last parsed reply.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.util.Log;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

// 上传用户反馈
public class  UpUserFeedbackPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 456;
	public static final int MSG_WHAT_FAIL = 457;
	public FeedBackData mData;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 458;
	private static final long serialVersionUID = 1L;

	public UpUserFeedbackPage(String param, UploadUserFeedBackData extParam, Handler handle,
								  BaseFragmentActivity act) {
		super(param, extParam, handle, act);
		// mData has no initializer, so this check keeps any value set before this point and
		// otherwise starts with an empty FeedBackData.
		if (mData == null) {
			mData = new FeedBackData();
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
		return "feedbackQuestion";
	}

	@Override
	public String getExtParam(Object obj) {
		String result = "";
		if (obj != null) {
			UploadUserFeedBackData s = (UploadUserFeedBackData) obj;
			result = s.getUploadString();
		}
		return result;
	}

	@Override
	public Object parserJson(byte[] response) {
		// Logs the raw reply text, or a null marker, before parsing.
		if (response != null) {
			String str = CommUtils.byteToString(response);
			Log.d("","yhj:json:" +  str);
		}else{
			Log.d("","yhj:json:null");
		}
		FeedBackData result = null;
		// A null array gives a null result. Otherwise only element 0 is parsed, so extra elements
		// in the reply are ignored.
		JSONArray jArray = getJsonArray(response);
		if(jArray == null){
			result = null;
		}else{
			result = new FeedBackData();
			JSONObject j = JsonUtils.getJsonArray(jArray, 0);
			result.parse(j);
		}
		return result;
	}

	@Override
	void setData(Object obj) {
		mData = (FeedBackData) obj;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
};
