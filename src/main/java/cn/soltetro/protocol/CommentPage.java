/*
 * Supplies the BaseProtocolPage hooks for the getComment action, with the UploadCommentData as
 * extra parameter. parserJson sorts the response array by each element's type field. "content"
 * elements become CommentData items in the returned list, which setData stores in mData. A "more"
 * element is kept separately in moreData. Message codes are 230 to 232, and no cache file is used.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public ArrayList<CommentData> mData;
	public MoreData moreData;

	public static final int MSG_WHAT_OK = 230;
	public static final int MSG_WHAT_FAIL = 231;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 232;

	public CommentPage(String url, UploadCommentData uploadData,
			Handler handler, BaseFragmentActivity activity) {
		super(url, uploadData, handler, activity, false);
		if (mData == null) {
			mData = new ArrayList<CommentData>();
		}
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
		return "getComment";
	}

	@Override
	public String getExtParam(Object uploadData) {
		UploadCommentData data = (UploadCommentData) uploadData;
		return null != data ? data.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null)
			return null;
		ArrayList<CommentData> res = new ArrayList<CommentData>();
		// Reset on every parse, so moreData reflects only the latest response.
		moreData = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(jsonArray, i);
			// Elements whose type is neither "content" nor "more" are skipped.
			if (JsonUtils.getString(jo, "type").equals("content")) {
				CommentData data = new CommentData();
				res.add(data);
				// Fetches the same element again; it is the jo already read above.
				data.parse(JsonUtils.getJsonArray(jsonArray, i));
			} else if (JsonUtils.getString(jo, "type").equals("more")) {
				// If several "more" elements arrive, the last one wins.
				moreData = new MoreData();
				moreData.parse(jo);
			}
		}
		return res;
	}

	@Override
	public boolean supportCacheFile() {
		return false;
	}

	@Override
	void setData(Object data) {
		mData = (ArrayList<CommentData>) data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
