/*
 * Requests the albums of one channel with the "getAlbumListByChannelID" action and parses each
 * element of the response array as an AlbumData, storing the list in mData. Results are reported
 * with the 68310–68312 codes. refresh(String) builds the "chi" parameter for the request, and
 * getExtParam renders whatever parameter object it receives through toString. Nothing is cached to
 * file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

// 按频道获取专辑列表
public class GetAlbumListByChannelIDPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;

    public static final int MSG_WHAT_OK = 68310;
    public static final int MSG_WHAT_FAIL = 68311;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 68312;

    public ArrayList<GeneralBaseData> mData;

    public GetAlbumListByChannelIDPage(String url, String id, Handler h,
                                       BaseFragmentActivity activity) {
        super(url, id, h, activity, true);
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
        return "getAlbumListByChannelID";
    }

    @Override
    public String getExtParam(Object param) {
        // param must be non-null, since toString is called on it directly; a StringBuffer such as
        // the one refresh builds yields its accumulated text.
        return param.toString();
    }

    @Override
    public Object parserJson(byte[] data) {
        JSONArray ja = getJsonArray(data);
        Object ret = null;
        if (ja != null) {
            ArrayList<GeneralBaseData> list = new ArrayList<GeneralBaseData>();
            for (int i = 0; i < ja.length(); i++) {
                // The list is typed as GeneralBaseData, but every element is an AlbumData, one per
                // array element in order.
                AlbumData temp = new AlbumData();
                list.add(temp);
                temp.parse(JsonUtils.getJsonArray(ja, i));
            }
            ret = list;
        }
        return ret;
    }

    @Override
    void setData(Object o) {
        mData = (ArrayList<GeneralBaseData>) o;

    }

    @Override
    public boolean supportCacheFile() {
        return false;
    }

    /**
     * Wraps the channel id in a StringBuffer under the key "chi" via CommUtils.addParam and passes
     * that buffer to the base refresh.
     */
    public void refresh(String chi){
        StringBuffer param = new StringBuffer();
        CommUtils.addParam(param, "chi", chi);
        super.refresh(param);
    }
}
