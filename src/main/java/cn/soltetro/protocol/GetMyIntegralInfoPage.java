/*
 * Fetches the getIntegralMyInfo action with no extra parameters and maps each element of the
 * reply's JSON array onto GetMyIntegralInfoData through fastjson's JSON.parseObject, rather than
 * through a parse method. Unlike the integral list page, supportCacheFile returns true. parserJson
 * returns a new list for a non-empty array and the current mData otherwise. setData stores
 * whatever list it is given in mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import org.json.JSONArray;

//获取我的积分信息
public class GetMyIntegralInfoPage extends BaseProtocolPage
{
    public static final int MSG_WHAT_OK = 39201;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 39221;
    public static final int MSG_WHAT_FAIL = 39211;
    private static final long serialVersionUID = 1L;

    //这里是具体返回的列表数据
    public ArrayList<GetMyIntegralInfoData> mData = new ArrayList<GetMyIntegralInfoData>();

    public GetMyIntegralInfoPage(Handler handler)
    {
        super("", null, handler,null);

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
        return "getIntegralMyInfo";
    }

    @Override
    public String getExtParam(Object param)
    {

        return "";
    }



    @Override
    public Object parserJson(byte[] response)
    {
        ArrayList<GetMyIntegralInfoData> list = null;
        try
        {
            JSONArray jsonArray = getJsonArray(response);
            if (jsonArray == null || jsonArray.length() < 1)
            {
                list = mData;
            } else
            {
                list = new ArrayList<GetMyIntegralInfoData>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // Each element is turned back into JSON text so fastjson can bind fields by
                    // name onto the data class; a failure on any element abandons the partly built
                    // list.
                    GetMyIntegralInfoData data = JSON.parseObject(jsonArray.get(i).toString(), GetMyIntegralInfoData.class);
                    list.add(data);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // Falls back to the existing mData object, so an error does not clear what was already
            // held.
            list = mData;
        }
        return list;
    }

    @Override
    void setData(Object data)
    {
        mData = (ArrayList<GetMyIntegralInfoData>) data;
    }

    @Override
    public int getMsgWhatDataNotChange()
    {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
