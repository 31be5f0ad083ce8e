/*
 * Requests album types under "getAlbumTypes" and parses each array element with the inherited list
 * parser. It then attaches the element's "children" entries as ChildrenData to the item just
 * parsed. Messages use codes 2510, 2511 and 2512, and cache-file support is enabled.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumTypesProtocol extends GeneralListPage {

    private static final long serialVersionUID = 1L;

    public AlbumTypesProtocol(String url, final String commonParamStr,
                              Handler handler, BaseFragmentActivity context, boolean sendFlag) {
        super(url, commonParamStr, handler, context, sendFlag);
    }

    public static final int MSG_WHAT_OK = 2510;
    public static final int MSG_WHAT_FAIL = 2511;
    public final static int MSG_WHAT_DATA_NOT_CHANGE = 2512;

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
        return "getAlbumTypes";
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public Object parserJson(byte[] buffer) {
        JSONArray dataList = getJsonArray(buffer);
        ArrayList<GeneralBaseData> res = null;
        if (dataList != null) {
            res = new ArrayList<GeneralBaseData>();
            for (int i = 0; i < dataList.length(); i++) {
                JSONObject o = JsonUtils.getJsonArray(dataList, i);
                boolean parse = parserGeneralListPageData(o, res);
                if(parse){
                    // Treats the last element of res as the item this element produced, so the
                    // children land on that parent.
                    GeneralBaseData gbd = res.get(res.size() - 1);
                    JSONArray childerArr = JsonUtils.getJSONArray(o, "children");
                    // The null check sits in the loop condition, so a missing children array adds
                    // nothing.
                    for( int j = 0 ; childerArr != null && j < childerArr.length(); j++){
                        ChildrenData cd = new ChildrenData();
                        // Each child is added before it is parsed. The println traces each
                        // parent-child pair by index and name.
                        gbd.childrenList.add(cd);
                        cd.parse(JsonUtils.getJsonArray(childerArr, j));
                        System.out.println("lzf i:" + i + "-" + j + " " + gbd.name +"-"+cd.name );
                    }
                }

            }
        }
        return res;
    }
}
