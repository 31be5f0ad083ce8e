/*
 * Requests the album list under the action "getAlbumList", using UpAlbumListData for the query
 * string, and keeps the parsed items in mData. parserJson passes each array element to
 * parserGeneralListPageData. That method picks the concrete data class from the element's type
 * code and appends the parsed object. getRadioListByShowAll filters such a list down to enabled
 * radios.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 250;
	public static final int MSG_WHAT_FAIL = 251;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 252;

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
		return "getAlbumList";
	}

	@Override
	public String getExtParam(Object o) {
		String s = "";
		UpAlbumListData data = (UpAlbumListData) o;
		if (data != null) {
			s = data.getUploadString();
		}
		return s;
	}

	@Override
	public Object parserJson(byte[] buffer) {
		// A missing array returns null, while an empty array gives an empty list.
		JSONArray dataList = getJsonArray(buffer);
		ArrayList<GeneralBaseData> res = null;
		if (dataList != null) {
			res = new ArrayList<GeneralBaseData>();
			for (int i = 0; i < dataList.length(); i++) {
				JSONObject o = JsonUtils.getJsonArray(dataList, i);

				parserGeneralListPageData(o, res);
			}
		}
		return res;
	}

	/**
	 * 保存数据
	 */
	public ArrayList<GeneralBaseData> mData;

	@Override
	void setData(Object o) {
		mData = (ArrayList<GeneralBaseData>) o;
		LogUtils.DebugLog("mData.size(): " + mData.size());
	}

	public AlbumListPage(String url, final UpAlbumListData param,
                         Handler handler, BaseFragmentActivity context, boolean sendFlag) {
		super(url, param, handler, context, sendFlag);
		if (mData == null) {
			mData = new ArrayList<GeneralBaseData>();
		}
	}

	public static void parserGeneralListPageData(JSONObject o,
												 ArrayList<GeneralBaseData> res) {
		// Null elements are skipped. So are type codes outside 1 to 7, which leave res unchanged.
		if (o != null) {
			int type = GeneralBaseData.getType(o);
			switch (type) {
			case 1: {
				// Type 1 splits on show type: 0 gives CategoryData, and any other value gives
				// NewCategoryData.
				int showType = GeneralBaseData.getShowType(o) ;
				if (showType ==  0){
					CategoryData d = new CategoryData();
					d.parse(o);
					res.add(d);
				}else{
					NewCategoryData d = new NewCategoryData();
					d.parse(o);
					res.add(d);
				}
				break;
			}
			case 2: {
				RadioData d = new RadioData();
				d.parse(o);
				res.add(d);
				break;
			}
			case 3: {
				ProgramData d = new ProgramData();
				d.parse(o);
				res.add(d);
				break;
			}
			case 4: {
				DjData d = new DjData();
				d.parse(o);
				res.add(d);
				break;
			}
			case 5: {
				AodData d = new AodData();
				d.parse(o);
				res.add(d);
				break;
			}
			// Code 6 matches the type AlbumData assigns itself.
			case 6: {
				AlbumData d = new AlbumData();
				d.parse(o);
				res.add(d);
				break;
			}
			case 7: {
				ChaptersData d = new ChaptersData();
				d.parse(o);
				res.add(d);
				break;
			}
			}
		}
	}

	public static ArrayList<GeneralBaseData> getRadioListByShowAll(
			ArrayList<GeneralBaseData> listData, boolean showAll) {
		ArrayList<GeneralBaseData> ret = listData;
		// With showAll true, a new list holds only RadioData entries whose enable flag is set. For
		// example, [radio enabled, album, radio disabled] becomes [radio enabled]. With false, the
		// same list object is returned unfiltered.
		if (showAll) {
			ret = new ArrayList<GeneralBaseData>();
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i) instanceof RadioData
						&& ((RadioData) listData.get(i)).enable) {
					ret.add(listData.get(i));
				}
			}
		}
		return ret;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
