/*
 * Requests the getIntegralList action with no extra parameters and turns the JSON array in the
 * reply into a list of GetIntegralListData, each element filled by its own parse method.
 * parserJson builds a fresh list when the array has entries and otherwise hands back the current
 * mData. setData replaces mData with the list it is given. The three MSG_WHAT codes are what the
 * getMsgWhat overrides report, and no cache file is kept.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetIntegralListPage extends BaseProtocolPage
{
    public static final int MSG_WHAT_OK = 392301;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 392321;
    public static final int MSG_WHAT_FAIL = 392311;
    private static final long serialVersionUID = 1L;

    //这里是具体返回的列表数据
    public ArrayList<GetIntegralListData> mData = new ArrayList<GetIntegralListData>();

    public GetIntegralListPage(Handler handler)
    {
        // Passes an empty URL, no request parameter and no activity, so only the handler is
        // supplied.
        super("", null, handler,null);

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
        return "getIntegralList";
    }

    @Override
    public String getExtParam(Object param)
    {

        return "";
    }



    @Override
    public Object parserJson(byte[] response)
    {
        ArrayList<GetIntegralListData> list = null;
        try
        {
            JSONArray jsonArray = getJsonArray(response);
            // A null or empty array, or any exception inside the loop, returns the existing mData
            // object itself, so the caller keeps the previous list rather than getting an empty
            // one.
            if (jsonArray == null || jsonArray.length() < 1)
            {
                list = mData;
            } else
            {
                list = new ArrayList<GetIntegralListData>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    GetIntegralListData data = new GetIntegralListData();
                    data.parse(jsonArray.getJSONObject(i) );
                    list.add(data);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            list = mData;
        }
        return list;
    }

    @Override
    void setData(Object data)
    {
        mData = (ArrayList<GetIntegralListData>) data;
    }

    @Override
    public int getMsgWhatDataNotChange()
    {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
