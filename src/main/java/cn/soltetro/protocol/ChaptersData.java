/*
 * Parses one chapter's JSON object into public fields on top of what GeneralBaseData.parse fills
 * in. Display values are normalised along the way: duration goes through CommUtils.getTime_no0,
 * the praise count through CommUtils.getCount, and dots in uptime become dashes. A PlayUrlData is
 * collected for each play_list entry. The owning album is either parsed fully from a nested album
 * object or gets only its id from album_id. A click hands PlayManager a play list holding either
 * this chapter alone or specialChapterList starting at curIndex.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaptersData extends GeneralBaseData implements View.OnClickListener {
    private static final long serialVersionUID = 2L;
   
	public String duration = "";
	public String size = "";
	public String download_url = "";
	public String listened_count = "";
    public String sequence_time = "";
    public String comment_list = "";
    public String played_time = "";
    public String uptime = "";
    /**
     * Used when the JSON has no download_point; parse also resets it to 99999 in that case.
     */
    public int download_point = 99999;
	public String comment_count = "0";
	public AlbumData album = new AlbumData();
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
	public int downloadState = -10;
	public boolean isChecked = false;
	public boolean isDownload = false;
	public String praise_count = "";
    public String logo = "";
    public String nums="";
    /**
     * When this list is non-empty, onClick plays it instead of this chapter alone, starting at
     * curIndex, so curIndex must index into this list.
     */
    public ArrayList<GeneralBaseData> specialChapterList = new ArrayList<GeneralBaseData>();
    public int curIndex = 0;//在当前列表中的位置

	public ChaptersData()
	{
	}
	
	public void parse(JSONObject jo) {
        if (jo != null) {
        	super.parse(jo);
        	
    		// Set after super.parse, so any type the base parse read is overwritten with 7.
    		type = 7;
        	
        	duration = JsonUtils.getString(jo, "duration");
        	duration = CommUtils.getTime_no0(duration);
        	size = JsonUtils.getString(jo, "size");
        	// The play_url key feeds url, which equals and printMe use, while the plain url key
        	// goes to steroPlayUrl.
        	url = JsonUtils.getString(jo, "play_url");
        	steroPlayUrl = JsonUtils.getString(jo, "url");
        	download_url = JsonUtils.getString(jo, "download_url");
        	listened_count = JsonUtils.getString(jo, "listened_count");
        	String listen_count = JsonUtils.getString(jo, "listen_count");
        	// Servers may send either listened_count or listen_count; the second is used only when
        	// the first is empty.
        	if(TextUtils.isEmpty(listened_count))
        	{
        		listened_count = listen_count;
        	}
        	logo = JsonUtils.getString(jo, "logo");
        	String style = JsonUtils.getString(jo, "style");
                 setStyleType(style);
        	String label = JsonUtils.getString(jo, "label");
        	setTagText(label);
        	String color = JsonUtils.getString(jo, "label_color");
        	setTagColor(color);
        	comment_list = JsonUtils.getString(jo, "comment_list");
        	played_time = JsonUtils.getString(jo, "played_time");
             uptime = JsonUtils.getString(jo, "uptime");
             // replace swaps every dot, so "a.b.c" becomes "a-b-c"; values without a dot are kept
             // as sent.
             if(!TextUtils.isEmpty(uptime)&&uptime.contains("."))
             {
                  uptime = uptime.replace(".", "-");
             }
            	
        	JSONObject albumJo = JsonUtils.getJSONObject(jo, "album");
        	// Without a nested album object only album.id is filled, so album.name and the album
        	// logo keep their defaults.
        	if(albumJo != null)
        	{
        		album.parse(albumJo);
        	}
        	else
        	{
        		album.id = JsonUtils.getString(jo, "album_id");
        	}
        	comment_count = JsonUtils.getString(jo, "comment_count");
        	sequence_time = JsonUtils.getString(jo, "sequence_time");
        	praise_count = JsonUtils.getString(jo, "praise_count");
        	// Missing comment_count is shown as "0" rather than an empty string.
        	if(TextUtils.isEmpty(comment_count))
        	{
        		comment_count = "0";
        	}
        	// The raw count is formatted first; an empty result after formatting also falls back
        	// to "0".
        	praise_count = CommUtils.getCount(praise_count);
        	if(TextUtils.isEmpty(praise_count))
        	{
        		praise_count = "0";
        	}
        	String point = JsonUtils.getString(jo, "download_point");
        	if(!TextUtils.isEmpty(point))
        	{
        		download_point = CommUtils.convert2int(point);
        	}
        	else
        	{
        		download_point = 99999;
        	}
        	// Entries are appended without clearing playUrlList, so parsing twice accumulates
        	// entries. A JSONException is logged and keeps the entries added before it.
        	try {
        		JSONArray jsonArray = JsonUtils.getJSONArray(jo, "play_list");
                if(jsonArray != null && jsonArray.length() > 0)
                {
                	for (int i = 0; i < jsonArray.length(); i ++) {
            			PlayUrlData item = new PlayUrlData();
            			item.parse((JSONObject)jsonArray.get(i));
            			playUrlList.add(item);
            		}
                }
			} catch (JSONException e) {
				LogUtils.PST(e);
			}

        }
        // Runs even when jo is null, logging the current field values.
        printMe();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
        if(o instanceof ChaptersData)
        {
        	ChaptersData d = (ChaptersData)o;
        	// Two chapters are equal only when both their play url and their id match; any other
        	// object type is unequal.
        	ret = url.equals(d.url) && id.equals(d.id);
        } else {
			LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
        }
		return ret;
	}

	public void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe duration: " + duration);
		LogUtils.DebugLog("printMe size: " + size);
		LogUtils.DebugLog("printMe play_url: " + url);
		LogUtils.DebugLog("printMe download_url: " + download_url);
		LogUtils.DebugLog("printMe comment_list: " + comment_list);
	}

	@Override
	public String getKey() {
		// With album id "12" and chapter id "34" the key is "album_12_chapter_34", so the same
		// chapter id under different albums gives different keys.
		return "album_" + album.id + "_chapter_" + id;
	}

	// 点赞
	public void addApraise() {
		int count = 0;
		// An empty count stays 0 rather than becoming 1; "5" becomes "6".
		if (!TextUtils.isEmpty(praise_count))
			count = CommUtils.IntegerObject(praise_count) + 1;
		praise_count = CommUtils.StringObject(count);
	}

	// 取消赞
	public void deleteApraise() {
		int count = 0;
		if (!TextUtils.isEmpty(praise_count))
			count = CommUtils.IntegerObject(praise_count) - 1;
		// Clamps at zero, so "0" gives -1 and is stored back as "0".
		if (count < 0)
			count = 0;
		praise_count = CommUtils.StringObject(count);
	}

	@Override
	public String getSubLine1() {
		// The album field starts non-null but is public and may be set to null, hence the fallback
		// text.
		return album != null ? album.name : "未知专辑";
	}

    @Override
    public void onClick(View v) {
        v.getContext();
         AlbumChaptersListData data = new AlbumChaptersListData();
         // With no special list, a one-item list of this chapter is played and playIndex keeps the
         // AlbumChaptersListData default.
         if(specialChapterList.size()==0)
         {
             
             data.album = album;
             data.mList.add(this);
         }
         else
         {
             data.album = album;
             // The list object itself is assigned, not copied, so the play list and
             // specialChapterList are the same object.
             data.mList = specialChapterList;
             data.playIndex = curIndex;
         }
        PlayManager.getInstance().play(data,data.playIndex,v.getContext());
    }



    public String getPlayLogo() {
        String logo  = "";
        // The album's logo wins whenever album is non-null, even if it is empty; the chapter's own
        // logo is used only when album is null.
        if(album!=null)
        {
             logo = album.getLogo();
        }
        else
        {
             logo = this.logo;
        }
      return logo;
    }
}
