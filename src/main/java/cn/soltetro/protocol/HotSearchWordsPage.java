/*
 * Requests the getHotSearchWords action with no parameters and turns the reply into a flat list of
 * keyword strings. parserJson reads only the first object in the reply array and copies its
 * "keywords" array. setData replaces searchWords with that list, which the constructor starts as
 * empty. The base class is told to use its cache, and supportCacheFile returns true.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSearchWordsPage extends BaseProtocolPage
{
    public static final int MSG_WHAT_OK             = 230;
    public static final int MSG_WHAT_DATA_NOT_CHANGE= 232;
    public static final int MSG_WHAT_FAIL           = 231;
    private static final long serialVersionUID      = 1L;
    
    public ArrayList<String>    searchWords;

    public HotSearchWordsPage(String url, String param, Handler handler,BaseFragmentActivity activity)
    {
    	// The url and param arguments are not forwarded; the base class receives null for both.
    	super(null, null, handler,activity,true);
        if(searchWords == null)
        {
            searchWords = new ArrayList<String>();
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
        return "getHotSearchWords";
    }

    @Override
    public String getExtParam(Object param)
    {
        return "";
    }

    @Override
    public Object parserJson(byte[] response)
    {
        ArrayList<String> list = null;

        JSONArray jsonArray = getJsonArray(response);
        // No array gives null and an empty array gives an empty list; otherwise only the words of
        // element 0 are returned, so a reply of two objects with two keywords each yields two
        // words.
        if (jsonArray != null)
        {
            list = new ArrayList<String>();
            if (jsonArray.length() > 0)
            {
                JSONObject jo = JsonUtils.getJsonArray(jsonArray, 0);
                JSONArray words = JsonUtils.getJSONArray(jo, "keywords");
                for (int i = 0; i < words.length(); i++)
                {
                    String word = JsonUtils.getString(words, i);
                    list.add(word);
                }
            }
   
        }
        return list;
    }

    @Override
    void setData(Object data)
    {
        searchWords = (ArrayList<String>) data;
    }

    @Override
    public int getMsgWhatDataNotChange()
    {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
