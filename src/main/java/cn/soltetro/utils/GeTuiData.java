/*
 * Holds one push message parsed from key=value text and turns it into an Action for the app to
 * perform. parse splits the text into lines and pairs, then fills the public fields, splitting
 * sub_id, sub_name and sub_time on '|' into parallel arrays. getAction maps the do value to an
 * action code and builds the matching data object from url and the first sub entries, adding later
 * entries, times and logos for some codes. parse must run before getAction for the fields to hold
 * message values; otherwise the defaults apply.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPageData;
import cn.soltetro.protocol.AlbumListData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AutoDownApkData;
import cn.soltetro.protocol.CategoryData;
import cn.soltetro.protocol.CategoryRecommend;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DJListData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.HideLinkData;
import cn.soltetro.protocol.InLinkData;
import cn.soltetro.protocol.ManualDownApkData;
import cn.soltetro.protocol.OutLinkData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;

import java.io.Serializable;
import java.util.ArrayList;

public class GeTuiData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * One key=value line; the value keeps any further '=' characters because parse splits with a
	 * limit of 2.
	 */
	private class KV
	{
		public String key;
		public String val;
	}
	
	/**
	 * A linear scan that returns the first match, so a repeated key keeps its first value; an
	 * absent key gives "" and never null.
	 */
	private String getValueStr(ArrayList<KV> list, String v)
	{
		for (int i=0; i<list.size(); i++)
		{
			if (list.get(i).key.equals(v))
			{
				return list.get(i).val;
			}
		}
		return "";
	}
	
	/**
	 * Returns "" for a null array or an out-of-range index, for optional trailing '|' entries that
	 * a message may leave out.
	 */
	private static String valueAt(String[] arr, int index)
	{
		if (arr != null && index >= 0 && index < arr.length)
		{
			return arr[index];
		}
		return "";
	}

	/**
	 * Keeps only the clock part of a spaced time: "day 08:30:00" gives "08:30". Input without a
	 * space, or with a second part shorter than five characters, is returned unchanged.
	 */
	private static String clockOf(String time)
	{
		String[] parts = time.split(" ");
		if (parts.length > 1 && parts[1].length() >= 5)
		{
			return parts[1].substring(0, 5);
		}
		return time;
	}
	
	/**
	 * The same first-match scan as getValueStr, with the value converted by CommUtils.convert2int;
	 * an absent key yields 0.
	 */
	private int getValueInt(ArrayList<KV> list, String v)
	{
		for (int i=0; i<list.size(); i++)
		{
			if (list.get(i).key.equals(v))
			{
				return CommUtils.convert2int(list.get(i).val);
			}
		}
		return 0;
	}
	
	public int id = 0;
	public int fb_show = 0;
	/**
	 * Defaults to 1 and is overwritten only when the message has a non-empty fb_click.
	 */
	public int fb_click = 1;
	public String title = "";
	public String subtitle = "";
	public String _do = "";
	public String url = "";
	/**
	 * The sub arrays start with two empty entries and are replaced only by splits with more than
	 * one element, so indices 0 and 1 always exist. Higher indices exist only when the message
	 * supplied them.
	 */
	public String[] sub_id={"",""};
	public String[] sub_name={"",""};
	public String[] sub_time={"",""};
	public String taskid = "";
	public String messageid = "";
	public String logo = "";
    public String enterplayUI = "";
    
	public long receiveTime;
    public void parse(String data)
    {
    	LogUtils.d(">>>>>>>>>>>>>  getuidata "+data);
    	// Lines are split on CRLF; if that yields a single piece, the text is split again on LF
    	// alone, so either line ending works. Lines without '=' are ignored, and "title=a=b" gives
    	// title "a=b".
    	String[] list = data.split("\r\n");
    	if (list.length == 1)
    	{
    		list = data.split("\n");
    	}
    	int i;
    	
    	if (list.length > 0)
    	{
    		ArrayList<KV> kvList = new ArrayList<KV>();
    		for (i=0; i<list.length; i++)
    		{
    			String[] s = list[i].split("=",2);
    			if (s.length == 2)
    			{
    				KV kv = new KV();
    				kv.key = s[0];
    				kv.val = s[1];

    				kvList.add(kv);
    			}
    		}
    		id = getValueInt(kvList, "id");
    		fb_show = getValueInt(kvList, "fb_show");
    		if (!TextUtils.isEmpty(getValueStr(kvList, "fb_click")))
    		{
    			fb_click = getValueInt(kvList, "fb_click");
    		}
    		title = getValueStr(kvList, "title");
    		subtitle = getValueStr(kvList, "subtitle");
    		_do = getValueStr(kvList, "do");
    		// enterplayUI is read only for album_details messages; for other actions it keeps its
    		// previous value.
    		if(_do.equals("album_details")){
    			enterplayUI = getValueStr(kvList, "enterplayUI");
    		}
    		url = getValueStr(kvList, "url");
    		logo = getValueStr(kvList, "logo");
			
    		String subid = getValueStr(kvList, "sub_id");
    		if (subid != null)
    		{
    			// A '|' list replaces the whole array, so "10|20|30" gives three entries. A single
    			// value such as "10" sets only index 0 and keeps index 1. An absent key sets index
    			// 0 to "" because "".split yields one empty element.
    			String[] si = subid.split("\\|");
    			if (si.length > 1)
    			{
    			    sub_id = si;
    			}
        		else
        		{
        			sub_id[0] = subid;
        		}
    		}
    		
    		String subname = getValueStr(kvList, "sub_name");
    		if (subname != null)
    		{
    			String[] sn = subname.split("\\|");
    			if (sn.length > 1)
    			{
    			    sub_name = sn;
    			}		
	    		else
	    		{
	    			sub_name[0] = subname;
	    		}
    		}
    		
    		// sub_time follows the same '|' rule; in case 32 its first two entries are the start
    		// and end times.
    		String subT = getValueStr(kvList, "sub_time");
    		if (subtitle != null)
    		{
    			String[] sn = subT.split("\\|");
    			if (sn.length > 1)
    			{
    				sub_time = sn;
    			}		
	    		else
	    		{
	    			sub_time[0] = subT;
	    		}
    		}
    	}

    }
    
    /**
     * Converts the action name into a code with Action.getActionDo and builds the matching data
     * object; code 0 and any code not listed leave iData null. Most cases copy url with the first
     * id and name.
     */
    public Action getAction()
    {
    	Action a = new Action();
    	a._do = Action.getActionDo(_do);
    	a.event = "click";
    	GeneralBaseData d=null;
    	
    	switch(a._do)
    	{
    	case 0:
    		d = null;
    		break;
    	case 1:
    	case 19:
    	case 20:
    		d = new CategoryData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 1;
            break;
    	case 2:
    		d = new RadioData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 2;
    		d.details_url = d.url;
    		break;
    	case 3:
    		d = new ProgramData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 3;
    		d.details_url = d.url;
    		break;
    	case 4:
    		d = new DjData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 4;
    		d.details_url = d.url;
    		break;
   	    case 5:
    		d = new AodData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 5;
    		d.details_url = d.url;
    		break;
    	case 6:
    		d = new AlbumData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 6;
    		((AlbumData)d).album_direct = enterplayUI.equals("true");
    		d.details_url = d.url;
    		break;
    	case 7:
    		d = new ChaptersData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 7;
    		d.details_url = d.url;
    		break;
    	case 8:
    		d = new ChaptersData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 8;
    		break;
		case 9:
		{
			d = new RadioData();
			d.url = url;
			d.id = sub_id[0];
			d.name = sub_name[0];
			d.type = 9;
			break;
		}
    	case 10:
		{
			d = new AodData();
			d.url = url;
			d.id = sub_id[0];
			d.name = sub_name[0];
			d.type = 10;
			break;
		}
    	// Album details page: entry 0 of sub_id and sub_name describes the album, and entry 1
    	// describes a single chapter that shares the same album object.
    	case 11:
    	{
    		d = new AlbumDetailsPageData();
    		((AlbumDetailsPageData)d).id = sub_id[0];		
    		d.url = url;	
    		((AlbumData)((AlbumDetailsPageData)d).mData.album).id = sub_id[0];
    		((AlbumData)((AlbumDetailsPageData)d).mData.album).name = sub_name[0];
    		ChaptersData cd = new ChaptersData();
    		((AlbumDetailsPageData)d).mData.mList.add(cd);
    		cd.album = ((AlbumDetailsPageData) d).mData.album;
    		cd.url = url;
    		cd.name = sub_name[1];
    		cd.id = sub_id[1];
    		d.type = 11;
    		break;
    	}
    	case 12:
    		d = new OutLinkData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 12;
    		break;
    	case 13:
    		d = new InLinkData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 13;
    		break;
    	case 14:
    		d = new HideLinkData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 14;
    		break;
    	case 15:
    		d = new AutoDownApkData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 15;
    		d.url = ((AutoDownApkData)d).url;
    		break;
    	case 16:
    		d = new ManualDownApkData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 16;
    		d.url = ((ManualDownApkData)d).url;
    		break;
    	case 17:
    		d = new CategoryRecommend();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		// From here the stored type differs from the action code: 17 gives 20, 18 gives 30, 21
    		// gives 33 and 22 gives 24.
    		d.type = 20;
    		d.url = ((CategoryRecommend)d).url;
    		break;
    	case 18:
    		d = new AlbumListData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 30;
    		break;
    	case 21:
    		d = new CategoryRecommend();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 33;
    		d.url = ((CategoryRecommend)d).url;
    		break;
    	case 22://DJ列表
    		d = new DJListData();
    		d.url = url;
    		d.id = sub_id[0];
    		d.name = sub_name[0];
    		d.type = 24;
    		break; 		
    	// Chat room entry reads positional entries: sub_id 0 is the radio id, 1 the program id, 2
    	// the group id and 3 an optional album id. sub_time 0 and 1 are start and end, and logo
    	// may be given as "radio|album".
    	case 32://直接进入聊天室
    		GetChatRoomConData enter_data = new GetChatRoomConData(); 
    		enter_data.type = 48;
    		
    		enter_data.p_id = sub_id[1];
    		enter_data.group_id = valueAt(sub_id, 2);
    		enter_data.start_time = sub_time[0];
    		enter_data.end_time = sub_time[1];
    		enter_data.name = sub_name[0];
    		
    		String radioLogo = logo;
    		String albumLogo = "";
    		if(logo.contains("|")){
    			String[] logos = logo.split("\\|");
    			radioLogo = valueAt(logos, 0);
    			albumLogo = valueAt(logos, 1);
    		}
    		
    		RadioData radioData = new RadioData();
    		radioData.logo = radioLogo;
    		radioData.id = sub_id[0];
    		radioData.url = url;		
    		
    		// The program and album name is sub_name entry 1 when it is non-empty, otherwise the
    		// message title.
    		String name = title;
    		if(sub_name != null && sub_name.length > 0){
    			if(!TextUtils.isEmpty(sub_name[1])){
    				name = sub_name[1];
    			}
    		}
    		
    		AlbumData album = new AlbumData();
    		album.logo = albumLogo;    		
    		album.name = name;    	
    		if(sub_id.length >= 4){
    			if(!TextUtils.isEmpty(sub_id[3])){
    				album.id = sub_id[3];
    			}
    		}
    		album.programDatas = new ArrayList<ProgramData>();
    		
    		ProgramData pData = new ProgramData();
    		pData.id = enter_data.p_id;
    		pData.start_time = enter_data.start_time;
    		pData.end_time = enter_data.end_time;
    		// Only the start time is checked for a space; when one is present, both times are cut
    		// to HH:MM by clockOf.
    		if(pData.start_time.contains(" ")){
    			pData.start_time = clockOf(pData.start_time);
        		pData.end_time = clockOf(pData.end_time);
    		}    		
    		pData.name = name;
    		album.programDatas.add(pData);
    		
    		radioData.album = album;
    		// The same ProgramData object goes into both the album's list and the radio's
    		// programList.
    		radioData.programList.add(pData);
    		
    		enter_data.radioData = radioData;
    		d = enter_data;
            break;
    	default:
    		break;
    	}
    	
    	a.iData = d;
    	return a;
    }
}
