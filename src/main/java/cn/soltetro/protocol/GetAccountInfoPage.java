/*
 * Requests account information with the "getAccountInfo" action and an empty extra parameter. It
 * parses the response array into TastUserInfo objects stored in mData and reports results with the
 * 6810–6812 message codes. Responses are not cached to file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

// 获取帐户信息
public class GetAccountInfoPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;

    public static final int MSG_WHAT_OK = 6810;
    public static final int MSG_WHAT_FAIL = 6811;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 6812;

    public ArrayList<TastUserInfo> mData;

    public GetAccountInfoPage(String url, String id, Handler h, BaseFragmentActivity activity) {
        // bDataViewPage is fixed to true for this page.
        super(url, id, h, activity, true);
        if (mData == null) {
            mData = new ArrayList<TastUserInfo>();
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
        return "getAccountInfo";
    }

    @Override
    public String getExtParam(Object param) {
        return "";
    }

    @Override
    public Object parserJson(byte[] data) {
        JSONArray ja = getJsonArray(data);
        // A null array makes parserJson return null rather than an empty list.
        Object ret = null;
        if (ja != null) {
            ArrayList<TastUserInfo> list = new ArrayList<TastUserInfo>();
            for (int i = 0; i < ja.length(); i++) {
                // One TastUserInfo per array element, in the same order; it is added before parse,
                // so a returned list is as long as the array.
                TastUserInfo temp = new TastUserInfo();
                list.add(temp);
                temp.parse(JsonUtils.getJsonArray(ja, i));
            }
            ret = list;
        }
        return ret;
    }

    @Override
    void setData(Object o) {
        mData = (ArrayList<TastUserInfo>) o;
    }

    @Override
    public boolean supportCacheFile() {
        return false;
    }
}
