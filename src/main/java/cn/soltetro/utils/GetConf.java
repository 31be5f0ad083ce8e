/*
 * Holds the app's remote configuration as a lazily created singleton that can be serialized to
 * disk and reused for 24 hours. The constructor creates a GetConfPage object. The web-address
 * getters read that object's first data entry, while the other getters return fields copied from
 * the disk cache or filled by parserConfig. refreshData and refreshDataNoLimit first copy fields
 * from the cached object. They then start a thread that refreshes the page, checks the stored key
 * record against the running version, unpacks an audio pack, downloads pictures, and rewrites the
 * cache and its timestamp. CheckNewVersion runs a shorter refresh and then sends HOTSEARCH_LIST to
 * the static UpdateHandler.
 */
package cn.soltetro.utils;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.protocol.GetConfPage;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.weibo.android.ui.Values;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable so the whole singleton can be written to savePath and read back; a loaded copy is
 * only used as a source of field values and is never installed as the singleton.
 */
public class GetConf implements Serializable {
	public static final int Refresh_OK = 10010;
	private static final long serialVersionUID = 1L;

	private String FullAreaPath = "";
	private String FullChannelPath = "";
	private String FullChannelCTPath = "";
	private String FullAlbumtypePath = "";
	private String FullAodChannelPath = "";
	private String UserID = "";
	private String Pwd = "";
	private String ActionPagePath = "";
	private String HotSearchPath = "";
	private String DiscussAddress = "";
	private String WelcomePath = "";
	private String havesond_box = "";
	private String LocalArea = "";
	private String AudioPack = "";
	private String RegisterAddress = "";
	private String Interface = "";
	private String TimingAudioPack = "";
	private String DefaultChannel = "";
	private String ApkFilePath = "";
	private String ForceUpdate = "";
	private String updateContext = "";
	private String chatroom_user_info = "";
	private String soltetro_room_id = "";
	private int playMode = 0;
	/**
	 * Preference key for the play mode; getPlayMode rereads it on every call.
	 */
	private final String Play_Mode_Key = "playMode";

	/**
	 * Shared instance returned by getInstance; the refresh threads serialize this instance, not
	 * the object whose method started them.
	 */
	private static GetConf gGetConf = null;
	/**
	 * Pipe-separated key record that UpDateV reads as five fields; in the code shown it is only
	 * filled by copying from the disk cache.
	 */
	private String m_KeyInfoString = "";
	public String faq_pages = "";

	private final int ERROR_UPDATEV = -1;
	private final int NO_ERROR = 0;
	/**
	 * Message code sent to UpdateHandler when InitDataThread finishes, and the only type
	 * GetChannelList maps to a file.
	 */
	private final int HOTSEARCH_LIST = 8; // 热播搜索关键词列表
	
	/**
	 * Transient, so a serialized copy carries no thread; set only by CheckNewVersion.
	 */
	private transient InitDataThread loadThread;//加载页面数据的线程
	private GetConfPage getConfPage;
	/**
	 * Both paths include the version ID, so each app version keeps its own cache file and
	 * timestamp and does not read another version's cache.
	 */
	private String timePath = SolteTroApplication.gFilePath + SolteTroApplication.getVersionID() + "_GetConf_lastModified";
    private String savePath = SolteTroApplication.gFilePath + SolteTroApplication.getVersionID() + "_GetConf";
	/**
	 * Static, so one handler is shared by every instance and is not written out with the
	 * serialized cache.
	 */
	public static Handler UpdateHandler = null;
	public void SetHandler(Handler handler){
		UpdateHandler = handler;
	}
	
	
	/**
	 * Building an instance immediately asks the config page to refresh, so each new singleton,
	 * including one made after destoryInstance, starts a page request.
	 */
	public GetConf() {
		refreshPageData();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object until destoryInstance
	 * clears the reference.
	 */
	public static GetConf getInstance() {
		if (gGetConf == null) {
			gGetConf = new GetConf();
		}
		return gGetConf;
	}

	/**
	 * Only drops the static reference; the next getInstance builds a new object and so triggers
	 * another page refresh.
	 */
	public static void destoryInstance() {
		if (gGetConf != null) {
			gGetConf = null;
		}
	}

	/**
	 * Creates the page object once, with its wait dialog hidden, and reuses it; refreshSync is the
	 * variant the worker threads call.
	 */
	private void refreshPageData(){//加载页面数据
		if(getConfPage == null){
			getConfPage = new GetConfPage(null);
			getConfPage.setShowWaitDialogState(false);
		}
		getConfPage.refresh("");
		
	}
	/**
	 * Returns false only when the value is exactly "0"; an empty value, as before any config is
	 * parsed, or any other value counts as true.
	 */
	public boolean gethavesond_box() {
		if (TextUtils.isEmpty(havesond_box)) {
			return true;
		} else if (!havesond_box.equals("0")) {
			return true;
		}
		return false;
	}
	/**
	 * Unlike refreshData, this copies fields from a fresh cache and still starts the network
	 * refresh, so it always contacts the server.
	 */
	public synchronized void refreshDataNoLimit() {	
		LogUtils.DebugLog("执行getconfig");
		
		try {

			File f = new File(timePath);
			if (f.exists()) {
				BufferedReader fileRead = new BufferedReader(new FileReader(
						timePath));
				String fileLastModified =  fileRead.readLine();
				fileRead.close();
				//If the lastModified less than 24 hours(86400000L) and use local config.
				if (System.currentTimeMillis() - CommUtils.convert2long(fileLastModified) < 86400000L) {
					Object data = ObjectUtils.loadObjectData(savePath);
					if (data != null) {
						// Copies selected fields instead of replacing this object; fields such as
						// AudioPack, TimingAudioPack and the community addresses keep their
						// current values here.
						GetConf conf = (GetConf)data;
						UserID = conf.UserID;
						Pwd = conf.Pwd;
						ActionPagePath = conf.ActionPagePath;
						faq_pages = conf.faq_pages;
						chatroom_user_info = conf.chatroom_user_info;
						soltetro_room_id = conf.soltetro_room_id;

						DiscussAddress = conf.DiscussAddress;
						RegisterAddress = conf.RegisterAddress;
						Interface = conf.Interface;
						DefaultChannel = conf.DefaultChannel;
						ApkFilePath = conf.ApkFilePath;
						ForceUpdate = conf.ForceUpdate;
						updateContext = conf.updateContext;
						playMode = conf.playMode;
						m_KeyInfoString = conf.m_KeyInfoString;

					}
				}
			}
		} catch (Exception e) {
		}
		Thread m_Thread = new Thread() {
			public void run() {
				CommUtils.setThreadPriorityNormal();
				try {
					
					// The steps run in order inside one try block. An exception from any of them
					// skips both the save and the timestamp, so the next call fetches again
					// instead of trusting a partial result.
					refreshSync();
					
					UpDateV();
					HttpGetAudioPack();

					HttpGetTimingAudioPack();
					GetWelcomePicture();
					GetWeiboSendPics();
					// Saves the singleton first and writes the current time afterwards, so the
					// timestamp is only written once the save call has returned.
					ObjectUtils.saveObjectData(gGetConf,savePath);

					File file = new File(timePath);
					if(!file.exists()) {
						// Creates missing parent folders before the first timestamp is written.
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					FileWriter fw = new FileWriter(timePath, false);
					BufferedWriter bw = new BufferedWriter(fw);
					String  lastModifiedStr = "" + System.currentTimeMillis();
					bw.write(lastModifiedStr);
					bw.close();
					fw.close();
				} catch (Exception k) {
				}

			}
		};
		m_Thread.start();
	
	}

	

	/**
	 * Returns as soon as a cache younger than 24 hours loads, so no network work starts; only a
	 * missing, stale or unreadable cache reaches the refresh thread.
	 */
	public synchronized void refreshData(Handler handler) {	
		LogUtils.DebugLog("执行getconfig");
		
		try {

			File f = new File(timePath);
			if (f.exists()) {
				BufferedReader fileRead = new BufferedReader(new FileReader(
						timePath));
				String fileLastModified =  fileRead.readLine();
				fileRead.close();
				//If the lastModified less than 24 hours(86400000L) and use local config.
				if (System.currentTimeMillis() - CommUtils.convert2long(fileLastModified) < 86400000L) {
					Object data = ObjectUtils.loadObjectData(savePath);
					if (data != null) {
						GetConf conf = (GetConf)data;
						UserID = conf.UserID;
						Pwd = conf.Pwd;
						ActionPagePath = conf.ActionPagePath;
						faq_pages = conf.faq_pages;
						chatroom_user_info = conf.chatroom_user_info;
						soltetro_room_id = conf.soltetro_room_id;

						DiscussAddress = conf.DiscussAddress;
						RegisterAddress = conf.RegisterAddress;
						Interface = conf.Interface;
						DefaultChannel = conf.DefaultChannel;
						ApkFilePath = conf.ApkFilePath;
						ForceUpdate = conf.ForceUpdate;
						updateContext = conf.updateContext;
						playMode = conf.playMode;
						m_KeyInfoString = conf.m_KeyInfoString;
						// Also copies the community fields, which refreshDataNoLimit leaves
						// untouched.
						post_info = conf.post_info;
					    my_community = conf.my_community;
					    create_community = conf.create_community;
					    community = conf.community;

						return;
					}
				}
			}
		} catch (Exception e) {
		}
		Thread m_Thread = new Thread() {
			public void run() {
				CommUtils.setThreadPriorityNormal();
				try {
					
					refreshSync();
					
					UpDateV();
					HttpGetAudioPack();

					HttpGetTimingAudioPack();
					GetWelcomePicture();
					GetWeiboSendPics();
					ObjectUtils.saveObjectData(gGetConf,savePath);
					
					File file = new File(timePath);
					if(!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					FileWriter fw = new FileWriter(timePath, false);
					BufferedWriter bw = new BufferedWriter(fw);
					String  lastModifiedStr = "" + System.currentTimeMillis();
					bw.write(lastModifiedStr);
					bw.close();
					fw.close();
				} catch (Exception k) {
				}

			}
		};
		m_Thread.start();
	
	}
    //获取发送微博的图片
    private ArrayList<String> urlData;
	/**
	 * Asks the service for a JSON list, collects each entry's pic_url, then downloads the URLs in
	 * order to pic_0.jpg, pic_1.jpg and so on under gFilePath; three URLs give pic_0 to pic_2.
	 * Returns -1 on a null response, an errcode other than "100000" or any exception, and 1
	 * otherwise.
	 */
	private int GetWeiboSendPics(){
		try{
			// A new list each call, so URLs from an earlier run do not carry over.
			urlData = new ArrayList<String>();
			InetAddress serverAddr = InetAddress.getByName(NetUtils
					.GetServerIPSync());
			String para1 = CommUtils
					.GetCommonParameter();
			String para = CommUtils
					.GetEncryptPara(para1);
			String args1 = "action=getWeiboSendPics&"
					+ para + "&format=json" ;
			byte[] data = CommUtils.GetHttpURLData(serverAddr
					.getHostAddress(), "api/ServiceCenter.do", args1);
			if (data == null) {
				return -1;
			}

			String SearchResult = new String(data, "utf-8");
			JSONObject jsonObject = new JSONObject(SearchResult);
			// A response without errcode counts as success; only a present code that differs from
			// "100000" fails.
			if (jsonObject.has("errcode")) {
				if (jsonObject.getString("errcode").equals("100000") == false) {
					return -1;
				}
			}

			JSONArray array = jsonObject.getJSONArray("result");

			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObjConf = array
						.getJSONObject(i);
				// Entries without pic_url are skipped, so file indexes follow the collected URLs,
				// not the array positions.
				if (jsonObjConf.has("pic_url")) {
					String url = jsonObjConf.getString("pic_url");
					urlData.add(url);
				}
			}
		}catch(Exception k){
			LogUtils.PST(k);
			return -1;
		}
		if (urlData!=null) {
			for (int i=0;i<urlData.size();i++) {
				String src="pic_"+i+".jpg";
				String PicturefilePath=SolteTroApplication.gFilePath+src;
				NetUtils.getHttpDataUseCache(urlData.get(i), PicturefilePath);
			}
		} else {
			return -1;
		}
		return 1;
	}
	
	private int GetWelcomePicture () {
		return 1;
	}		
	
	/**
	 * Downloads the TimingAudioPack address into gFilePath + "timingAudio"; only parserConfig sets
	 * that address, and the cache copy does not restore it.
	 */
	private int HttpGetTimingAudioPack() {
		String filePath = SolteTroApplication.gFilePath + "timingAudio";
		NetUtils.getHttpDataUseCache(TimingAudioPack, filePath);
		return 1;
	}
	
	/**
	 * Clears the audio folder, downloads the pack, splits it into one file per record, then
	 * deletes the pack. Each record is a 4-byte ID, 4 bytes that are read and dropped, a 4-byte
	 * length, and that many data bytes. For example, ID 7 with length 1200 becomes audio_7 holding
	 * 1200 bytes.
	 */
	private int HttpGetAudioPack() throws IOException
	{
		// Runs first so that files from an older pack cannot mix with the new one; it also removes
		// any earlier copy of the pack file itself.
		DeleteAudioPack();

		String filePath = SolteTroApplication.gFileFolderAudioPack + "/audiopack";
		File myFilePath = new File(filePath);
		NetUtils.getHttpDataUseCache(AudioPack, filePath);	
		if (myFilePath.exists())
		{
			InputStream in = new FileInputStream(myFilePath);
			try
			{
				while (true)
				{
					// read ID
					byte[] tempbytes = new byte[4];
					// Reaching the end of the stream before an ID ends the loop normally.
					if (in.read(tempbytes) == -1)
						break;
					int ID = PlaybackEngine.GetIntFromBytes(tempbytes);
					// This ID value ends the records even if bytes remain.
					if (ID == 999999)
						break;
					
					tempbytes = new byte[4];
					in.read(tempbytes);
					
					tempbytes = new byte[4];
					if (in.read(tempbytes) == -1)
						break;
					int len = PlaybackEngine.GetIntFromBytes(tempbytes);
					// A negative length, or one larger than the whole pack file, stops parsing
					// before the array below is allocated.
					if (len < 0 || len > myFilePath.length())
						break;
					tempbytes = new byte[(int)len];
					in.read(tempbytes);
					
					String audiofilePath = SolteTroApplication.gFileFolderAudioPack + "/audio_" + ID;
					File myAudioFilePath = new File(audiofilePath);
					// The output is opened with append false, so an existing file for the same ID
					// is overwritten.
					if (myAudioFilePath.exists() == false)
						myAudioFilePath.createNewFile();

					FileOutputStream fos = new FileOutputStream(myAudioFilePath,
							false);
					fos.write(tempbytes);
					fos.close();
				}
			}
			catch(Exception e)
			{
				LogUtils.PST(e);
				// On failure the pack file is left in place and -1 is returned; the finally block
				// still closes the stream.
				return -1;
			}
			finally
			{
				in.close();
			}
			
			// Reached only after parsing finishes without an exception.
			if (myFilePath.exists())
			{
				myFilePath.delete();
			}
		}
		return 1;
	}
	
	
	public String getForceUpdate() {
		return ForceUpdate;
	}
	
	/**
	 * Reads the first page data entry rather than the ApkFilePath field; a missing page, an empty
	 * list or any other exception yields an empty string.
	 */
	public String getApkFilePath() {
		String apkFilePath = "";
		try {
			apkFilePath = getConfPage.datas.get(0).fullapk;
		} catch (Exception e) {
		}
		return apkFilePath;
	}

	public String getDiscussAddress() {
		return DiscussAddress;
	}

	public String getUpdateContext() {
		return updateContext;
	}
	private String community;
	private String create_community;
	private String my_community;
	/**
	 * Builds on getCommenCommunityUrl, so all the community pages share the base address that the
	 * config page supplies.
	 */
	public String getCommunityUrl(){
		return getCommenCommunityUrl() + "mycommunity.html";
	}
	//我的活动
	public String getMyActivityUrl(){
		// An exception is printed and the empty default is returned; a null value in the page
		// entry is returned as null.
		String myActivUrl = "";
		try {
			myActivUrl = getConfPage.datas.get(0).myactiv;
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("getconf myactiv == " + myActivUrl);
		return myActivUrl ;
	}
	
	public String getChatRoomShare(){
		String chatRoomShareUrl = "";
		try {
			chatRoomShareUrl = getConfPage.datas.get(0).chat_room_share;
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("getconf chat_room_share == " + chatRoomShareUrl);
		return chatRoomShareUrl ;
	}
	
	
	//创建电台
	public String getCreateCommunityUrl(){
		String myActivUrl = "";
		try {
			myActivUrl = getConfPage.datas.get(0).create_community;
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("getconf create_community == " + myActivUrl);
		return myActivUrl ;
	}

	public String getshake_url(){
		String myActivUrl = "";
		try {
			myActivUrl = getConfPage.datas.get(0).shake_url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("getconf community == " + myActivUrl);
		return myActivUrl ;
	}
	
	public String getvote_url(){
		String myActivUrl = "";
		try {
			myActivUrl = getConfPage.datas.get(0).vote_url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("getconf community == " + myActivUrl);
		return myActivUrl ;
	}
	
	/**
	 * The literal is the fallback only when reading the page entry throws. If the entry exists,
	 * its value replaces the literal even when it is null or empty, and every getter below that
	 * appends a page name inherits that base.
	 */
	public String getCommenCommunityUrl(){
		String channelUrl = "http://web.radioapp.example/website/wap/wx_yg/";
		try {
			channelUrl = getConfPage.datas.get(0).comm_community;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelUrl ;
	}
	
	public String getCommenPrivateLetterUrl(){
		String privateUrl = "http://web.radioapp.example/website/wap/wx_pm/";
		try {
			privateUrl = getConfPage.datas.get(0).private_letter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return privateUrl ;
	}
	
	//私信
	public String getPrivateLetterUrl(){
		return getCommenPrivateLetterUrl() + "minepm.html";
	}
	//私信列表
	public String getPrivateLetterListUrl(){
		return getCommenPrivateLetterUrl() + "pmdetail.html";
	}
	
	//打赏
	public String getRewardPayUrl(){
		// Same pattern: the literal survives only if reading the first page entry throws.
		String myActivUrl = "http://web.radioapp.example/website/weixin/rewardpay/reward.html";
		try {
			myActivUrl = getConfPage.datas.get(0).reward_pay;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myActivUrl ;
	}
	
	//成员列表
	public String getMemberCommunityUrl(){
		return getCommenCommunityUrl() + "com_member.html";
	}
	
	//频道
	public String getAlbumCommunityUrl(){
		return getCommenCommunityUrl() + "channel.html";
	}
	
	/**
	 * Filled by parserConfig, which also stores it in preferences, and copied from the cache by
	 * refreshData.
	 */
	private String post_info;   //发帖说明
	
	//发帖说明
	public String getPost_infoUrl(){
			return getCommenCommunityUrl() + "post.html";
	}
	
	//发帖
	public String getSendPost(){
		return getCommenCommunityUrl() + "sendpost.html";
	}
	
	//频道帖子列表
	public String getPostList(){
		return getCommenCommunityUrl() + "posts_in_channel.html";
	}
	
	/**
	 * Preferences are the source of truth: the value is reread on each call, defaults to 0, and
	 * overwrites any value copied from the cache.
	 */
	public int getPlayMode(){
		playMode  = PrefUtils.getPrefInt(SolteTroApplication.mContext, Play_Mode_Key, 0);
		return playMode;
	}
	
	public void setPlayMode(int mode){
		// Writes preferences only when the mode differs from the field, so repeated calls with the
		// same mode write nothing.
		if (playMode != mode) {
			playMode = mode;
			PrefUtils.setPrefInt(SolteTroApplication.mContext, Play_Mode_Key, playMode);
		}
	}
	
	public String getRegisterAddress() {
		return RegisterAddress;
	}

	public String getInterface() {
		return Interface;
	}

		public String getActionPagePath() {
			return ActionPagePath;
		}
		public String getFaq_pages() {
			// refreshData (which fills faq_pages) is not run; the config page has the address too
			if (TextUtils.isEmpty(faq_pages) && getConfPage != null && getConfPage.datas != null
					&& getConfPage.datas.size() > 0 && getConfPage.datas.get(0).faq_pages != null) {
				return getConfPage.datas.get(0).faq_pages;
			}
			// A non-empty field always takes precedence over the page value.
			return faq_pages;
		}
		public String getChatroomUserInfo() {
			return chatroom_user_info;
		}
		public String getSoltetroRoomId(){
			return soltetro_room_id;
		}
		
		/**
		 * Reads only the first element of the result array. An empty array leaves every field
		 * unchanged, while a missing one throws to the caller. Pipe-separated values are split on
		 * an escaped pipe, and a value with fewer than two parts leaves the matching pair as it
		 * was.
		 */
		private void parserConfig(JSONObject jsonObject) throws Exception {
			JSONArray array = jsonObject.getJSONArray("result");
			if (array != null && array.length() != 0) {
				
				// The recommend, category and play page addresses go to the shared ConfigUrlData
				// instance, not into fields of this object.
				ConfigUrlData cud = ConfigUrlData.getInstance();
				
				JSONObject jo = array.getJSONObject(0);
				DESutil.decrypt(JsonUtils.getString(jo,"unicom_user"), "DES_KEY_PLACEHOLDER");
				DESutil.decrypt(JsonUtils.getString(jo,"unicom_password"), "DES_KEY_PLACEHOLDER");
				JsonUtils.getString(jo,"unicom_proxy_host");
				Integer.parseInt(JsonUtils.getString(jo,"unicom_proxy_port_http"));
				Integer.parseInt(JsonUtils.getString(jo,"unicom_proxy_port_tcp"));
				
				UserID = JsonUtils.getString(jo,"userid");
				Pwd = JsonUtils.getString(jo,"passwd");

				havesond_box = JsonUtils.getString(jo,"sond_box");
				FullAreaPath = JsonUtils.getString(jo,"fullarea");
				
				cud.setM_recommend_page_list(JsonUtils.getString(jo,"recommend_page_list"));
				cud.setM_category_root(JsonUtils.getString(jo,"category_root"));
				cud.setM_play_pages(JsonUtils.getString(jo,"play_pages"));

				
				ActionPagePath = JsonUtils.getString(jo,"list_active");

				HotSearchPath = JsonUtils.getString(jo,"hotsearch");
				FullChannelPath = JsonUtils.getString(jo,"fullchannel");
				WelcomePath = JsonUtils.getString(jo,"welcome");
				chatroom_user_info = JsonUtils.getString(jo,"chatroom_user_info");
				soltetro_room_id = JsonUtils.getString(jo,"soltetro_room_id");
				DiscussAddress = JsonUtils.getString(jo,"discussurl");
				FullChannelCTPath = JsonUtils.getString(jo,"fullchannelCT");
				LocalArea = JsonUtils.getString(jo,"localarea");
				AudioPack = JsonUtils.getString(jo,"audiopack");
				
				faq_pages = JsonUtils.getString(jo,"faq_pages");
				
				post_info = JsonUtils.getString(jo, "post_info");
				my_community = JsonUtils.getString(jo, "my_community");
				create_community = JsonUtils.getString(jo, "create_community");
				community = JsonUtils.getString(jo, "community");
				LogUtils.x("getconfig post_info "+post_info+" my_community "+my_community+" community "+community);
				// Only non-empty community values overwrite preferences, so a blank value in the
				// response keeps the last stored address.
				if (!TextUtils.isEmpty(post_info)) {
					PrefUtils.setPrefString(SolteTroApplication.mContext,"post_info",post_info);
				}
				if (!TextUtils.isEmpty(my_community)) {
					PrefUtils.setPrefString(SolteTroApplication.mContext,"my_community",my_community);
				}
				if (!TextUtils.isEmpty(create_community)) {
					PrefUtils.setPrefString(SolteTroApplication.mContext,"create_community",create_community);
				}
				if (!TextUtils.isEmpty(community)) {
					PrefUtils.setPrefString(SolteTroApplication.mContext,"community",community);
				}
				String str = JsonUtils.getString(jo,"sinakey");
				// For example, "abc|xyz" gives key abc and secret xyz; any parts after the second
				// are ignored.
				String[] pValues = str.split("\\|");
				if (pValues.length >= 2){
					Values.SINA_CONSUMER_KEY = pValues[0];
					Values.SINA_CONSUMER_SECRET = pValues[1];
				}
				// Unlike the other reads, this calls getString on the JSON object directly. It
				// throws when the key is absent, which skips the rest of the parse, including
				// WriteDefaultRadioFile.
				Values.URL_ACTIVITY_CALLBACK = jo.getString("sinaredirect");
				
				str = JsonUtils.getString(jo,"tencentkey");
				pValues = str.split("\\|");
				if (pValues.length >= 2){
					Values.TENCENT_CONSUMER_KEY = pValues[0];
					Values.TENCENT_CONSUMER_SECRET = pValues[1];
				}
				
				str = JsonUtils.getString(jo,"regurl");
				pValues = str.split("\\|");
				if (pValues.length >= 2){
					RegisterAddress = pValues[0];
					Interface = pValues[1];
				}
				TimingAudioPack = JsonUtils.getString(jo,"fulltimingaudio");
				DefaultChannel = JsonUtils.getString(jo,"defaultradio");
				ApkFilePath = JsonUtils.getString(jo,"fullapk");
				ForceUpdate = JsonUtils.getString(jo,"force");
				updateContext = JsonUtils.getString(jo,"updatestr");

				// Runs last, after DefaultChannel is set, so the file receives the value just
				// parsed.
				WriteDefaultRadioFile();
			}
			
		}
		
		/**
		 * Compares the version and channel in the key record with the running app. A record
		 * "u|p|12|3|c" on version 12, channel 3 returns 0 at once. On version 13 it calls the
		 * server and, on success, rewrites the record as "u|p|13|3|c", keeping the first two
		 * fields and the last one.
		 */
		private int UpDateV() {
			if (TextUtils.isEmpty(m_KeyInfoString)) {
				return -1;
			}
			String[] pValues = m_KeyInfoString.split("\\|");
			// Fewer than five fields is treated as an unreadable record.
			if (pValues.length < 5)
				return -1;
			String useid = pValues[0];
			String pwd = pValues[1];

			String version = pValues[2];
			String channelId = pValues[3];
			String centerNum = pValues[4];
			if (SolteTroApplication.getVersionID() == CommUtils.convert2int(version)
					&& SolteTroApplication.getChannelID() == CommUtils.convert2int(channelId))
				return 0;
		
			// A failed server call also returns 0; the key file then keeps the old version, so the
			// comparison runs again on the next refresh.
			if (UpdateVer() <= 0)
				return 0;

			// update version
			String keyInfo = useid + "|" + pwd + "|" + SolteTroApplication.getVersionID() + "|"
					+ SolteTroApplication.getChannelID()+ "|" + centerNum;
			try
			{
				int ret = WriteKey(keyInfo);
				if (ret < 0)
					return ret;
			}
			catch (IOException e)
			{
				LogUtils.PST(e);
				return -1;
			}
			return 0;
		}

		/**
		 * Only HOTSEARCH_LIST maps to a file, named with the system ID; any other type passes an
		 * empty path to the download.
		 */
		private int GetChannelList(String path, int type) throws IOException
		{
			String filePath = "";
			switch (type)
			{
			case HOTSEARCH_LIST:
				filePath = SolteTroApplication.gFilePath + SolteTroApplication.getSysID()
						+ "_hotsearch.dat";
				break;
			}
			NetUtils.getHttpDataUseCache(path, filePath);
			return 1;
			
		}

		/**
		 * Resolves the server host, then sends the encrypted common parameters to the updateV
		 * service; returns 1 only when UpLoadData succeeds, and -1 on a lookup failure or any
		 * exception.
		 */
		private int UpdateVer()
		{
			try
			{
				String ServerIP = null;
				try
				{
					InetAddress serverAddr = InetAddress.getByName(NetUtils.GetServerIPSync());
					ServerIP = serverAddr.getHostAddress();
				}
				catch (UnknownHostException e)
				{
					LogUtils.PST(e);
					return -1;
				}

				String para = CommUtils.GetCommonParameter();
				String para2 = CommUtils.GetEncryptPara(para);
	
				int ret = UpLoadData(ServerIP,"channelServ/updateV", para2);
				if (ret < 0)
					return -1;
				
				return 1;
			}
			catch (Exception k)
			{
			}

			return -1;
		}

		/**
		 * Success means a response that parses as JSON and either has no errcode or has "100000".
		 * A null response fails when the string is built, and the catch turns that into -1.
		 */
		private int UpLoadData(String ServerIP, String ServiceName, String InputParam)
		{
			try
			{
				byte[] data = CommUtils.GetHttpURLData(ServerIP, "api/ServiceCenter.do", "action="
						+ ServiceName + "&" + InputParam + "&format=json");

				String Result = new String(data, "utf-8");
				JSONObject jsonObject = new JSONObject(Result);
				boolean boolResult = false;
				boolResult = jsonObject.has("errcode");
				if (boolResult)
				{
					if (jsonObject.getString("errcode").equals("100000") == false)
					{
						return -1;
					}
				}
			}
			catch (Exception ex)
			{
				LogUtils.PST(ex);
				return -1;
			}

			return 1;
		}

		/**
		 * The file is opened for overwrite before the checks, so when the text contains "IDerror"
		 * or "passwordError" the key file is left empty and -1 is returned.
		 */
		private int WriteKey(String InParam) throws IOException

		{
			FileOutputStream fos = null;
			try
			{
					// 输出到文件
					String filePath = SolteTroApplication.gFilePath + SolteTroApplication.getSysID()
							+ "_idpwd.key";
					File myFilePath = new File(filePath);
					if (myFilePath.exists() == false)
						myFilePath.createNewFile();

					fos = new FileOutputStream(myFilePath, false);

					int ret = InParam.indexOf("IDerror");
					LogUtils.DebugLog("write key");
					if (ret >= 0)
					{
						fos.close();
						return -1;
					}

					ret = InParam.indexOf("passwordError");
					if (ret >= 0)
					{
						fos.close();
						return -1;
					}

					// Encodes with the platform default charset.
					fos.write(InParam.getBytes());
					fos.close();
			}
			catch (UnknownHostException e)
			{
				LogUtils.PST(e);
				return -1;
			}
			catch (IOException e)
			{
				LogUtils.PST(e);
				return -1;
			}
			return 1;
		}
		
		
		private void DeleteTimingAudioPack()
		{
			String filePath = SolteTroApplication.gFilePath + "timingAudio.mp3";
			File f = new File(filePath);
			if (f.exists())
				f.delete();
		}
		
		/**
		 * Deletes every entry directly inside the audio pack folder and skips a null listing; a
		 * subfolder that still holds files is not removed.
		 */
		private void DeleteAudioPack()
		{
			String filePath = SolteTroApplication.gFileFolderAudioPack + "/";
			File f = new File(filePath);
			if (f.exists())
			{
				File[] files = f.listFiles();
				if (files != null)
				{
					int count = files.length;
					for (int i = 0; i < count; i++)
						files[i].delete();
				}
			}
		}
		
		/**
		 * Always returns 1; a write failure is only logged, so callers see no difference.
		 */
		private int WriteDefaultRadioFile()
		{
			try
			{
				// 输出到文件
				String filePath = SolteTroApplication.gFilePath + SolteTroApplication.getSysID()
						+ "_radiolist.dat";
				File myFilePath = new File(filePath);
				if (myFilePath.exists() == false)
				{
					myFilePath.createNewFile();
					LogUtils.DebugLog("Create file for default radio " + filePath);
				}

				FileOutputStream fos = new FileOutputStream(myFilePath, false);

				fos.write(DefaultChannel.getBytes());
				fos.close();
			}
			catch (IOException e)
			{
				LogUtils.PST(e);
			}
			return 1;
		}
		
		/**
		 * Starts a new InitDataThread on each call and keeps only the newest in loadThread, which
		 * is the one CancelThread interrupts.
		 */
		public void CheckNewVersion() {
			loadThread = new InitDataThread();
			loadThread.setName("init data");
			loadThread.start();
		}
		/**
		 * Refreshes the page and the key record, then posts HOTSEARCH_LIST to UpdateHandler; an
		 * exception in either step skips the message.
		 */
		public class InitDataThread extends Thread {
			public void run() {
				CommUtils.setThreadPriorityNormal();
				try {

					refreshSync();
					
					UpDateV();
					CommUtils.SendMessage(UpdateHandler, HOTSEARCH_LIST, 0);//数据加载完成后通信
				} catch (Exception k) {
				}

			}
		}
		/**
		 * Same lazy page setup as refreshPageData, but it calls refreshSync; every caller shown
		 * here runs it on a worker thread.
		 */
		private void refreshSync(){
			if(getConfPage == null){
				getConfPage = new GetConfPage(null);
				getConfPage.setShowWaitDialogState(false);
			}
			getConfPage.refreshSync("");
		}
		
		/**
		 * Requires CheckNewVersion to have run first, since loadThread is null until then.
		 */
		public void CancelThread() {
			loadThread.interrupt();
		}

	}
