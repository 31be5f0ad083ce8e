/*
 * Requests the getTaskList action without extra parameters and parses each object of the reply
 * array into a TaskData. Its message codes 680, 681 and 682 are the same values that
 * GetTaskDetailPage uses. The constructor passes true as the base cache flag while
 * supportCacheFile returns false. mData starts as an empty list and setData replaces it.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetTaskListPage extends BaseProtocolPage
{
    public static final int MSG_WHAT_OK = 680;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 682;
    public static final int MSG_WHAT_FAIL = 681;
    private static final long serialVersionUID = 1L;

    //这里是具体返回的列表数据
    public ArrayList<TaskData> mData;


    /**
     * The param string is handed to the base class, but getExtParam ignores it and always sends an
     * empty string.
     */
    public GetTaskListPage(String url, String param, Handler handler,
            BaseFragmentActivity activity)
    {
        super(url, param, handler,activity,true);

        if (mData == null)
        {
            mData = new ArrayList<TaskData>();
        }

    }

    /**
     * 是否在本地保存数据缓存文件
     */
    public boolean supportCacheFile()
    {
        return false;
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
        return "getTaskList";
    }

    @Override
    public String getExtParam(Object param)
    {

        String ret = "";

        return ret;
    }

    @Override
    public Object parserJson(byte[] response)
    {
        ArrayList<TaskData> list = null;

        JSONArray jsonArray = getJsonArray(response);
        // A null array gives a null result and an empty array gives an empty list; each parsed
        // item keeps its position in the array.
        if (jsonArray != null)
        {
            list = new ArrayList<TaskData>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                TaskData data = new TaskData();
                list.add(data);
                data.parse(JsonUtils.getJsonArray(jsonArray, i));
            }
        }
        return list;
    }

    @Override
    void setData(Object data)
    {
        mData = (ArrayList<TaskData>) data;
    }

    @Override
    public int getMsgWhatDataNotChange()
    {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
