/*
 * Marks where a paged list continues: it reads next_page, uses it as the id when the base parse
 * left id empty, and keys itself as "more_" plus that id.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class MoreData extends GeneralBaseData
{

	private static final long serialVersionUID = 1L;

	public String next_page = "";
	

	public MoreData()
	{
		type = 46;
	}

	@Override
	public void parse(JSONObject jo)
	{
		if (jo != null)
		{
			super.parse(jo);
			next_page = JsonUtils.getString(jo, "next_page");
			// With no id and a next_page of 3, id becomes 3 and getKey returns more_3.
			if(TextUtils.isEmpty(id))
			{
				id = next_page;
			}
		}		
		// Runs even for a null object; the log line labelled next_page prints id.
		printMe();		
	}

	private void printMe()
	{
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe next_page: " + id);
	}

	@Override
	public String getKey()
	{
        return "more_" + id;
	}

}
