/*
 * Fetches pages of the getIntegralMyHistory action and splits each reply into history records and
 * an optional paging marker. refresh(pno) clears moreData, encodes pno as the request parameter
 * and starts the request through the base refresh. parserJson then stores every object whose type
 * is "more" in moreData and puts every other object into a new list of GetMyHistoryListData.
 * setData replaces mData with the parsed list, and no cache file is kept.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyHistoryListPage extends BaseProtocolPage
{
	public static final int MSG_WHAT_OK = 3923011;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 3923211;
	public static final int MSG_WHAT_FAIL = 3923111;
	private static final long serialVersionUID = 1L;

	//这里是具体返回的列表数据
	public ArrayList<GetMyHistoryListData> mData = new ArrayList<GetMyHistoryListData>();


	public MoreData moreData;


	public GetMyHistoryListPage(Handler handler)
	{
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
		return "getIntegralMyHistory";
	}

	@Override
	public String getExtParam(Object param)
	{

		// Concatenation gives the parameter's string form, so a null param becomes the text null.
		return param + "";
	}



	@Override
	public Object parserJson(byte[] response)
	{
		ArrayList<GetMyHistoryListData> list = null;
		try
		{
			JSONArray jsonArray = getJsonArray(response);
			if (jsonArray == null || jsonArray.length() < 1)
			{
				list = mData;
			} else
			{
				list = new ArrayList<GetMyHistoryListData>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject o = JsonUtils.getJsonArray(jsonArray, i);

					// If several entries have type "more", the last one wins; a reply holding only
					// a "more" entry yields an empty new list, not mData.
					if ( TextUtils.equals("more", JsonUtils.getString(o, "type")))
					{
						moreData = new MoreData();
						moreData.parse(o);

					}
					else
					{
						GetMyHistoryListData data = new GetMyHistoryListData();
						data.parse(o);
						list.add(data);
					}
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
		mData = (ArrayList<GetMyHistoryListData>) data;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	public void refresh(String pno)
	{
		// Cleared first so that a reply without a "more" entry leaves it null.
		moreData = null;
		StringBuffer para = new StringBuffer();
		CommUtils.addParam(para, "pno", pno);
		super.refresh(para.toString());
	}

}
