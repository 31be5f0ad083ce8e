/*
 * Requests the getTaskDetail action for one string parameter sent as tmk=<param>, and parses each
 * object of the reply array into a TaskDetailData. The constructor always passes true as the base
 * cache flag, and supportCacheFile also returns true. mData starts as an empty list, and setData
 * replaces it with the list that parserJson produced.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetTaskDetailPage extends BaseProtocolPage
{
    public static final int MSG_WHAT_OK = 680;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 682;
    public static final int MSG_WHAT_FAIL = 681;
    private static final long serialVersionUID = 1L;

    //这里是具体返回的列表数据
    public ArrayList<TaskDetailData> mData;


    public GetTaskDetailPage(String url, String param, Handler handler,
            BaseFragmentActivity activity)
    {
        super(url, param, handler,activity,true);

        if (mData == null)
        {
            mData = new ArrayList<TaskDetailData>();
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
        return "getTaskDetail";
    }

    @Override
    public String getExtParam(Object param)
    {

        String ret = "";

        // The parameter is cast to String, so a param of any other type throws a
        // ClassCastException here.
        ret = "tmk=" + (String)param;

        return ret;
    }

    @Override
    public Object parserJson(byte[] response)
    {
        ArrayList<TaskDetailData> list = null;

        JSONArray jsonArray = getJsonArray(response);
        // A missing array gives null rather than an empty list, while an empty array gives an
        // empty list.
        if (jsonArray != null)
        {
            list = new ArrayList<TaskDetailData>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                TaskDetailData data = new TaskDetailData();
                // Items are appended in the same order as the reply array.
                list.add(data);
                data.parse(JsonUtils.getJsonArray(jsonArray, i));
            }
        }
        return list;
    }

    @Override
    void setData(Object data)
    {
        mData = (ArrayList<TaskDetailData>) data;
    }

    @Override
    public int getMsgWhatDataNotChange()
    {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
