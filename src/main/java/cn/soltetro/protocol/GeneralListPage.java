/*
 * Turns a category response into a list of typed entries and keeps the latest list in mData.
 * parserJson walks the top-level JSON array and hands each object to the static
 * parserGeneralListPageData. That method picks a GeneralBaseData subclass from the object's type
 * code (and, for station codes, from its show_type), and the entry is added only when a class
 * matched. The request uses the "getCategory" action plus a "pad=" parameter, results may be
 * cached to file, and outcomes are reported with the 250–252 message codes. getRadioListByShowAll
 * filters an already parsed list down to enabled stations.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * int type：电台1，当type=1时，show_type= 0：普通层次的分类 =1：当前正在直播 =2：即将直播
 * 直播2，点播3，活动4（专辑），音乐5 =31：当前正在直播 =32：即将直播
 * 除电台是按首字母排序外，其它类别按推荐顺序
 */
public class GeneralListPage extends BaseProtocolPage {

    private static final long serialVersionUID = 1L;

    public static final int MSG_WHAT_OK = 250;
    public static final int MSG_WHAT_FAIL = 251;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 252;
    /**
     * Holds the list last stored by setData; its elements are of several subclasses, so callers
     * check each element's runtime type.
     */
    public ArrayList<GeneralBaseData> mData;

    public GeneralListPage(String url, String parentId, Handler h, BaseFragmentActivity activity, boolean bDataViewPage) {
        super(url, parentId, h, activity, bDataViewPage);
        // The field has no initializer, so a value assigned while the base constructor runs is not
        // overwritten; this check only supplies an empty list when the field is still null,
        // leaving mData non-null when construction ends.
        if (mData == null) {
            mData = new ArrayList<GeneralBaseData>();
        }
    }

    @Override
    public int getMsgWhatOk() {
        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public int getMsgWhatError() {
        return MSG_WHAT_FAIL;
    }

    @Override
    public String getActionName() {
        return "getCategory";
    }

    /**
     * Example: a param of 3 gives "pad=3"; a null param gives "pad=null" through string
     * concatenation.
     */
    @Override
    public String getExtParam(Object param) {
        // param => 1-手机版；0,2-网页版；3-Pad版
        return "pad=" + param;
    }

    @Override
    public Object parserJson(byte[] data) {
        JSONArray ja = getJsonArray(data);
        // A null array from the inherited getJsonArray makes this method return null rather than
        // an empty list.
        Object ret = null;
        if (ja != null) {
            ArrayList<GeneralBaseData> list = new ArrayList<GeneralBaseData>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = JsonUtils.getJsonArray(ja, i);
                // Objects whose type code is not handled are skipped, so the list can be shorter
                // than the array; for three objects with codes 2, 99 and 3 it holds a RadioData
                // and a ProgramData.
                parserGeneralListPageData(jo, list);
            }
            ret = list;
        }
        return ret;
    }

    @Override
    void setData(Object o) {
        // Replaces the list wholesale; the object must be an ArrayList of GeneralBaseData or the
        // cast fails.
        mData = (ArrayList<GeneralBaseData>) o;
        LogUtils.DebugLog("mData.size(): " + mData.size());
    }

    @Override
    public boolean supportCacheFile() {
        return true;
    }

    /***
     * 解析一条数据，解析成功时加入列表
     *
     * @return 是否加入了数据
     */
    public static boolean parserGeneralListPageData(JSONObject jo, ArrayList<GeneralBaseData> list) {
        // Returns true exactly when an entry was appended; the list is only touched when a class
        // matched.
        GeneralBaseData temp = parserGeneralListPageData(jo);
        boolean change_flg = false;
        if (temp != null) {
            list.add(temp);
            change_flg = true;
        }
        return change_flg;
    }

    /**
     * Returns a freshly parsed entry, or null when jo is null or its code matches no case; each
     * case creates the object, assigns it to temp, then calls parse.
     */
    public static GeneralBaseData parserGeneralListPageData(JSONObject jo) {
        GeneralBaseData temp = null;
        if (jo != null) {
            int type = GeneralBaseData.getType(jo);
            switch (type) {
                case 1:// 电台
                case 31:
                case 32: {
                    // For codes 1, 31 and 32 the class depends only on show_type: 0 gives a
                    // CategoryData, any other value, including the live-now and upcoming values,
                    // gives a NewCategoryData.
                    int show_type = GeneralBaseData.getShowType(jo);
                    if (show_type == 0) {
                        CategoryData cd = new CategoryData();
                        temp = cd;
                        cd.parse(jo);
                    } else {
                        NewCategoryData cd = new NewCategoryData();
                        temp = cd;
                        cd.parse(jo);
                    }
                }
                break;
                case 2:// 直播
                {
                    RadioData cd = new RadioData();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 3:// 点播
                {
                    ProgramData cd = new ProgramData();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 4:
                {
                    DjData cd = new DjData();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 5:// 音乐(存档)
                {
                    AodData cd = new AodData();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 6:// 专辑
                {
                    AlbumData cd = new AlbumData();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 7:// 节目
                {
                    ChaptersData cd = new ChaptersData();
                    temp = cd;
                    cd.parse(jo);
                    // Assigned after parse, so the entry ends with code 7 whatever parse stored.
                    cd.type = type;
                }
                break;
                case 20:// 推介
                {
                    CategoryRecommend cd = new CategoryRecommend();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 21:
                {
                    CategoryStarDJ cd = new CategoryStarDJ();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 22:// 专题
                {
                    CategorySpecial cd = new CategorySpecial();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 23:// 排行
                {
                    CategorySchedule cd = new CategorySchedule();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                case 26:// 小组
                {
                    CategoryData cd = new CategoryData();
                    temp = cd;
                    cd.parse(jo);
                    // Group entries reuse CategoryData; forcing 26 after parse keeps them apart
                    // from station categories that share the class.
                    cd.type = 26;
                }
                break;
                case 37:// 社区
                {
                    CategoryCommunity cd = new CategoryCommunity();
                    temp = cd;
                    cd.parse(jo);
                }
                break;
                // Unknown codes leave temp null, which the list overload treats as not added.
                default:
                    break;
            }
        }

        return temp;
    }

    /**
     * When bShowAll is true, returns a new list holding only RadioData entries whose enable flag
     * is set, in their original order, and leaves the input untouched; when false the same list
     * object comes back. Example: [enabled RadioData, disabled RadioData, CategoryData] with true
     * gives a one-element list.
     */
    public static ArrayList<GeneralBaseData> getRadioListByShowAll(ArrayList<GeneralBaseData> list, boolean bShowAll) {
        if (bShowAll) {
            ArrayList<GeneralBaseData> temp = new ArrayList<GeneralBaseData>();
            for (int i = 0; i < list.size(); i++) {
                GeneralBaseData tg = list.get(i);
                if (tg instanceof RadioData && ((RadioData) tg).enable) {
                    temp.add(list.get(i));
                }
            }
            list = temp;
        }
        return list;
    }
}
