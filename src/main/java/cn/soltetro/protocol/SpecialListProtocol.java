package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Loads a special (topic) list through action "getSpecialList", or through the action name the
 * caller passes. Params from UpRankListData: rkt, rid, oby, rtp. The reply has the shape of
 * getRecommendTriple (result[0] = {title{text, special_type}, data[...]}) and is parsed into a
 * RecommendTripleData; mData is never null. Cached, and the cache is loaded in the constructor.
 */
public class SpecialListProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 610;
	public static final int MSG_WHAT_FAIL = 611;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 612;

	public static final String ACTION_NAME = "getSpecialList";

	public RecommendTripleData mData;
	private String mActionName;

	public SpecialListProtocol(String url, UpRankListData upData, Handler handler,
			BaseFragmentActivity activity, String actionName) {
		super(url, upData, handler, activity, true);
		mActionName = actionName;
		if (mData == null) {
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
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	/**
	 * Called from the base constructor too, before mActionName is set.
	 */
	@Override
	public String getActionName() {
		return TextUtils.isEmpty(mActionName) ? ACTION_NAME : mActionName;
	}

	@Override
	public String getExtParam(Object param) {
		if (!(param instanceof UpRankListData)) {
			return "";
		}
		return ((UpRankListData) param).getUploadString();
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		if (ja == null || ja.length() == 0) {
			return null;
		}
		RecommendTripleData res = new RecommendTripleData();
		res.parse(JsonUtils.getJsonArray(ja, 0));
		toChapterRows(res);
		return res;
	}

	/**
	 * A card that plays a chapter becomes a chapter row (TypeChapter: share, praise, download);
	 * the special's chapters form the list each of them plays on from.
	 */
	private static void toChapterRows(RecommendTripleData res) {
		ArrayList<GeneralBaseData> chapters = new ArrayList<GeneralBaseData>();
		for (RecomBaseData d : res.dataList) {
			if (!(d instanceof RecomAdData) || ((RecomAdData) d).contentList.size() != 1
					|| !(((RecomAdData) d).contentList.get(0) instanceof Content)) {
				continue;
			}
			RecomAdData row = (RecomAdData) d;
			ArrayList<Action> actions = ((Content) row.contentList.get(0)).background.actionList;
			if (actions.size() > 0 && actions.get(0).iData instanceof ChaptersData) {
				ChaptersData chapter = (ChaptersData) actions.get(0).iData;
				chapter.specialChapterList = chapters;
				chapter.curIndex = chapters.size();
				chapters.add(chapter);
				ContentGeneralBaseData c = new ContentGeneralBaseData();
				c.data = chapter;
				row.contentList.set(0, c);
				row.type = RecomBaseData.TypeChapter;
			}
		}
	}

	@Override
	void setData(Object o) {
		mData = (RecommendTripleData) o;
		if (mData == null) {
			mData = new RecommendTripleData();
		}
	}
}
