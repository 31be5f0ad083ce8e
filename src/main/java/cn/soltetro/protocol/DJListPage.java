/*
 * Protocol page for the "getDjList" action. The request's extra parameters come from an
 * UpDJListData, and parserGeneralListPageData turns each element of the response array into a
 * typed data object. Results go out with message codes 250 to 252, without a cache file. A "more"
 * element is kept apart in moreData instead of in the list, and getRadioListByShowAll can narrow a
 * result list to enabled radios.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DJListPage extends BaseProtocolPage {
	
	private static final long serialVersionUID = 1L;

	public final static int MSG_WHAT_OK = 250;
	public final static int MSG_WHAT_FAIL = 251;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 252;
	

	// results
	private int count = 3;
	public MoreData moreData;


	public DJListPage(String url, UpDJListData param, Handler mHandler, BaseFragmentActivity activity, boolean initData) {
		super(url, param, mHandler, activity, initData);
        // mData is declared without an initializer further down; this keeps any list already set
        // and otherwise creates an empty one.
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
		return "getDjList";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		UpDJListData ct = (UpDJListData)param;
		if (ct != null) {
			ret = ct.getUploadString();
		} 
		return ret;
	}

	public Object parserJson(byte[] response) {
		ArrayList<GeneralBaseData> res = null;

		JSONArray daArray = getJsonArray(response);
		// A response without an array yields null rather than an empty list.
		if (daArray == null) {
			return null;
			
		}
		
		res = new ArrayList<GeneralBaseData>();
		for (int i = 0; i < daArray.length(); i ++) {
			JSONObject jo = JsonUtils.getJsonArray(daArray, i);
			parserGeneralListPageData(jo, res);
		}
		
		return res;
	}

	public ArrayList<GeneralBaseData> mData ;
	void setData(Object data) {
		mData = (ArrayList<GeneralBaseData>)data;
		LogUtils.DebugLog("mData.size(): " + mData.size());
	}

	/**
	 * Maps the element's type field to a class: type 1 becomes CategoryData or NewCategoryData
	 * depending on the show type, and types 2 to 7 become radio, program, DJ, AOD, album and
	 * chapters data. Type 46 only replaces moreData, so the last such element wins. Other types
	 * and null objects add nothing.
	 */
	public void parserGeneralListPageData(JSONObject o, ArrayList<GeneralBaseData> res) {
		if (o != null) {
			int type = GeneralBaseData.getType(o);
			switch (type) {
			case 1:
				int showType = GeneralBaseData.getShowType(o);
				if (showType == 0) {
					CategoryData categoryData = new CategoryData();
					categoryData.parse(o);
					res.add(categoryData);
				} else {
					NewCategoryData categoryData = new NewCategoryData();
					categoryData.parse(o);
					res.add(categoryData);
				}
				break;
			case 2:
				RadioData radioData = new RadioData();
				radioData.parse(o);
				res.add(radioData);
				break;
			case 3:
				ProgramData programData = new ProgramData();
				programData.parse(o);
				res.add(programData);
				break;
			case 4:
				DjData djData = new DjData();
				djData.parse(o);
				res.add(djData);
				break;
			case 5:
				AodData aodData = new AodData();
				aodData.parse(o);
				res.add(aodData);
				break;
			case 6:
				AlbumData albumData = new AlbumData();
				albumData.parse(o);
				res.add(albumData);
				break;
			case 7:
				ChaptersData chaptersData = new ChaptersData();
				chaptersData.parse(o);
				res.add(chaptersData);
				break;
			case 46:
				// “更多”项单独保存，不加入列表
				moreData = new MoreData();
				moreData.parse(o);
				break;
			}
		}
	}
	
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	};
	
	/**
	 * 从请求到的电台节目列表获取可以播放的电台列表
	 */
	public static ArrayList<GeneralBaseData> getRadioListByShowAll(ArrayList<GeneralBaseData> list, boolean isShowAll) {
		// With isShowAll false the given list itself is returned. With true, a new list holds only
		// the RadioData entries whose enable flag is set, e.g. [enabled radio, disabled radio,
		// album] becomes [enabled radio].
		ArrayList<GeneralBaseData> liveList = list;
		if (isShowAll) {
			liveList = new ArrayList<GeneralBaseData>();
			for (int i = 0; i < list.size(); i ++) {
				if (list.get(i) instanceof RadioData) {
					RadioData data = (RadioData)list.get(i);
					if (data.enable == true) {
						liveList.add(list.get(i));
					}
				}
			}
		}
		return liveList;
	}
}
