/*
 * Holds the app-wide singletons, caches and helpers that the rest of the app reads through static
 * members, and builds them when the process starts. onCreate sets the shared context first, then
 * prepares storage, channel and version data and the image loader, and finally starts the chat SDK
 * only when the process name can be found. Most getters read and cache device, package or
 * configuration values on first use, falling back to defaults while the shared context is null.
 * Image display goes through one loader with lazily built option sets, and a small bounded list
 * keeps hidden web views alive until they are released.
 */
package cn.privilin.cloudfm.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import cn.soltetro.protocol.AdData;
import cn.soltetro.protocol.AdListData;
import cn.soltetro.protocol.AdListProtocol;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.ChannelManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlaybackEngine;
import cn.soltetro.utils.VoiceCallReceiver;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.ExceptionHandler;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.Welcome;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SolteTroApplication extends Application {
	public static final int RIGHT = 2;
	public static final int MIDDLE = 1;
	public static final int LEFT = 0;
	public static final int SearchDisplayCount = 1;
	public static PlayManager gPlayManager = null;
	public static ChannelManager gChannelManager = null;
	public static DownloadManager gDownloadManager = null;
	public static int isFromWelcome = -1;
	public static boolean isIntercept = false;
	/**
	 * Built when the class loads, so it exists before onCreate runs and before any other shared
	 * object here is set.
	 */
	public static PlaybackEngine mPlaybackEngine = new PlaybackEngine();
	public static final String ADKEY_YiChuanMei = "YOUR_YICHUANMEI_KEY";
	public static final String ADKEY_MobiSage = "YOUR_MOBISAGE_KEY";
	public static final String ADKEY_DOMOB_TEST = "YOUR_DOMOB_TEST_KEY";
	public static final String ADKEY_DOMOB = "YOUR_DOMOB_KEY";
	public static final String ADKEY_YiDong = "YOUR_YIDONG_KEY";
	public static final String AppBaseFolder = "cn.privilin.cloudfm";
	public static final String ProtocolCachePath = "protocol";
	public static final String kAndroidMarketPackageName = "com.android.vending";
	public static final String gLastClearCacheTime = "LastClearCacheTime.dat";
	public static final String gFavorateFile = "fvrt.dat";
	public static final String gFavorateFileOL = "fvrtol.dat";
	public static final String gFavorateFile_Program = "fvrt_program.dat";
	public static final String gFavorateFileOL_Program = "fvrtol_program.dat";
	public static final String gFavorateFile_Album = "fvrt_album.dat";
	public static final String gFavorateFileOL_Album = "fvrtol_album.dat";
	public static final String gDefineRadioFile = "defineradio.dat";
	public static final String gUserRadioFile = "radiolocal.dat";
	public static final String gGifWelcomeFile = "welcome.gif";
	public static final String gPlayGifFile = "gPlayGifFile.gif";
	public static final String gWelcomeFile = "welcome.dat";
	public static final String gWelcomeAdFile = "welcomead.dat";
	public static final String gApplicationName = "NetRadio.apk";
	public static final String UpdateFile = "Update";

	public static final String GET_ACTION_PAGE = "internetradio.all.action_page";

	public static final String SearchMaxCount = "10";
	public static final String ENCODE_GBK = "gbk";
	public static final String ENCODE_UTF = "utf-8";
	public static final int WAITTIME = 800;

	public static final int VIOCEWAITTIME = 3000;
	public static String gFileFolder;
	public static String gFileFolderAudio;
	public static String gFileFolderAudioAD;
	public static String gFileFolderAudioPack;
	public static String gFileFolderDownImage;
	public static String gFileFolderHistoryPlay;
	public static String gFileFolderRecommend;
	public static String gFileFolderUpImage;
	public static String gFileProtocolCachePath;
	public static String gMyFilePath;
	public static int gWifi;
	/**
	 * Set to this Application in onCreate; nearly every static getter below checks it and returns
	 * its default ("", -1 or 0) while it is still null.
	 */
	public static Context mContext = null;
	public static Context smAppContext = null;
	public static AdListProtocol gAdListProtocol = null;
	/**
	 * Cache filled by getVersion; an empty string means "not read yet" or "read failed", and
	 * either case triggers another read on the next call.
	 */
	public static String gVersionInfo = "";
	public static String gVersionCode = "";
	private static String gVersionTime = "";
	public static String gUmeng_appkey = "";
	public static String gYJF_APP_KEY = "";
	/**
	 * Lazily filled from the "ScreenOrientation" configuration string by
	 * getScreenOrientation(Context); it stays empty when that value is missing, so the lookup
	 * repeats on each call.
	 */
	private static String ScreenOrientation = "";
	public static int sIntSysID = 0;
	public static int sIntVersionID = 1;
	
	public static int sIntChannelID = 2;
	public static int sSubIntVersionID = 3;
	public static int sVersionDate = 4;
	public static boolean isCheckStopTimer = false;
	public static String gFilePath = "";
	public static boolean Play_allAlbumOrNot = false;
	private static String gImei = "";
	private static String gImei2 = "";
	/**
	 * Shared by getImsi, getMNC, getMCC and getOperatorsType; whichever runs first fills it and
	 * the others reuse it.
	 */
	private static String gImsi = "";
	private static String gPhoneNumber = "";
	public static int needProxy = 0;
	public static String simType = "";
	public static int protocolHandlerCount = 0;
	public static int protocolActivityCount = 0;
	/** The app's open screens (BaseFragmentActivity adds and removes itself); exit closes them all. */
	public final ArrayList<Activity> openScreens = new ArrayList<Activity>();
	// 保存隐藏加载的webview，用于回收
	private static ArrayList<WebView> webViews = new ArrayList<WebView>();
	public static int BitmapInSampleSize = -1;
	public static boolean mRefreshRecommendList = false;
	public static boolean mRunning = false;
	public static boolean mRunningPushManager = false;
	public static boolean mRunningUmengManager = false;
	
	
	public final static String userNameKey = "userName";
	

	/**
	 * Chooses the pixel format for every option set built here. It uses 2-byte RGB_565 when the
	 * per-app heap class is under 128 MB, and otherwise 4-byte ARGB_8888. For example, on a 64 MB
	 * device a 1000x1000 image takes 2,000,000 bytes instead of 4,000,000. Before mContext is set
	 * it returns ARGB_8888. Because the option sets are cached in static fields, the choice made
	 * at their first build sticks for the life of the process.
	 */
	private static Bitmap.Config getBitmapConfig() {
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		if (mContext != null) {

			ActivityManager manager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			if (  manager.getMemoryClass() < 128 )
				config = Bitmap.Config.RGB_565;
		}

		return config;
	}

	/**
	 * Must run before any display method, because the loader singleton refuses to load images
	 * until it has a configuration. The default options set here apply wherever display is called
	 * without explicit options.
	 */
	public static void initImageLoader(Context context) {
		boolean isDebug = false;

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_album)
				.showImageForEmptyUri(R.drawable.default_album)
				.showImageOnFail(R.drawable.default_album).cacheInMemory(true)
				.bitmapConfig(getBitmapConfig())
				.cacheOnDisk(true).considerExifParams(true).build();

		ImageLoaderConfiguration config;
		// isDebug is a local constant false, so only the else branch runs. The two branches differ
		// only in writeDebugLogs.
		if (isDebug) {
		 config = new ImageLoaderConfiguration.Builder(context)
				 .threadPriority(Thread.NORM_PRIORITY - 2)
				 .denyCacheImageMultipleSizesInMemory()
				 .diskCacheFileNameGenerator(new Md5FileNameGenerator())
				 .tasksProcessingOrder(QueueProcessingType.FIFO)
				 .defaultDisplayImageOptions(defaultOptions)
				 .writeDebugLogs() // Remove for release app
				 .build();
		} else {
			config = new ImageLoaderConfiguration.Builder(context)
			        .threadPriority(Thread.NORM_PRIORITY - 2)
			        .denyCacheImageMultipleSizesInMemory()
			        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
			        .tasksProcessingOrder(QueueProcessingType.FIFO)
			        .defaultDisplayImageOptions(defaultOptions).build();
		}
		// The library's own logging is switched with the same flag, so both debug and normal logs
		// stay off.
		L.writeDebugLogs(isDebug);
		L.writeLogs(isDebug);
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		// UIL 1.9.5 has no SerAllowCallback, so the allow-callback registration is left out.
	}

	/**
	 * Finds the name of the running process whose pid matches. The label lookup runs only for the
	 * matching entry. If that lookup throws, the exception is swallowed and the loop goes on, so
	 * the result can be null even though the pid was present. It returns null when no process
	 * matches.
	 */
	private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
                try {
                        if (info.pid == pID) {
                                pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                                processName = info.processName;
                                return processName;
                        }
                } catch (Exception e) {
                }
        }
        return processName;

}
    /**
     * The order matters. mContext is assigned before initImageLoader so that getBitmapConfig can
     * read the heap class, and before storage and channel setup so that static helpers called
     * there see a context. The early return after getAppName skips the chat SDK, its options, the
     * connection listener and the voice-call receiver together.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //科大讯飞初始化
        SpeechUtility.createUtility(this, "appid=" + "YOUR_IFLYTEK_APPID");
		ExceptionHandler ExcHandler =  ExceptionHandler.getInstance();
		ExcHandler.init(getApplicationContext());
		// smAppContext and mContext both point at this Application, so getContext returns its
		// application context from here on.
		mContext = this;
		smAppContext = this;
		// Storage folders and channel ids are needed by the launch screen's first request.
		CommUtils.InitSD();
		// Reads the build date, the two key strings, the version name and the orientation setting
		// into their static caches while a context is at hand.
		setIntChannelIDCode(this);
        initImageLoader(getApplicationContext());
		//环信信息推送SDK初始化
		int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 查不到进程名时不初始化SDK
        if (processAppName == null || processAppName.equals("")) {
            return;
        }
        // 初始化
        EMChat.getInstance().init(mContext);

        // 打开SDK调试模式
        EMChat.getInstance().setDebugMode(true);
        Log.d("EMChat Demo", "initialize EMChat SDK");
		// These options are set only after EMChat.init has run, since the chat manager they come
		// from belongs to the initialized SDK.
		EMChatOptions options = EMChatManager.getInstance()
				.getChatOptions();

		// 是否同意接受邀请
		options.setAcceptInvitationAlways(false);
		options.setUseRoster(true); // 设置是否使用服务器上的联系人
		options.setNotifyBySoundAndVibrate(false);
		options.setNoticeBySound(false);
		options.setNoticedByVibrate(false);
		options.setUseSpeaker(false);

		// 设置监听事件
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());

		// The filter action comes from the chat manager, so this registration has to follow the
		// SDK init above.
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance()
				.getIncomingVoiceCallBroadcastAction());
		// From API 33 a receiver for app broadcasts must say whether it is exported (34 enforces it).
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(new VoiceCallReceiver(), callFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new VoiceCallReceiver(), callFilter);
		}

		// Background notification is turned off on top of the sound and vibration switches set
		// above.
		EMChatManager.getInstance()
				.getChatOptions().setShowNotificationInBackgroud(false);
    }
	 /**
	  * A non-static inner class so that it can call the Application's startActivity directly when
	  * a disconnect needs the main screen reopened.
	  */
	 class MyConnectionListener implements EMConnectionListener {
		/**
		 * 连接到服务器
		 */
		@Override
		public void onConnected() {

		}

		/**
		 * 断开连接
		 */
		@Override
		public void onDisconnected(int error) {
			// It reacts only to this exact error code, and only when the channel data's system id
			// equals this one value. Any other disconnect is ignored.
			if (error == -1014 && SolteTroApplication.getSysID() == 8997) {
				// 连接冲突时重新打开主界面
				Intent intent = new Intent(SolteTroApplication.mContext,
						SolteTroMainActivity.class);
				// NEW_TASK is required because the start comes from the Application context rather
				// than from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The "conflict" extra tells the main screen why it was opened. The event is also
				// written to the exception log file.
				intent.putExtra("conflict", true);
				startActivity(intent);
				ExceptionHandler.saveExceptionToFile("优听启动","app auto start");
			}
		}
	}
    @Override
    public void onTerminate() {
    	super.onTerminate();
    }
    
    /**
     * Returns the application context rather than the stored reference, and returns null before
     * onCreate has run.
     */
    public static Context getContext() {
    	if ( mContext != null ) {
    		return mContext.getApplicationContext();
    	}
    	return null;
    }
    /**
     * Only the first entry of the loaded ad list is used; it returns null until a protocol with at
     * least one entry has been stored in gAdListProtocol.
     */
    static AdListData getAdListData () {
		if( gAdListProtocol != null && gAdListProtocol.mData.size() > 0 ) {
			return gAdListProtocol.mData.get(0);
		}
		return null;
	}
	/**
	 * 按id获取广告数据
	 **/
	public static AdData getAdData(String type) {
		// Returns null both when no ad list is loaded and when that list has no entry for the
		// given type.
		AdListData t = getAdListData();
		AdData d = null;
		if ( t != null ) {
			d = t.getAdData(type);
		}
		return d;
	}
	
	/**
	 * 广告item点击
	 **/
	public static void clickAdData(AdData adData) {
		// Does nothing if no ad list is loaded.
		AdListData t = getAdListData();
		if ( t != null ) {
			t.clickAdData(adData);
		}
	}

	/**
	 * 广告item关闭
	 **/
	public static void closeAdData() {
		// Also a silent no-op when the ad list is absent.
		AdListData t = getAdListData();
		if ( t != null ) {
			t.closeAdData();
		}
	}
	
	/**
	 * 读取横竖屏版本配置
	 */
	public static String getScreenOrientation(Context context) {
		
		// Re-reads the configuration whenever the cached value is empty, and maps a null result to
		// "" so that callers always get a non-null string.
		if ( TextUtils.isEmpty(ScreenOrientation) ) {
			ScreenOrientation = CommUtils.getString(context, "ScreenOrientation");
			if ( ScreenOrientation == null )
				ScreenOrientation = "";
		}
		return ScreenOrientation;
	}
	
	/**
	 *  判断是否竖屏
	 *  "landscape"表示横屏
	 */
	public static boolean getScreenOrientation() {
		// Any value other than exactly "landscape", including an empty or missing setting, counts
		// as portrait and returns true. It relies on mContext for the lookup.
		String orientation = getScreenOrientation(mContext);
		return !orientation.equals("landscape");
	}

	
	/**
	 * Each value is fetched only when its cache is empty, so calling this again does not overwrite
	 * values that were already read.
	 */
	public static void setIntChannelIDCode(Context context) {

		if ( TextUtils.isEmpty(gVersionTime) )
		{
			gVersionTime = CommUtils.getString(context, "BUILD_DATE");
		}
		
		if ( TextUtils.isEmpty(gUmeng_appkey) ) {
			gUmeng_appkey = CommUtils.getString(context, "UMENG_APPKEY");
			
		}
		if ( TextUtils.isEmpty(gYJF_APP_KEY) ) {
			gYJF_APP_KEY = CommUtils.getString(context, "YJF_APP_KEY");
			
		}
		
		// getVersion returns its cached value when one exists, so this assignment only reads the
		// package once.
		gVersionInfo = getVersion(context);
		getScreenOrientation(context); // 确保调用一次
	}
	
	/**
	 * Falls back to reading the build date lazily if onCreate's setIntChannelIDCode did not fill
	 * it.
	 */
	public static String getVersionTime() {
		if ( "".equals(gVersionTime) && mContext != null ) {
			gVersionTime = CommUtils.getString(mContext, "BUILD_DATE");
		}
		return gVersionTime;
	}
	
	/**
	 * The four id getters read the current channel data from the ChannelManager singleton on every
	 * call, without caching, and convert the string field to an int with CommUtils.convert2int.
	 */
	public static int getSysID() {
		ChannelManager cm = ChannelManager.getInstance(mContext);
		return CommUtils.convert2int(cm.getData().getSysId());
	}
	
	public static int getVersionID() {
		ChannelManager cm = ChannelManager.getInstance(mContext);
		return CommUtils.convert2int(cm.getData().getPubId());
	}
	
	public static int getChannelID() {
		ChannelManager cm = ChannelManager.getInstance(mContext);
		return CommUtils.convert2int(cm.getData().getChannelId());
	}
	
	public static int getSubVersionID() {
		ChannelManager cm = ChannelManager.getInstance(mContext);
		return CommUtils.convert2int(cm.getData().getChannelSubId());
	}
	
	/**
	 * Only the empty-string check guards the reload here, while getVersion itself uses
	 * TextUtils.isEmpty.
	 */
	public static String getVersionInfo() {
		if ( gVersionInfo.equals("") && mContext != null ) {
			gVersionInfo =  getVersion(mContext);
		}
		return gVersionInfo;
	}
	
	/**
	 * Reads versionName from the package manager once and caches it. On failure it logs the error
	 * and stores "", so the next call tries again.
	 */
	public static String getVersion(Context context) {
		if ( TextUtils.isEmpty(gVersionInfo) ) {
			try {
			    PackageManager manager = context.getPackageManager(); 
			    PackageInfo info = manager.getPackageInfo(
			    	context.getPackageName(), 0);
			    gVersionInfo = info.versionName;
			} catch (Exception e) {
				LogUtils.PST ( e );
				gVersionInfo = "";
			}
		}
		return gVersionInfo;
	}

	public static String getVersionCode() {
		if ( gVersionCode.equals("") && mContext != null) {
			gVersionCode = getVersionCode(mContext);
		}
		return gVersionCode;
	}

	/**
	 * Stores the integer versionCode as a string; for example, a versionCode of 42 is cached as
	 * "42".
	 */
	public static String getVersionCode(Context context) {
		if (TextUtils.isEmpty(gVersionCode)) {
			try {
			    PackageManager manager = context.getPackageManager(); 
			    PackageInfo info = manager.getPackageInfo(
			    	context.getPackageName(), 0);
			    gVersionCode = info.versionCode + "";
			} catch (Exception e) {
				LogUtils.PST ( e );
				gVersionCode = "";
			}
		}
		return gVersionCode;
	}
	
	/**
	 * Builds the path by plain concatenation with no separator added, so gFilePath has to end with
	 * a separator for the result to be a file inside that folder. Welcome.FIRST_RUN() supplies the
	 * middle part of the name.
	 */
	public static String getWelcomePath() {
		return gFilePath + Welcome.FIRST_RUN() + SolteTroApplication.gWelcomeFile;
	}
	
	
	public static String getWelcomeGifPath() {
		return gFilePath + SolteTroApplication.gGifWelcomeFile;
	}
	public static String getplayGIFPath(){
		return gFilePath + SolteTroApplication.gPlayGifFile;
	}
	public static String getWelcomeAdPicPath() {
		return gFilePath + SolteTroApplication.gWelcomeAdFile;
	}
	
	/**
	 * Both branches assign AppBaseFolder, so the result is the same whatever the orientation,
	 * though the orientation lookup still runs.
	 */
	public static String getAppBaseFolder() {
		String strBase = "";

		if ( getScreenOrientation() )
			strBase = AppBaseFolder;
		else 
			strBase = AppBaseFolder;
		
		return strBase;
	}

	/**
	 * Prefers the Android ID setting and falls back to the telephony device id from getImei2 when
	 * that is empty. The result is cached once it is non-empty.
	 */
	public static String getImei() {
		if ( TextUtils.isEmpty(gImei) && mContext != null) {
			gImei = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);  // 获取android系统id
			if ( TextUtils.isEmpty(gImei)) { // 去获取imei作为id
				gImei = getImei2();
			}
		}
		return gImei;
	}
	/**
	 * A SecurityException, for example when the phone-state permission is missing, leaves the
	 * cache empty, so the lookup repeats on later calls.
	 */
	public static String getImei2() {
		if ( TextUtils.isEmpty(gImei2) && mContext != null) {
			try {
				gImei2 = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (SecurityException e) {
				gImei2 = "";
			}
		}
		return gImei2;
	}

	/**
	 * Same caching and permission fallback as getImei2, but for the subscriber id, which also
	 * feeds the carrier helpers below.
	 */
	public static String getImsi() {
		if ( TextUtils.isEmpty(gImsi) && mContext != null) {
			try {
				gImsi = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			} catch (SecurityException e) {
				gImsi = "";
			}
		}
		return gImsi;
	}
	
	public static String getPhoneNumber() {
		if ( TextUtils.isEmpty(gPhoneNumber) && mContext != null) {
			gPhoneNumber = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		}
		return gPhoneNumber;
	}

	/**
	 * Synchronized on the class together with releaseWebView, so adding, trimming and releasing
	 * never interleave. Each call creates a new web view, keeps it and starts loading the URL with
	 * the common parameters added. Once there are more than three, the oldest is destroyed. For
	 * example, the fourth call grows the list to 4, destroys index 0 and leaves 3.
	 */
	public synchronized static void startHideWebView(String url,Context context) {
		if (webViews == null) {
			webViews = new ArrayList<WebView>();
		}
		LogUtils.DebugLog("startHideWebView in " + webViews.size());
		WebView webView = CommUtils.getWebView(context);
		webViews.add(webView);
		webView.loadUrl(CommUtils.addCommonParameter2Url(url));
		if (webViews.size() > 3) {
			// 最多只保留3个对象，多余的回收
			webViews.get(0).destroy();
			webViews.remove(0);
		}
		LogUtils.DebugLog("startHideWebView out " + webViews.size());
	}
	
	/**
	 * Destroys every kept web view, skipping null entries, then empties the list so that later
	 * startHideWebView calls start from zero.
	 */
	public synchronized static void releaseWebView() {
		if (webViews != null) {
			for (int i = 0; i < webViews.size(); i++) {
				WebView v = webViews.get(i);
				if (v != null) {
					v.destroy();
				}
			}
			webViews.clear();
		}
	}
	/**
	 * A feature switch keyed on one sub-version id; every other id supports the feature.
	 */
	public static boolean supportWifiPower() {
		if (getSubVersionID() == 5110) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same kind of switch, keyed on the version id rather than the sub-version id.
	 */
	public static boolean supportUpdataVersion() {
		if (getVersionID() == 5109) {
			return false;
		}
		return true;
	}
	
	/**
	 * Turns the recommend feature off for a fixed set of four sub-version ids and leaves it on
	 * otherwise.
	 */
	public static boolean supportRecommend() {
		boolean ret = true;
		
		int subId = getSubVersionID();
		if ( subId == 5103 || subId == 5106 || subId == 5109
				|| subId == 5105 ) {
			ret = false;
		}
		
		
		return ret;
	}

	/**
	 * Passes the URI through AppServerUtils.getTempIp and displays it with the default options set
	 * in initImageLoader.
	 */
	public static void display(ImageView imageView, String uri) {
		ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(uri), imageView);
	}

	public static void display(ImageView imageView, String uri, int imageWidth, int imageHeight) {
		ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(uri), imageView, getPlayImageOption());
	}


	/**
	 * Type 2 loads the image with the rounded DJ options; any other type uses the loader defaults.
	 * A null ImageView is skipped in both branches.
	 */
	public static void display(ImageView imageView, String uri, final int type, final Handler handler ) {
		final String tempIp = AppServerUtils.getTempIp(uri);

		if ( type == 2 ) { // 圆角
			if (imageView != null) {

				ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(tempIp), imageView, getDjOption());
			}
		} else {
			if (imageView != null) {
				// 异步加载图片
				ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(tempIp), imageView);
			}
		}
	}


	public static void display(final ImageView imageView, String uri, final Bitmap loadingBitmap ) {
		final String tempIp = AppServerUtils.getTempIp(uri);

		ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(tempIp), imageView );
	}

	public static void displayNODefualtImage(ImageView imageView, String uri, final int type, final Handler handler, int resId ) {
		final String tempIp = AppServerUtils.getTempIp(uri);

		ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(tempIp), imageView);
	}
	
	public static void display(ImageSwitcher imageView, String uri,
			int imageWidth, int imageHeight, Boolean isCache) {
	}
	
	public static void display(ImageSwitcher playView, String url) {
	}
	
	public static void downImage(ArrayList<String> urlList, String dir, int maxSize,Handler mHandler) {
	}
	
	/**
	 * param 为 true 时暂停加载图片，为 false 时恢复加载
	 * @param param
	 */
	public static void pauseWork(boolean param) {
		// Pausing stops the loader from starting new tasks until resume is called; tasks already
		// running are not cancelled by this call.
		Log.d("ImageLoader", "pauseWork" + param);
		if ( param ) {
			ImageLoader.getInstance().pause();
		} else {

			ImageLoader.getInstance().resume();
		}
	}


	/**
	 * Each option set below is built on the first call to its getter and then reused. Since the
	 * fields are public, code elsewhere can replace them. Unless noted otherwise, each one caches
	 * in memory and on disk, honours EXIF orientation and shows the same placeholder while
	 * loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions categoryOption = null;
	public static DisplayImageOptions getCategoryOption() {
		if ( null == categoryOption )
			categoryOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_category).showImageForEmptyUri(R.drawable.default_category).showImageOnFail(R.drawable.default_category)
                    .bitmapConfig(getBitmapConfig())
                    .cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		return categoryOption;
	}
	
	/**
	 * albumOption和RadioOption是一样的
	 */
	public static DisplayImageOptions getAlbumOption() {
		// Album and radio images share one cached option set, so a change to getRadioOption
		// affects both.
		return getRadioOption();
	}

	/**
	 * 用户收藏页图片使用
	 */
	public static DisplayImageOptions collectOption = null;
	public static DisplayImageOptions getCollectOption() {
		if ( null == collectOption )
			collectOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_collect).showImageForEmptyUri(R.drawable.default_collect).showImageOnFail(R.drawable.default_collect)
                    .bitmapConfig(getBitmapConfig())
                    .cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		return collectOption;
	}
	/**
	 * 用于各种专辑的显示
	 */

	public static DisplayImageOptions radioOption = null;
	public static DisplayImageOptions getRadioOption() {
		if ( null == radioOption )
			radioOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_album).showImageForEmptyUri(R.drawable.default_album).showImageOnFail(R.drawable.default_album)
                    .bitmapConfig(getBitmapConfig())
                    .cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();

		return radioOption;
	}

	public static DisplayImageOptions albumRroundOption = null;
	/**
	 * Delegates to getPlayStateOption, so the round-album and play-state images share one cached
	 * option set.
	 */
	public static DisplayImageOptions getAlbumRoundOption(Context mContext) {
		return getPlayStateOption(mContext);
	}
	
	/**
	 * dj图片的设置
	 */
	public static DisplayImageOptions djOption = null;
	
	/**
	 * Used by display when type is 2. A corner radius of 1000 px is at least half the side of any
	 * image under 2000 px, so such images come out as a circle or an oval.
	 */
	public static DisplayImageOptions getDjOption() {
		if ( null == djOption )
			djOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_dj).showImageForEmptyUri(R.drawable.default_dj).showImageOnFail(R.drawable.default_dj)
					.cacheInMemory(true).bitmapConfig(getBitmapConfig())
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(1000)) // 圆角
					.build();

		return djOption;
	}

	public static DisplayImageOptions albumHeadOption = null;
	public static DisplayImageOptions getAlbumHeadOption() {
		if ( null == albumHeadOption )
			albumHeadOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_header_image_album).showImageForEmptyUri(R.drawable.list_header_image_album).showImageOnFail(R.drawable.list_header_image_album)
                    .bitmapConfig(getBitmapConfig())
                    .cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		return albumHeadOption;
	}

	public static DisplayImageOptions djHeadOption = null;
	public static DisplayImageOptions getDjHeadOption() {
		if ( null == djHeadOption )
			djHeadOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.dj_head_image).showImageForEmptyUri(R.drawable.dj_head_image).showImageOnFail(R.drawable.dj_head_image)
                    .bitmapConfig(getBitmapConfig())
                    .cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		return djHeadOption;
	}

	public static DisplayImageOptions secHeadOption = null;
	public static DisplayImageOptions getSecHeadOption() {
		if ( null == secHeadOption )
			secHeadOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_slide).showImageForEmptyUri(R.drawable.default_slide).showImageOnFail(R.drawable.default_slide)
                    .cacheInMemory(true).bitmapConfig(getBitmapConfig())
                    .cacheOnDisk(true).considerExifParams(true).build();
		return secHeadOption;
	}

	public static DisplayImageOptions sldHeadOption = null;
	public static DisplayImageOptions getSlideHeadOption() {
		if ( null == sldHeadOption )
			sldHeadOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_slide2).showImageForEmptyUri(R.drawable.default_slide2).showImageOnFail(R.drawable.default_slide2)
                    .cacheInMemory(true).bitmapConfig(getBitmapConfig())
					.cacheOnDisk(true).considerExifParams(true).build();
		return sldHeadOption;
	}
		
	public static DisplayImageOptions specHeadOption = null;
	public static DisplayImageOptions getSpecHeadOption() {
		if ( null == specHeadOption )
			specHeadOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.special).showImageForEmptyUri(R.drawable.special).showImageOnFail(R.drawable.special)
                    .cacheInMemory(true).bitmapConfig(getBitmapConfig())
                    .cacheOnDisk(true).considerExifParams(true).build();
		return specHeadOption;
	}


	/**
	 * 播放界面图片加载
	 */
	public static DisplayImageOptions playImageOption = null;
	public static DisplayImageOptions getPlayImageOption() {
		if ( null == playImageOption )
			playImageOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.playpage01).showImageForEmptyUri(R.drawable.playpage01).showImageOnFail(R.drawable.playpage01)
                    .cacheInMemory(true).bitmapConfig(getBitmapConfig())
                    .cacheOnDisk(true).considerExifParams(true).build();
		return playImageOption;
	}
	
	/**
	 *  播放界面中间图片加载
	 */
	public static DisplayImageOptions playStateOption = null;
	public static DisplayImageOptions getPlayStateOption(Context mContext) {
		if ( null == playStateOption )
			playStateOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_album).showImageForEmptyUri(R.drawable.default_album).showImageOnFail(R.drawable.default_album)
                    .cacheInMemory(true).bitmapConfig(getBitmapConfig())
                    .cacheOnDisk(true).considerExifParams(true).build();
		return playStateOption;
	}

	/**
	 *  空图片填充
	 */
	public static DisplayImageOptions emptyImageOption = null;
	/**
	 * Unlike the others, this set has no memory or disk caching; it only supplies a blank
	 * placeholder.
	 */
	public static DisplayImageOptions getEmptyOption(Context mContext) {
		if ( null == emptyImageOption )
			emptyImageOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.comm_white).showImageForEmptyUri(R.drawable.comm_white).showImageOnFail(R.drawable.comm_white)
                    .bitmapConfig(getBitmapConfig())
                    .considerExifParams(true).build();
		return emptyImageOption;
	}

	/**
	 *  背景图
	 */
	public static DisplayImageOptions playBackOption = null;
	/**
	 * This set also skips memory and disk caching and uses the play page background as its
	 * placeholder.
	 */
	public static DisplayImageOptions getPlayBackOption(Context mContext) {
		if ( null == playBackOption )
			playBackOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.newplay_mainpage_background).showImageForEmptyUri(R.drawable.newplay_mainpage_background).showImageOnFail(R.drawable.newplay_mainpage_background)
                    .bitmapConfig(getBitmapConfig())
                    .considerExifParams(true).build();
		return playBackOption;
	}
	
	

	/**
	 * 获取服务运营商代码
	 * @return
	 */
	public static String getMNC()
	{
		// Reads the IMSI into the shared cache if needed. The MNC is taken as the two characters
		// at index 3 and 4, and only when the IMSI is longer than five characters. For example,
		// "123456789012345" gives "45". A null subscriber id makes length() throw, and the catch
		// turns that into "".
		String mnc = "";
		try {

			if ( TextUtils.isEmpty(gImsi) && mContext != null) {
				gImsi = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			}
			mnc = "";
			if ( gImsi.length() > 5 )
				mnc = gImsi.substring(3, 5);
		} catch (Exception e) {
			mnc = "";
		}
		return mnc;
	}
	
	/**
	 * The MCC is the first three characters under the same length check; for example,
	 * "123456789012345" gives "123". Failures, including a null IMSI, return "".
	 */
	public static String getMCC() {
		String mcc = "";
		try {

			if ( TextUtils.isEmpty(gImsi) && mContext != null) {
				gImsi = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			}
			mcc = "";
			if ( gImsi.length() > 5 )
				mcc = gImsi.substring(0, 3);
		} catch (Exception e) {
			mcc = "";
		}
		return mcc;
	}
	
	/**
	 * Maps four fixed IMSI prefixes to three carrier names, two of the prefixes sharing one name.
	 * Any other prefix, an empty IMSI or a failure leaves "unknow".
	 */
	public static String getOperatorsType()
	{
		String name = "unknow";
		
		try {
			if ( TextUtils.isEmpty(gImsi) && mContext != null) {
				gImsi = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			}
			
			if ( gImsi.length() > 0 ) {
		        if ( gImsi.startsWith("46000") || gImsi.startsWith("46002") ){  
		            name = "China Mobile";
		        }else if(gImsi.startsWith("46001")){ 
		        	name = "China Unicom";
		        }else if(gImsi.startsWith("46003")){  
		        	name= "China Telecom";
		        }
			}
		} catch (Exception e) {
			name = "unknow";
		}
		
		return name;
	}
	
	/**
	 * Returns TelephonyManager.getPhoneType as is. A missing context or an exception also yields
	 * 0, which callers cannot tell apart from PHONE_TYPE_NONE.
	 */
	public static int getNetType()
	{
		int net = 0;
		try {
			if ( mContext != null ) {
				TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				net = telephonyManager.getPhoneType();
			}
		} catch (Exception e) {
			net = 0;
		}
		
		return net;
	}
	
	/**
	 * A GSM location gives its LAC and any other result is cast to a CDMA location for its network
	 * id. A null location fails the instanceof test and then throws on getNetworkId, and any other
	 * location type throws on the cast. Both are caught and return -1.
	 */
	public static int getLAC()
	{
		int lac = -1;
		try {
			if ( mContext != null ) {
				TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				CellLocation cellLocation = telephonyManager.getCellLocation();
				if ( cellLocation instanceof GsmCellLocation) {
					lac = ((GsmCellLocation)cellLocation).getLac();
				} else {
					lac = ((CdmaCellLocation)cellLocation).getNetworkId();
				}
			}
		} catch (Exception e) {
			lac = -1;
		}
		
		return lac;
	}

	/**
	 * Mirrors getLAC. GSM gives the cell id and CDMA the base station id, with -1 for a null
	 * location, an unexpected type or any other failure.
	 */
	public static int getCID()
	{
		int cellId = -1;
		try {
			if ( mContext != null ) {
				TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				CellLocation cellLocation = telephonyManager.getCellLocation();
				if ( cellLocation instanceof GsmCellLocation) {
					cellId = ((GsmCellLocation)cellLocation).getCid();
				} else {
					cellId = ((CdmaCellLocation)cellLocation).getBaseStationId();	
				}
			}
		} catch (Exception e) {
			cellId = -1;
		}		
		return cellId;
	}
	
	/**
	 * Joins the LACs of the neighbouring cells with a trailing "|" after each; for example, two
	 * cells with LAC 100 and 200 give "100|200|". A null list throws and returns "", and no
	 * neighbours also give "".
	 */
	public static String getNeighborLAC()
	{
		String lacString = "";
		try {
			if ( mContext != null ) {
				TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				List<NeighboringCellInfo> infos = telephonyManager.getNeighboringCellInfo();                  
				for(NeighboringCellInfo info : infos) {
					int lac = info.getLac();
					lacString += lac+"|";
				}	
			}
		} catch (Exception e) {
		}
		return lacString;
	}
	
	/**
	 * Builds the same "|"-terminated list as getNeighborLAC, but from each neighbour's cell id.
	 */
	public static String getNeighborCID()
	{
		String cid = "";
		try {
			if ( mContext != null ) {
				TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				List<NeighboringCellInfo> infos = telephonyManager.getNeighboringCellInfo();                  
				for(NeighboringCellInfo info : infos) {
					int lac = info.getCid();
					cid += lac+"|";
				}				
			}
		} catch (Exception e) {
		}
		return cid;
	}
	
	/**
	 * Builds the same "|"-terminated list from each neighbour's signal strength value.
	 */
	public static String getNeighboRSSI()
	{
		String rssi = "";
		try {
			if ( mContext != null ) {
				TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
				List<NeighboringCellInfo> infos = telephonyManager.getNeighboringCellInfo();                  
				for(NeighboringCellInfo info : infos) {
					int lac = info.getRssi();
					rssi += lac+"|";
				}
			}
		} catch (Exception e) {
		}
		return rssi;
	}
	
	/**
	 * Returns the SSID exactly as WifiInfo reports it, which for UTF-8 names includes surrounding
	 * double quotes. A failure leaves "".
	 */
	public static String getSSID()
	{
		String ssidString = "";
		try {				
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo(); 
				ssidString = info.getSSID();
			}
		} catch ( Exception e ) {		
		}		
		return ssidString;
	}
	
	public static String getBSSID()
	{
		String bssid = "";
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo(); 
				bssid = info.getBSSID();
			}
		} catch (Exception e) {			
		}
		return bssid;
	}

	/**
	 * Returns whatever WifiInfo.getMacAddress gives, or "" when there is no context or the call
	 * throws.
	 */
	public static String getMAC()
	{
		String bssid = "";
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo(); 
				bssid = info.getMacAddress();
			}
		} catch ( Exception e ) {		}
		
		return bssid;
	}

	/**
	 * -1 stands for "no context or failure", so any reading comes only from a successful WifiInfo
	 * call.
	 */
	public static int getWlanRssi()
	{
		int rssi = -1;
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo(); 
				rssi = info.getRssi();
			}
		} catch (Exception e) {
		}		
		return rssi;
	}
	
	/**
	 * Link speed is returned in the units WifiInfo uses, Mbps, with -1 meaning it could not be
	 * read.
	 */
	public static int getLinkSpeed()
	{
		int speed = -1;
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo(); 
				speed = info.getLinkSpeed();
			}
		} catch ( Exception e ) {
		}
		return speed;
	}
	
	public static String intToIp(int i) {         
		return (i >> 24 & 0xFF) + "." + ((i >> 16 ) & 0xFF) + "."  + ((i >> 8 ) & 0xFF) + "."  + (i & 0xFF); 

	}  

	public static String getWlanIP()
	{
		String ip = "";
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo(); 
				// The raw int from WifiInfo is formatted with intToIp, most significant byte
				// first, while the DHCP netmask and gateway below use long2ip, which prints the
				// least significant byte first.
				int ipAddress = info.getIpAddress(); 
				ip = intToIp(ipAddress);
			}
		} catch ( Exception e ) {
		}
		
		return ip;
	}
	
	public static String long2ip(long ip) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(String.valueOf((int) (ip & 0xff)));
	    sb.append('.');
	    sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
	    sb.append('.');
	    sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
	    sb.append('.');
	    sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
	    return sb.toString();
	}
	
	/**
	 * Formats the DHCP netmask with the low-byte-first long2ip, returning "" when there is no
	 * context or on failure.
	 */
	public static String getmaskIp() {
		String netmaskIpS = "";
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo di = wifiManager.getDhcpInfo();
				long netmaskIpL = di.netmask;
				netmaskIpS = long2ip(netmaskIpL);
			}
		} catch (Exception e) {						
		}	
		return netmaskIpS;
	}
	
	public static String getgateWay() {
		String getwayIpS = "";
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo di = wifiManager.getDhcpInfo();
				long getewayIpL = di.gateway;
				getwayIpS = long2ip(getewayIpL);
			}
			
		} catch (Exception e) {						
		}		
		
		return getwayIpS;
	}
	
	public static String getDNS() {
		String dns = "";
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo di = wifiManager.getDhcpInfo();
				int dns1 = di.dns1;
				int dns2 = di.dns2;
				dns = intToIp(dns1) + "|" + intToIp(dns2);
			}
		} catch (Exception e) {						
		}		
					
		return dns;
	}
	
	public static String getDHCPIP() {
		String dhcp = "";
		try {
			if ( mContext != null ) {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo di = wifiManager.getDhcpInfo();
				
				dhcp = intToIp(di.ipAddress);
			}
		} catch (Exception e) {						
		}	
		
		return dhcp;
	}
	
	/**
	 * Requires mContext to be non-null, because it dereferences mContext directly. It then swaps
	 * the stored reference for its application context.
	 */
	public static void release() {
		mContext = mContext.getApplicationContext();
		
	}

	/**
	 * 普通缓存集合：注册  短信验证码
	 */
	private static HashMap<String, String> smCache_register;
	/**
	 * 保存验证码
	 * @param callNum
	 * @param code
	 */
	public static void saveCache_register(String callNum, String code) {
		if (smCache_register == null) {
			smCache_register = new HashMap<String, String>();
		}
		smCache_register.put(callNum, code);
	}

	/**
	 * 对比缓存与注册手机验证码是否一致
	 * @param callNum
	 * @param code
	 * @return
	 */
	public static boolean verification_register(String callNum, String code) {
		// Returns false before any registration code has been saved. Otherwise it compares the
		// given code with the one last saved for that number.
		if (smCache_register == null) {
			return false;
		}else {
			return TextUtils.equals(code, smCache_register.get(callNum));
		}
	}


	/**
	 * 普通缓存集合：重置密码  短信验证码
	 */
	private static HashMap<String, String> smCache_reset;
	/**
	 * 保存重置密码验证码
	 * @param callNum
	 * @param code
	 */
	public static void saveCache_reset(String callNum, String code) {
		if (smCache_reset == null) {
			smCache_reset = new HashMap<String, String>();
		}
		smCache_reset.put(callNum, code);
	}

	/**
	 * 对比重置密码缓存与注册手机验证码是否一致
	 * @param callNum
	 * @param code
	 * @return
	 */
	public static boolean verification_reset(String callNum, String code) {
		// Same check as verification_register, but against the reset-password codes.
		if (smCache_reset == null) {
			return false;
		}else {
			return TextUtils.equals(code, smCache_reset.get(callNum));
		}
	}

	public static int smRewardWay = -1;
}
