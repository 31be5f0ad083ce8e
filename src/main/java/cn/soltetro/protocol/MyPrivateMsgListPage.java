/*
 * Fetches the privateLetter action with parameters from UpMyPrivateMsgListData and maps each
 * object of the reply array onto MyPrivateMsgBean with fastjson. mData starts as an empty list,
 * and setData replaces it with the list that parserJson returns. Caching is off in both the
 * constructor flag and supportCacheFile.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.bean.MyPrivateMsgBean;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//我的私信列表
public class MyPrivateMsgListPage extends BaseProtocolPage
{
	public static final int MSG_WHAT_OK = 2401;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2421;
	public static final int MSG_WHAT_FAIL = 2411;
	private static final long serialVersionUID = 1L;

	//这里是具体返回的列表数据
	public ArrayList<MyPrivateMsgBean> mData;

	public MyPrivateMsgListPage(String url, UpMyPrivateMsgListData param, Handler handler,
                                BaseFragmentActivity activity)
	{
		super(url, param, handler,activity,false);

		if (mData == null)
		{
			mData = new ArrayList<MyPrivateMsgBean>();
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
		return "privateLetter";
	}

	@Override
	public String getExtParam(Object param)
	{

		// The param must be an UpMyPrivateMsgListData; a null param or a param of another type
		// throws here instead of sending an empty string.
		return ((UpMyPrivateMsgListData) param).getUploadString();
	}

	@Override
	public Object parserJson(byte[] response)
	{
		ArrayList<MyPrivateMsgBean> list = null;

		JSONArray jsonArray = getJsonArray(response);
		// A missing array returns null and an empty one returns an empty list. Unlike the integral
		// pages, there is no fallback to mData here.
		if (jsonArray != null)
		{
			list = new ArrayList<MyPrivateMsgBean>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jo = JsonUtils.getJsonArray(jsonArray, i);

				// The org.json object is serialised to text and re-read by fastjson, which binds
				// fields by name onto the bean.
				MyPrivateMsgBean data = com.alibaba.fastjson.JSONObject.parseObject(jo.toString(), MyPrivateMsgBean.class);

				list.add(data);

			}
		}
		return list;
	}

	@Override
	void setData(Object data)
	{
		mData = (ArrayList<MyPrivateMsgBean>) data;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
