/*
 * Holds one WeChat activity entry read from JSON and also acts as a click listener that opens it.
 * parse fills the fields and then derives turl from cate, pid and avi. onClick opens turl in a web
 * view whose title depends on cate, so both methods rely on parse having run first.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class WeiXinGetActivityData implements Serializable,View.OnClickListener {
	/**
	 * 微信摇奖信息的包装类
	 */
	private static final long serialVersionUID = 1L;
	
	//活动种类
	public String cate ="0";
	//活动id
	public String avi="" ;
	//节目id
	public String pid ="";
	public String st ="";
	public String dur ="";
	//活动链接
	public String url ="";
	public String avn="";
	public String endTime ="";
	//参与活动链接
	public String turl ="";

	
	public void parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		cate = JsonUtils.getString(jsonObject, "cate");
		avi = JsonUtils.getString(jsonObject, "avi");
		pid = JsonUtils.getString(jsonObject, "pid");
		st = JsonUtils.getString(jsonObject, "st");
		dur = JsonUtils.getString(jsonObject, "dur");
		url = JsonUtils.getString(jsonObject, "url");
		avn = JsonUtils.getString(jsonObject, "avn");
		// Must run last, after cate, pid and avi are set, because createTurl reads them.
		turl = createTurl();
	}
	
	private String createTurl() {
		String turl = "";
		StringBuffer s = new StringBuffer();
		// For pid "12" and avi "7" the query is "?chi=12&avi=7"; the values are concatenated
		// without encoding.
		s.append("?");
		s.append("chi="+pid);
		s.append("&avi="+avi);
		// A cate of "0" uses the shake url, and "1" or "2" the vote url; any other cate leaves
		// turl empty.
		if(TextUtils.equals(cate, "0")){
			turl = GetConf.getInstance().getshake_url() + s;
		} else if(TextUtils.equals(cate, "1")){
			turl = GetConf.getInstance().getvote_url() + s;
		} else if(TextUtils.equals(cate, "2")){
			turl = GetConf.getInstance().getvote_url() + s;
		}
		
		return turl;
	}

	@Override
	public void onClick(View v) {
		// Only cate "0" passes a title; a cate other than "0", "1" or "2" does nothing.
		if(TextUtils.equals(cate, "0")){
			ActivityUtils.startActiveWebView(v.getContext(), turl, "摇奖", "");
		} else if(TextUtils.equals(cate, "1")){
			ActivityUtils.startActiveWebView(v.getContext(), turl, "", "");
		} else if(TextUtils.equals(cate, "2")){
			ActivityUtils.startActiveWebView(v.getContext(), turl, "", "");
		}
	}
	
}
