/*
 * Requests the getTags action with parameters built by UpGetTagsData and expects a reply array
 * holding exactly one object. That object supplies record_type, type_id and type_name, which are
 * stored on the page, and its "values" array becomes a list of GetTagsData. setData replaces mData
 * with the parsed list, and the constructor makes sure mData starts as at least an empty list. A
 * cache file is kept.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTagsPage extends BaseProtocolPage
{
    public static final int MSG_WHAT_OK = 1200;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 1202;
    public static final int MSG_WHAT_FAIL = 1201;
    private static final long serialVersionUID = 1L;

    //这里是具体返回的列表数据
    public ArrayList<GetTagsData> mData;

    private String record_type;
    private String type_id;
    public String type_name;


    public GetTagsPage(String url, UpGetTagsData param, Handler handler,
            BaseFragmentActivity activity,boolean cache)
    {
        // The cache flag is forwarded unchanged. mData has no initialiser, so a list set during
        // the base constructor survives, and the null check below only fills in an empty list when
        // none was set.
        super(url, param, handler,activity,cache);

        if (mData == null)
        {
            mData = new ArrayList<GetTagsData>();
        }

    }

    /**
     * 是否在本地保存数据缓存文件
     */
    public boolean supportCacheFile()
    {
        return true;
    }

    @Override
    public int getMsgWhatOk()
    {

        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatError()
    {
        return MSG_WHAT_FAIL;
    }

    @Override
    public String getActionName()
    {
        return "getTags";
    }

    @Override
    public String getExtParam(Object param)
    {

        String ret = "";

        // Any param that is not an UpGetTagsData, null included, sends an empty parameter string.
        if (param != null && param instanceof UpGetTagsData)
        {
            ret = ((UpGetTagsData) param).getUploadString();
        }

        return ret;
    }

    @Override
    public Object parserJson(byte[] response)
    {
        ArrayList<GetTagsData> list = null;
        JSONArray jsonArray = getJsonArray(response);
        // A reply with zero objects or more than one returns null and leaves the type fields as
        // they were; a single object without a "values" array also returns null.
        if (jsonArray != null && jsonArray.length() == 1)
        {
            JSONObject jo = JsonUtils.getJsonArray(jsonArray, 0);

            record_type = JsonUtils.getString(jo, "record_type");

            type_id = JsonUtils.getString(jo, "type_id");

            type_name = JsonUtils.getString(jo, "type_name");

            JSONArray ja = JsonUtils.getJSONArray(jo, "values");
            if(ja != null){

                list =  new ArrayList<GetTagsData>();
                for (int i = 0;i < ja.length();i ++){
                    GetTagsData data = new GetTagsData();
                    data.parse(JsonUtils.getJsonArray(ja,i));
                    // Entries with an empty name are dropped, so a values array of three with one
                    // blank name yields a two-item list.
                    if(!TextUtils.isEmpty(data.name)){
                        list.add(data);
                    }
                }
            }
        }
        return list;
    }

    @Override
    void setData(Object data)
    {
        mData = (ArrayList<GetTagsData>) data;
    }

    @Override
    public int getMsgWhatDataNotChange()
    {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
