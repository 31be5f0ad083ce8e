/*
 * Holds the client configuration sent by the server as a flat set of string fields, one per JSON
 * key of the same name. parse copies each key out of a single JSONObject. Every value stays text,
 * including ones that read as switches, ports or urls, so callers convert them where they use
 * them. The class is Serializable, so a stored instance can be read back while its field set and
 * version id stay compatible.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GetConfData implements Serializable{
    /**
     * Java serialization compares this id when reading a stored instance; a stored object written
     * with a different id fails to load with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Each of these fields is filled from the key literal written beside it in parse. The link is
     * only that literal, so renaming a field does not change which key it reads, and a new field
     * stays null until parse gets a matching line.
     */
    public String aodchannel;
    public String loginurl;
    public String regurl;
    public String channel;
    public String channelCT;
    public String recommend;
    public String fullchannel;
    public String fullchannelCT;
    public String fullrecommend;
    public String apk;
    public String fullapk;
    public String list_active;
    public String logo;
    public String area;
    public String fullarea;
    public String localarea;
    public String hotshow;
    public String fullhotshow;
    public String hotsearch;
    public String category_root;
    public String url;
    public String shareurl;
    public String discussurl;
    public String vote_url;
    public String shake_url;
    public String welcome;
    public String recommend_page_list;
    /**
     * The show* values are kept as raw strings; unlike the flags in GetCommunityDetailsData,
     * nothing here turns them into booleans, so any check on them is a string compare done by the
     * caller.
     */
    public String showwooboo;
    public String wooboo;
    public String showadview;
    public String showbaidu;
    public String showyoumi;
    public String showsuteng;
    public String showadmob;
    public String tencentkey;
    public String tencentredirect;
    public String sinakey;
    public String sinaredirect;
    public String albumtype;
    public String fullalbumtype;
    public String faq_pages;
    public String mycomm;
    public String comm_community;
    public String community;
    public String create_community;
    public String my_community;
    public String chat_room_share;
    public String chatroom_user_info;
    public String radio_share;
    public String deny_download;
    public String post_info;
    public String play_pages;
    public String sond_box;
    public String app_level;
    public String reward_pay;
    public String private_letter;
    public String soltetro_room_id;
    
    public String unicom_proxy_host; // 联通代理服务器
	public String unicom_proxy_port_http; //http
	public String unicom_proxy_port_tcp; //tcp
	public String unicom_order_domain;
	public String unicom_user; // 联通用户名
	public String unicom_password; // 联通密码
	public String unicom_bid;
    
    /**
     * Each line reads one key with JsonUtils.getString and assigns it directly. The assignments
     * are independent, so their order has no effect. Every listed field is assigned on each call
     * with whatever getString returns, so a key missing from a later reply replaces the earlier
     * value instead of keeping it.
     */
    public void parse(JSONObject jo) {
        // A null object returns before any assignment, so all fields keep their previous values,
        // which are null on a new instance.
        if(jo == null)
            return;
        reward_pay = JsonUtils.getString(jo, "reward_pay");
        fullapk = JsonUtils.getString(jo, "fullapk");
        apk = JsonUtils.getString(jo, "apk");
        chat_room_share = JsonUtils.getString(jo, "chat_room_share");
        fullhotshow = JsonUtils.getString(jo, "fullhotshow");
        showbaidu = JsonUtils.getString(jo, "showbaidu");
        app_level = JsonUtils.getString(jo, "app_level");
        hotshow = JsonUtils.getString(jo, "hotshow");
        showadmob = JsonUtils.getString(jo, "showadmob");
        unicom_password = JsonUtils.getString(jo, "unicom_password");
        hotsearch = JsonUtils.getString(jo, "hotsearch");
        category_root = JsonUtils.getString(jo, "category_root");
        unicom_user = JsonUtils.getString(jo, "unicom_user");
        sond_box = JsonUtils.getString(jo, "sond_box");
        unicom_bid = JsonUtils.getString(jo, "unicom_bid");
        shareurl = JsonUtils.getString(jo, "shareurl");
        welcome = JsonUtils.getString(jo, "welcome");
        wooboo = JsonUtils.getString(jo, "wooboo");
        showadview = JsonUtils.getString(jo, "showadview");
        regurl = JsonUtils.getString(jo, "regurl");
        chatroom_user_info = JsonUtils.getString(jo, "chatroom_user_info");
        unicom_proxy_host = JsonUtils.getString(jo, "unicom_proxy_host");
        // myactiv and fullaodchannel are declared below this method but are filled here like the
        // rest; where a field is declared does not matter for assignment.
        myactiv = JsonUtils.getString(jo, "myactiv");
        url = JsonUtils.getString(jo, "url");
        fullrecommend = JsonUtils.getString(jo, "fullrecommend");
        albumtype = JsonUtils.getString(jo, "albumtype");
        faq_pages = JsonUtils.getString(jo, "faq_pages");
        fullchannel = JsonUtils.getString(jo, "fullchannel");
        discussurl = JsonUtils.getString(jo, "discussurl");
        localarea = JsonUtils.getString(jo, "localarea");
        unicom_proxy_port_http = JsonUtils.getString(jo, "unicom_proxy_port_http");
        fullaodchannel = JsonUtils.getString(jo, "fullaodchannel");
        list_active = JsonUtils.getString(jo, "list_active");
        fullarea = JsonUtils.getString(jo, "fullarea");
        mycomm = JsonUtils.getString(jo, "mycomm");
        my_community = JsonUtils.getString(jo, "my_community");
        sinaredirect = JsonUtils.getString(jo, "sinaredirect");
        recommend = JsonUtils.getString(jo, "recommend");
        showwooboo = JsonUtils.getString(jo, "showwooboo");
        play_pages = JsonUtils.getString(jo, "play_pages");
        area = JsonUtils.getString(jo, "area");
        fullchannelCT = JsonUtils.getString(jo, "fullchannelCT");
        post_info = JsonUtils.getString(jo, "post_info");
        showyoumi = JsonUtils.getString(jo, "showyoumi");
        aodchannel = JsonUtils.getString(jo, "aodchannel");
        tencentredirect = JsonUtils.getString(jo, "tencentredirect");
        logo = JsonUtils.getString(jo, "logo");
        create_community = JsonUtils.getString(jo, "create_community");
        tencentkey = JsonUtils.getString(jo, "tencentkey");
        unicom_order_domain = JsonUtils.getString(jo, "unicom_order_domain");
        showsuteng = JsonUtils.getString(jo, "showsuteng");
        community = JsonUtils.getString(jo, "community");
        unicom_proxy_port_tcp = JsonUtils.getString(jo, "unicom_proxy_port_tcp");
        sinakey = JsonUtils.getString(jo, "sinakey");
        channelCT = JsonUtils.getString(jo, "channelCT");
        recommend_page_list = JsonUtils.getString(jo, "recommend_page_list");
        fullalbumtype = JsonUtils.getString(jo, "fullalbumtype");
        deny_download = JsonUtils.getString(jo, "deny_download");
        loginurl = JsonUtils.getString(jo, "loginurl");
        channel = JsonUtils.getString(jo, "channel");
        soltetro_room_id = JsonUtils.getString(jo, "soltetro_room_id");
        shake_url = JsonUtils.getString(jo, "shake_url");
        vote_url = JsonUtils.getString(jo, "vote_url");
        radio_share = JsonUtils.getString(jo, "radio_share");
        comm_community = JsonUtils.getString(jo, "comm_community");
        private_letter = JsonUtils.getString(jo, "private_letter");
    }
    
    /**
     * These two fields come after parse in the source but are part of the same state, and of the
     * same serialized form, as the fields above.
     */
    public String myactiv;
    public String fullaodchannel;
    
}
