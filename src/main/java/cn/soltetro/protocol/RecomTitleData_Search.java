/*
 * Title row for search results, typed TypeTitle_Search. parse reads the title text, the special id
 * and a shortcut ContentItem from the title object, then copies the title onto the data of the
 * shortcut's first action. Clicks are passed on to the shortcut. An optional Content supplies the
 * tag text and color, and a search-all listener can be stored for the view to fetch.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class RecomTitleData_Search extends RecomBaseData{
	private static final long serialVersionUID = 2L;
	public String title = "";
	public String subTitle = "";
	public String spec_id = "";
	public GeneralBaseData data;
	public boolean under_line = false;
	public ContentItem shortcut = new ContentItem();	//快捷运营位
    public RecomTitleData_Search(){
		this.type = RecomBaseData.TypeTitle_Search;
	}
	public void setContent(Content content)
	{
		this.content = content;
	}
    private Content content;    
	/**
	 * A null object leaves every field unchanged but still logs them. The first action's iData
	 * must be a GeneralBaseData, since it is cast in order to set its name to the title.
	 */
	public void parse(JSONObject jo)
    {
		if(jo != null)
		{
			JSONObject titleJo = JsonUtils.getJSONObject(jo, "title");
			title = JsonUtils.getString(titleJo, "text");
			spec_id = JsonUtils.getString(titleJo, "special_id");
			shortcut.parse(JsonUtils.getJSONObject(titleJo, "shortcut"));
			if(shortcut.actionList.size() > 0)
			{
				Action a = shortcut.actionList.get(0);
				if(a.iData != null)
				{
					((GeneralBaseData)(a.iData)).name = title;
				}
			}
		}
    	printMe();
    }
    private void printMe() {
        LogUtils.DebugLog("printMe "+getClass().getName());
        LogUtils.DebugLog("printMe title: "+title);
        LogUtils.DebugLog("printMe shortcut.text: "+shortcut.text);
    }
    public void OnClick(View view)
    {
		if(shortcut != null)
		{
			shortcut.OnClick(view);
		}
    }
    public String getTagText()
    {
    	// Returns null until setContent has supplied a Content.
    	return content != null?content.getTagText():null;
    }
    public int getTagColor()
    {
    	// Without a Content, a fixed ARGB default is returned.
    	return content != null?content.getTagColor():0xfffc6137;
    }
    private InterfaceSearchAll searchAll;
    public void setSearchMoreOnClick(InterfaceSearchAll l)
    {
    	searchAll = l;
    }
    public InterfaceSearchAll getListener()
    {
    	return searchAll;
    }   
}
