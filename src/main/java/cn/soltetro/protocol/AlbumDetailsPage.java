/*
 * Requests album details under the action "getAlbumDetails", with the query string taken from an
 * UploadAlbumData. The reply's JSON array becomes a list of AlbumDetailsPageData. Results are
 * reported through the handler with codes 200, 201 and 202, and cache-file support is enabled.
 * parserJson builds the list, and setData stores whatever object it is given in mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 专辑详情
 */
public class AlbumDetailsPage extends BaseProtocolPage {

    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 200;
    public static final int MSG_WHAT_FAIL = 201;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 202;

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
        return "getAlbumDetails";
    }

    @Override
    public String getExtParam(Object o) {
        String s = "";
        // A null parameter yields an empty query string.
        UploadAlbumData data = (UploadAlbumData) o;
        if (data != null) {
            s = data.getUploadString();
        }
        return s;
    }

    @Override
    public Object parserJson(byte[] buffer) {
        JSONArray dataList = getJsonArray(buffer);
        ArrayList<AlbumDetailsPageData> mAlbumDetailsPageData = null;
        // A missing array returns null, while an empty array returns an empty list.
        if (dataList != null) {
            mAlbumDetailsPageData = new ArrayList<AlbumDetailsPageData>();
            for (int i = 0; i < dataList.length(); i++) {
                AlbumDetailsPageData albumDetailsPageData = new AlbumDetailsPageData();
                // Each item is added before it is parsed, so the list order matches the array
                // order.
                mAlbumDetailsPageData.add(albumDetailsPageData);
                albumDetailsPageData.parse(JsonUtils.getJsonArray(dataList, i));
                NewLogUtils.d("KSZ5", "", "albumDetailsPage.mData.size=" + mAlbumDetailsPageData.size());
            }
        }
        return mAlbumDetailsPageData;
    }

    /**
     * 保存数据
     */
    public ArrayList<AlbumDetailsPageData> mData;

    @Override
    void setData(Object o) {
        mData = (ArrayList<AlbumDetailsPageData>) o;
    }

    public AlbumDetailsPage(String url,  final UploadAlbumData param, Handler handler, BaseFragmentActivity context, boolean sendFlag) {
        super(url, param, handler, context, sendFlag);
        // mData has no initializer, so a list assigned through setData during super(...) survives.
        // Otherwise an empty list is supplied.
        if (mData == null) {
            mData = new ArrayList<AlbumDetailsPageData>();
        }
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
