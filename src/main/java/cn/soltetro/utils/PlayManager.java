/*
 * Keeps the app's view of playback and passes every command to PlayServer as an Intent through
 * startService. The service reports back through an AIDL callback. mPlayListData holds the current
 * list and index; it comes from prePlay.dat, from a bundled asset, or from the latest play() call.
 * The last state, position, duration and buffer level are kept as they pass through
 * sendMessage2UI, which also copies each message to every registered Handler. play() works out
 * whether the requested item differs from the current one, restarts the service with a saved
 * position, then fetches the radio schedule, live-room details or more album chapters. A
 * minute-tick receiver, mHandler and mHandler1 handle finished live programs, network replies,
 * data-cap dialogs and retry counters.
 */
package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AlbumDetailsPageData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.GetChatRoomConPage;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.protocol.UpRadioProgramSchedulePageData;
import cn.soltetro.protocol.UpVehicleUsersPageData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.protocol.VehicleUsersPage;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class PlayManager
{

	public static final int PLAY_MODE_ORDER = 0; // 顺序播放
	public static final int PLAY_MODE_CYCLE = 1; // 单曲循环
	public static final int PLAY_MODE_LIST_CYCLE = 2; // 列表循环
	public static final int PLAY_MODE_RANDOM = 3; // 随机播放

	/**
	 * List kinds, compared with mPlayListData.type through getPlayType(); most branches below cast
	 * getCurPlayData() to the item class that goes with the kind.
	 */
	public static final int PlayType_None = 0;
	public static final int PlayType_RadioListPlay = 1;
	public static final int PlayType_AlbumListPlay = 2;
	public static final int PlayType_AodListPlay = 3;
	public static final int PlayType_RecordListPlay = 4;
	public static final int PlayType_ProgramListPlay = 5;
	public static final int PlayType_AlarmPlay = 6;

	/**
	 * Codes for playInfoChanged events and for messages posted to UI handlers; sendMessage2UI also
	 * reads 1001 and 1010 as position and buffer updates, so new codes here should stay clear of
	 * those values.
	 */
	public static final int MSG_WHAT_TITLE_CHANGED = 101;
	public static final int MSG_WHAT_PLAYURL_CHANGED = 102;
	public static final int MSG_WHAT_PLAY_INDEX = 103;
	public static final int MSG_WHAT_TIMER_STOP = 104;
	public static final int MSG_WHAT_JI_STOP = 105;
	public static final int Refresh_AlbumList = 1105;
	public static final int MSG_WHAT_RADIO_2_CHAPTER = 1203;
	public static final int MSG_WHAT_CUR_PROGRAME_OVER = 1204;
	public static final int MSG_WHAT_LIVEROOM_REFRESH = 1205;
	public static final int Refresh_Program = 11106;
	public static final int MSG_WHAT_PROGRAM_CHANGED = 1200;  // 节目刷新了
	public static final int MSG_WHAT_PLAYDATA_CHANGED = 1201; // PlayData变化了
	public static final int MSG_WHAT_SPECIALAREA_CHANGED = 1202; // SpecialArea变化了

	/**
	 * Delay in milliseconds before mHandler notifies IPlayInfoChangeCallback listeners; posts made
	 * within that second are queued separately, so each one still fires.
	 */
	protected static final long DelayNotifyTime = 1000;
	protected static final int MSG_WHAT_NotifyPlayInfoChange = 8000;
	protected static final int MSG_WHAT_NotifyPlayIndexChange = 8001;

	/**
	 * Current play list and its playIndex. initPlayData always leaves it non-null, and getters
	 * such as getPlayType() and getCurPlayData() dereference it directly.
	 */
	private BaseListData mPlayListData = null;
	private int mPlayMode = PLAY_MODE_ORDER;
	/**
	 * Set once the warning or stop dialog has been shown. mHandler clears them only after usage
	 * drops back below the matching threshold, so each dialog appears once per crossing.
	 */
	private boolean hasShownWarnningDialog = false;
	private boolean hasShownStopPlayDialog = false;
	/**
	 * UI handlers that receive a copy of every message passed to sendMessage2UI; the list may hold
	 * the same handler more than once.
	 */
	private ArrayList<Handler> mHandlers = new ArrayList<Handler>();
	private ArrayList<IPlayInfoChangeCallback> mPlayInfoChangeCallbacks = new ArrayList<IPlayInfoChangeCallback>();

	/**
	 * Last state code taken from service messages. isStop, isPause and isBuffering read it, and a
	 * stop state is stored as 0.
	 */
	private int mLastPlayState = 0;
	/**
	 * Position and duration in the units the service reports. getPlayPos divides one by the other,
	 * and resetTime2UI sets both to 0.
	 */
	private int mLastPlayPosition = 0;
	private int mLastPlayDuration = 0;
	private boolean mRecording = false;
	/**
	 * Set to false by each startPlaybackEngine() call.
	 */
	public boolean streamreeor = false;
	/**
	 * Buffer level as a percentage from 0 to 100, computed in sendMessage2UI from the 1010
	 * message.
	 */
	private double mLastPlayBufferPos = 0;
	/**
	 * When true, radioPlay2ChapterPlay switches to the chapter list even while the radio's program
	 * is still the current one.
	 */
	private boolean isTimerTest = false;

	private String mTitle = "";
	private String mPlayUrl = "";
	/**
	 * Program that today's schedule reports as current. play() and each new schedule request clear
	 * it, and mHandler1 refills it on success.
	 */
	private ProgramData curPData;
	/**
	 * The page object is created once and reused for every live-room query; its results arrive in
	 * mHandler cases 6810, 6811 and 6812.
	 */
	private GetChatRoomConPage getChatRoomConPage;
	private GetChatRoomConData getChatRoomConData;
	FlowManager flowManager;

	/**
	 * Only set and read through setProgramData and getCurrentProgramData; no playback logic here
	 * uses it.
	 */
	private ProgramData mCurrentProgramData;
	/**
	 * Page for the latest load-more request from refreshAlbumChaptersListData;
	 * initAlbumChaptersListData reads its mData when mHandler gets 200 or 202.
	 */
	private AlbumDetailsPage mPage;
	/**
	 * Chapter list of the current radio's album, requested by radioPlay2ChapterPlay and read
	 * inside that request's reply handler.
	 */
	public AlbumDetailsPage albumDetailsPage_init ;
	/**
	 * Album details for the current radio, fetched by refreshRadioAlbum and reused while the album
	 * id stays the same.
	 */
	AlbumDetailsPage radioAlbumDetailsPage ;
	/**
	 * Chapter list put aside when a live program ends. play(null, …) takes it up if its album id
	 * matches the current radio's album, and every play call clears it.
	 */
	private AlbumChaptersListData tempBaseListData;

	/**
	 * The steps run in order: the list loads first because later calls read getPlayType(). Then
	 * the flow handler is hooked up, PlayServer is bound, the timed-stop preferences are cleared
	 * and the minute-tick receiver is registered.
	 */
	public PlayManager()
	{
		initPlayData();
		mPlayMode = GetConf.getInstance().getPlayMode();

		flowManager = new FlowManager();
		flowManager.addFlowHandler(mHandler);

		bindPlayService();
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopHour", "");
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopMinute", "");

		registerReceiver();
	}

	/**
	 * The position is saved before stop(), because stop() sends the reset 1001 message that sets
	 * position and duration to 0. Handlers and callbacks are cleared first, so that reset never
	 * reaches the UI. Finally the static slot is set to null, so getInstance() builds a new
	 * object.
	 */
	private void release()
	{
		if (!isStop() && !isPause()) savePlayPos();
		flowManager.delFlowHandler();
		if (vehicleTimer != null)
		{
			vehicleTimer.cancel();
			vehicleTimer = null;
		}
		mHandlers.clear();
		mPlayInfoChangeCallbacks.clear();
		stop();
		unBindPlayService();
		removeReigster();
		SolteTroApplication.gPlayManager = null;
		LogUtils.d("playmanager instance release");
	}
	/**
	 * Does nothing when no instance exists; otherwise runs release(), which also clears the static
	 * reference.
	 */
	public static void destoryInstance()
	{
		if (SolteTroApplication.gPlayManager != null)
		{
			SolteTroApplication.gPlayManager.release();
		}
	}
	/**
	 * Lazily creates the shared instance held in SolteTroApplication.gPlayManager. release() sets
	 * it back to null, so the next call builds a fresh one.
	 */
	public static PlayManager getInstance()
	{
		if (SolteTroApplication.gPlayManager == null)
		{
			SolteTroApplication.gPlayManager = new PlayManager();
			LogUtils.DebugLog("PlayManager.getInstance() " + SolteTroApplication.gPlayManager);
			LogUtils.d("playmanager instance create");
		}
		return SolteTroApplication.gPlayManager;
	}
	
	/**
	 * If prePlay.dat holds a saved list, that list is used. Otherwise it builds a RadioListData
	 * with one entry taken from the bundled album asset: the first album's second program and its
	 * radio. If there is no such radio, a built-in default radio is used. The title and URL are
	 * then copied from the current item.
	 */
	private void initPlayData()
	{
		String prePlayPath = SolteTroApplication.gFilePath + File.separator + "prePlay.dat";
		Object obj = ObjectUtils.loadObjectData(prePlayPath);
		if (obj != null)
		{
			mPlayListData = (BaseListData) obj;
		}
		
		if (null == mPlayListData)
		{
			mPlayListData = new RadioListData();
			
			//播放栏目里面的第1个
			ArrayList<AlbumDetailsPageData> initData = getPlayInitData();
			// When the asset gives no data, the list stays an empty RadioListData and nothing is
			// added.
			if(initData != null && initData.size() > 0){
				
				AlbumData abd = initData.get(0).mData.album;
				ProgramData pd = null;
				//取第2个节目
				if(null != abd && abd.programDatas.size()>1)
					pd =  abd.programDatas.get(1);
				RadioData playData = null;
				if(null != pd)
					playData = pd.radio;
				//节目有对应电台时，设置电台的栏目和节目列表
				if(playData != null)	{
					// The chosen radio gets the album and a one-item program list, which
					// radioPlay2ChapterPlay later reads to decide whether to switch to chapters.
					ArrayList<ProgramData> radio_pd_list = new ArrayList<ProgramData>();
					radio_pd_list.add(pd);
					playData.album = abd;
					playData.programList = radio_pd_list;
				}
				//没有内容时，使用默认电台
				if(null == playData) {
					playData = new RadioData();
					playData.url = "http://s.radio.example/10.163.236.99/radios/100001/index_100001.m3u8";
					playData.name = "经济之声";
					playData.id = "100005";
					playData.share_play_url = "http://web.radio.example/website/templates/index.php#type=radio&mid=100001";
					playData.introduction = "\"《新闻和报纸摘要》节目分国内要闻、媒体介绍、国际新闻、今日天气、简讯五大部分。国内要闻及时、充分，常常是独家报道党和国家领导人的重大活动，宣传中央的大政方针、中央各部委的工作思路、部署，完成中宣部下达的重大典型宣传任务以及重大新闻事件。今日天气属全国独创，以清新的语言勾勒当天全国天气情况，极具服务性。简讯言简意赅，体现大信息量。媒体介绍汇天下精华、备受同行瞩目。国际新闻常利用时差优势，率先报道北京时间当天早晨发生的国际重大新闻。\n\"\n";
					playData.logo = "http://image.radio.example/api_html/web/reclogo/100001.jpg?4";
					
				}
				mPlayListData.mList.add(playData);
				
				// The radio's own url becomes a playUrlList entry, both for the asset radio and
				// for the default radio.
				PlayUrlData item = new PlayUrlData();
				item.url = playData.url;
				playData.playUrlList.add(item);
				
			}
		}
		
		GeneralBaseData data = getCurPlayData();
		if(null != data)
		{
			// During construction curPData is still null, which is harmless because the
			// MSG_WHAT_RADIO_2_CHAPTER path never reads pdata.
			radioPlay2ChapterPlay(MSG_WHAT_RADIO_2_CHAPTER,curPData);
			mTitle = data.name;
			mPlayUrl = data.url;
		}
		
		LogUtils.d("soltetro","initPlayData mTitle: " + mTitle);
	}
	
	/**
	 * Reads the fixed asset file in one go and parses it with an AlbumDetailsPage that has no
	 * handler. Any exception is swallowed, so the caller can get null or an empty list.
	 */
	public ArrayList<AlbumDetailsPageData> getPlayInitData()
	{
		Context context = SolteTroApplication.getContext();
		String fileName = "protocol/_getAlbumDetails_amd_1081_pno_1_cst_0_csb_desc_pcd__tid_0.0";
		AlbumDetailsPage albumDetailsPage = new AlbumDetailsPage(null, null, null,null,false);
		byte []response = null;
		try
		{
			InputStream in = context.getResources().getAssets().open(fileName);
			//获取文件的字节数
			int length = in.available();
			if(length > 0){
				//创建byte数组
				byte [] buffer = new byte[length];
				//将文件中的数据读到byte数组中
				in.read(buffer);
				response = buffer;
			}
			in.close();

			albumDetailsPage.mData = (ArrayList) albumDetailsPage.parserJson(response);
			NewLogUtils.d("KSZ5","","albumDetailsPage.mData.size="+albumDetailsPage.mData.size());
		}catch (Exception e){

		}

		return albumDetailsPage.mData;
	}


	/**
	 * 判断电台直播是否过时，如果过时就需要重新刷新直播节目列表
	 */
	public boolean isLivePlayOver()
	{
		// Returns true only for a radio list that has a chapter list put aside.
		boolean iret = false;
		
		if(getPlayType() == PlayType_RadioListPlay && tempBaseListData != null) {
			
			AlbumData newData = tempBaseListData.album;
			AlbumData oldData = ((RadioData)getCurPlayData()).album;
			
			// With no album id on the current radio, the result depends only on being paused or
			// stopped. Otherwise the ids are compared: for example, put-aside album "7" and
			// current album "7" give true.
			if(null == oldData || TextUtils.isEmpty(oldData.id))
			{
				iret = (isPause() || isStop()) ? true : false;
			} else {
				iret = TextUtils.equals(newData.id, oldData.id);
			}
		}
		
		return iret;
	}
	
	
	/**
	 * Looks up the program the radio is on, taking the first programList entry, or getCurPData()
	 * when the list is empty. When that program is no longer live, it requests the chapter list of
	 * the radio's album. On reply 200 or 202 the album id is checked again. A finished program
	 * (MSG_WHAT_CUR_PROGRAME_OVER) tells the service and puts the list aside in tempBaseListData;
	 * any other code makes the list the play list. In both cases the UI is then sent `what`.
	 */
	private void radioPlay2ChapterPlay(final int what,final ProgramData pdata)
	{
		GeneralBaseData data = getCurPlayData();
		if (data != null && data instanceof RadioData)
		{
			RadioData radioData = (RadioData) data;
			LogUtils.d("playmanager initdata lastbasedata is radiodata name " + radioData.name );
			{
				ProgramData pData = null;
				if(radioData.programList.size() > 0)
				{
					pData = radioData.programList.get(0);
				}

				if( pData == null && radioData.getCurPData() != null)
				{
					pData = radioData.getCurPData();
				}

				//节目已不是当前直播节目时，加载电台所属栏目的章节列表
				if (pData != null && !TextUtils.isEmpty(pData.id) && (!pData.isCurProgram() || isTimerTest) && radioData.album != null)
				{
					// The reply handler is bound to the main Looper, so it runs on the main thread
					// whichever thread made the request.
					albumDetailsPage_init = PlayDataHelp.RadioList2AlbumChatpersList(((AlbumData)radioData.album).id, new Handler(Looper.getMainLooper())
					{
						@Override
						public void dispatchMessage(Message msg)
						{
							super.dispatchMessage(msg);

							switch (msg.what)
							{
								case 200:
								case 202:
									GeneralBaseData data = getCurPlayData();
									if (data != null && data instanceof RadioData)
									{
										RadioData radioData = (RadioData) data;
										if (radioData.album != null)
										{
											String oldid = ((AlbumData)radioData.album).id;
											// Guards the get(0) below; an empty or failed reply
											// changes nothing.
											if(albumDetailsPage_init != null && albumDetailsPage_init.mData != null &&  albumDetailsPage_init.mData.size() > 0)
											{
												String newid = ((AlbumData)albumDetailsPage_init.mData.get(0).mData.album).id;

												// If the current radio moved to another album while
												// the request was pending, the ids differ and the
												// reply is ignored.
												if(TextUtils.equals(oldid, newid) )
												{
													Message message = new Message();
													
													if(what == MSG_WHAT_CUR_PROGRAME_OVER)
													{
														message.obj = pdata;
														SRVCurProgramOver(SolteTroApplication.mContext, pdata);
														tempBaseListData = albumDetailsPage_init.mData.get(0).mData;
													} else {
														mPlayListData = albumDetailsPage_init.mData.get(0).mData;
														// The title follows the new list; the mini bar redraws its texts only on a new title.
														if (mPlayListData.getCurPlayData() != null) mTitle = mPlayListData.getCurPlayData().name;
													}

													// Only a list that replaced the play list has its
													// index reset to 0; a parked list leaves it as is.
													if (what != MSG_WHAT_CUR_PROGRAME_OVER) mPlayListData.playIndex = 0;
													message.what = what;
													
													sendMessage2UI(message);
												}
											}
										}
									}
									break;

								default:
									break;
							}
						}

					});
				}
			}
		}
	}

	public GeneralBaseData getCurPlayData()
	{
		return mPlayListData.getCurPlayData();
	}
	
	/**
	 * Radio items and ChaptersData items supply their own logo. For AodData the logo comes from
	 * AlbumMessageData, keyed by the URL's directory prefix: "/a/b/c.mp3" gives "/a/b/", and a URL
	 * with no separator gives "". Any other case returns "".
	 */
	public String getPlayLogo(){
		String logo = "";
		if (getPlayType() == PlayManager.PlayType_RadioListPlay)
		{
			RadioData data = (RadioData)getCurPlayData();
			logo = data.getPlayLogo();
		} else if (getPlayType() == PlayManager.PlayType_AlbumListPlay)
		{
			if (getCurPlayData() instanceof ChaptersData)
			{
				ChaptersData data = (ChaptersData)getCurPlayData();
				logo = data.getPlayLogo();
			}
			
		} else if (getPlayType() == PlayManager.PlayType_AodListPlay)
		{
			AodData d = (AodData)getCurPlayData();
			String path = d.url;
			AlbumMessageData albumMsg = AlbumMessageData.getMessage(path.substring(0, path.lastIndexOf(File.separator) + 1));
			if (albumMsg != null)
			{
				logo = albumMsg.logo;
			}
		}
		
		return logo;
	}
	
	public GeneralBaseData getPrePlayData()
	{
		return mPlayListData.getPrePlayData();
	}

	public GeneralBaseData getNextPlayData()
	{
		return mPlayListData.getNextPlayData();
	}

	/**
	 * Rebuilds the list from disk or the asset if it was set to null.
	 */
	public BaseListData getPlayListData()
	{
		
		if (null == mPlayListData)
		{
			initPlayData();
		}
		return mPlayListData;
	}

	/**
	 * The receiver is registered on the application context, and removeReigster() uses the same
	 * context and the same smAppContext check, so registering and unregistering stay paired.
	 */
	private void registerReceiver()
	{
		if(SolteTroApplication.smAppContext != null){
			SolteTroApplication.mContext.getApplicationContext().registerReceiver(sysTimerReceiver, new IntentFilter(Intent.ACTION_TIME_TICK)); 
		}
	}
	
	private void removeReigster()
	{
		if(SolteTroApplication.smAppContext != null){
			SolteTroApplication.mContext.getApplicationContext().unregisterReceiver(sysTimerReceiver); 
		}
	}
	
	/**
	 * ACTION_TIME_TICK arrives once a minute; the time is formatted as "HH:mm" so it can be
	 * compared directly with program end_time strings.
	 */
	private BroadcastReceiver sysTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK))
            {
                LogUtils.d("playmanager sysTimerReceiver ACTION_TIME_TICK cur time " + CommUtils.convertMillsToDate(System.currentTimeMillis()));
                onSysTimeChangeByMin(context, TimeUtils.convertMillsToDate(System.currentTimeMillis(), "HH:mm"));
            }
        }
    };

    /**
     * Acts only while a radio list is playing and today's schedule has loaded. A program whose
     * end_time equals the current minute counts as over: for example, a program ending "09:00"
     * matches the 09:00 tick. It is then linked to the playing radio, a chapter lookup starts with
     * MSG_WHAT_CUR_PROGRAME_OVER, and playback stops.
     */
    protected void onSysTimeChangeByMin(Context context, String curTimeStr) {
      
    	if (getPlayType() == PlayType_RadioListPlay && radioDataToday != null && ListUtils.isValid(radioDataToday.mData)) 
    	{
    		ProgramData overData = getCurOverPrograme(radioDataToday.mData.get(0).program,
					curTimeStr);

			if (overData != null)
			{
				overData.radio = (RadioData)getCurPlayData();
				LogUtils.d("playmanager onSysTimeChangeByMin cur end over data " + overData.name);
				
				radioPlay2ChapterPlay(MSG_WHAT_CUR_PROGRAME_OVER,overData);
				stop();
				
			} else
			{
				LogUtils.d("playmanager onSysTimeChangeByMin cur not end  ");
			}
		}
    	
    }
    
    /**
     * Returns the first program in list order whose end_time equals endT exactly, or null. A
     * missed tick therefore means no match for that program.
     */
    private ProgramData getCurOverPrograme(ArrayList<ProgramData> program, String endT) {
		
    	for (ProgramData data : program) {
			if (TextUtils.equals(data.end_time, endT)) {
				return data;
			}
		}
		return null;
	}

    /**
     * The service is started before it is bound, so it keeps running after unbinding until
     * unBindPlayService() calls stopService.
     */
    private void bindPlayService()
	{
		Context c = SolteTroApplication.getContext();
		if (c != null)
		{
			Intent intent = new Intent(c, PlayServer.class);
			c.startService(intent);
			c.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unBindPlayService()
	{
		Context c = SolteTroApplication.getContext();
		if (c != null)
		{
			c.unbindService(mConnection);
			c.stopService(new Intent(c, PlayServer.class));
		} 
		else
		{
			LogUtils.d("context is null, playserver release fail");
		}
	}

	/**
	 * Same as the method above, but with the given context instead of the application one.
	 */
	private void unBindPlayService(Context context)
	{
		if (context != null)
		{
			context.unbindService(mConnection);
			context.stopService(new Intent(context, PlayServer.class));
		}
	}

	/**
	 * Set when the service connects and set to null on disconnect.
	 */
	private IRemotePlayService mService = null;
	/**
	 * Events coming from PlayServer. State changes go through handlePlaybackEngineMessage; info
	 * changes update the title, URL, index and stop settings here.
	 */
	private IRemotePlayServiceCallback mCallback = new IRemotePlayServiceCallback.Stub()
	{
		@Override
		public void playStateChanged(int what, int arg1, int arg2) throws RemoteException
		{
			handlePlaybackEngineMessage(what, arg1, arg2);
		}

		@Override
		public void playInfoChanged(int what, String value) throws RemoteException
		{
			switch (what)
			{
				// The title changes only for a non-empty value. The delayed callback is skipped
				// for a radio that has an album.
				case MSG_WHAT_TITLE_CHANGED:
					if (!TextUtils.isEmpty(value))
					{
						mTitle = value;
						LogUtils.d("soltetro","playInfoChanged mTitle: " + mTitle);
						
						//title变换也通知一次
						if(! (getCurPlayData() instanceof RadioData) || ((RadioData)getCurPlayData()).album == null)
						{
							mHandler.sendEmptyMessageDelayed(MSG_WHAT_NotifyPlayInfoChange, DelayNotifyTime);
						}
					}
					break;
				case MSG_WHAT_PLAYURL_CHANGED:
					if (!TextUtils.isEmpty(value)) mPlayUrl = value;
					break;
				// In order mode on an album list, reaching the last index loads the next page of
				// chapters. For example, with 20 chapters, value "19" triggers it. Then the index
				// is stored, and for a local AodData its DownLoadRecordManager entry is removed by
				// URL.
				case MSG_WHAT_PLAY_INDEX:
					if (!TextUtils.isEmpty(value))
					{
						if (mPlayListData.playIndex != CommUtils.convert2int(value)
								&& getPlayType() == PlayType_AlbumListPlay && mPlayMode == PLAY_MODE_ORDER) 
						{

	                        if(CommUtils.convert2int(value) == mPlayListData.mList.size()-1 && mPlayMode == PLAY_MODE_ORDER){
	                            refreshAlbumChaptersListData();
	                        }
	                    }
	                     
						if(mPlayListData !=null )
							mPlayListData.playIndex = CommUtils.convert2int(value);

						// 播放的是离线点播文件
						if (getPlayType() == PlayType_AodListPlay){
							GeneralBaseData gData = mPlayListData.getCurPlayData();

							if (gData != null && gData instanceof AodData)
							{
								AodData data = (AodData) gData;
								if (data.isLocalFile()){

									DownLoadRecordManager.getInstance().deleteRecord( data.url);
								}
							}
						}
					}
					
					// The UI hears about the index change at once, and the callbacks hear about it
					// one second later.
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_NotifyPlayIndexChange, DelayNotifyTime);
					
					Message message = new Message();
					message.what = MSG_WHAT_PLAYDATA_CHANGED;
					sendMessage2UI(message);
					break;
				// An empty value clears all three timed-stop preferences and stops playback. The
				// UI is sent the value in every case.
				case MSG_WHAT_TIMER_STOP:// 设置定时关闭
					if (TextUtils.isEmpty(value))
					{
						PrefUtils.setPrefString(SolteTroApplication.getContext(), "stopHour", "");
						PrefUtils.setPrefString(SolteTroApplication.getContext(), "stopMinute", "");
						PrefUtils.setPrefString(SolteTroApplication.getContext(), "stopSeconds", "");
						stop();
					}

					Message msg = new Message();
					msg.what = MSG_WHAT_TIMER_STOP;
					msg.obj = value;
					sendMessage2UI(msg);
					break;
				// "0" clears the stored episode count, tells the UI with an empty value, and exits
				// the app if the stop-and-exit setting is on. Any other value is only passed on.
				case MSG_WHAT_JI_STOP :// 设置定集关闭
					if (value.equals("0"))
					{
						PrefUtils.setPrefString(SolteTroApplication.getContext(), "stopJis", "");
						Message msg1 = new Message();
						msg1.what = MSG_WHAT_JI_STOP;
						msg1.obj = "";
						sendMessage2UI(msg1);

						if(SettingManager.getInstance().isStopExit())
						{
							CommUtils.exitApp(SolteTroApplication.getContext());
						}
					}
					else
					{
						Message msg1 = new Message();
						msg1.what = MSG_WHAT_JI_STOP;
						msg1.obj = value;
						sendMessage2UI(msg1);
					}
					break;
					
				default:
					break;
			}
		}
	};

	/**
	 * The callback is registered only after the binder arrives, and a RemoteException there is
	 * ignored. On disconnect the service is bound again.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mService = IRemotePlayService.Stub.asInterface(service);
			
			LogUtils.DebugLog("ServiceConnection onServiceConnected " + mService);
			try
			{
				mService.registerCallback(mCallback);
				LogUtils.DebugLog("ServiceConnection registerCallback " + mCallback);
			} catch (RemoteException e)
			{
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mService = null;
			LogUtils.DebugLog("ServiceConnection onServiceDisconnected");
			bindPlayService(); // 重新绑定播放服务
		}
	};

	/**
	 * Today's schedule request for the current radio. While it is non-null, startRadioDetails
	 * sends no new request; play() and the retry path set it back to null.
	 */
	private RadioProgramSchedulePage radioDataToday = null;
	private RadioProgramSchedulePage radioDataYesterday = null;
	private RadioProgramSchedulePage radioDataTomorrow = null;
	/**
	 * Counts schedule retries. mHandler1 allows three and resets it on success or when it gives
	 * up.
	 */
	private int getRadioProgramsRepeat = 0;

	/**
	 * Handles replies from the schedule page that startRadioDetails creates.
	 */
	private Handler mHandler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// On success the retry counter resets, the UI is told the program changed,
				// curPData takes today's current program, and a live-room check starts for it.
				case 340: // 节目单获取成功
					getRadioProgramsRepeat = 0;
					Message message = new Message();
					message.what = MSG_WHAT_PROGRAM_CHANGED;
					message.arg1 = MSG_WHAT_TITLE_CHANGED;
					sendMessage2UI(message);
					//更新当前节目里面的节目列表
					if(radioDataToday != null)
					{
						curPData = radioDataToday.getCurProgram();
					}
					if(curPData!=null)
					{						
						LogUtils.d("playmanager refresh program list cur p == " + curPData.name);
						checkIsLiveRoom(curPData.id);
					}
					
					//如果是电台列表播放则更新电台列表里面的节目列表
					if(getCurPlayData() instanceof RadioData)
					{
						// The playing radio gets today's program list. If the fetched radio has
						// the same id and the stored one lacks a logo, the fetched radio replaces
						// it, keeps the old album, and the service is sent the updated list.
						if(radioDataToday != null){
							RadioData oldData = (RadioData)getCurPlayData();
							oldData.programList = radioDataToday.getProgramList();

							RadioData newData = radioDataToday.getRadioData();

							//同一电台且当前数据没有logo时，用新获取的电台数据替换
							if (TextUtils.equals(oldData.id,newData.id) && TextUtils.isEmpty(oldData.logo))
							{
								// A negative playIndex is raised to 0 so that set() below does not
								// fail.
								if (mPlayListData.playIndex < 0)
								{
									mPlayListData.playIndex = 0;
								}
								newData.album = oldData.album;
								mPlayListData.mList.set(mPlayListData.playIndex, newData);
								//刷新播放服务上的同一个PlayListData
								SRVRefreshPlayState(SolteTroApplication.mContext, mPlayListData);
							}
						}
					}
					break;
				// A retry clears radioDataToday, because startRadioDetails skips the request while
				// it is set. After attempts 1, 2 and 3 the counter resets and no new request is
				// made.
				case 341: // 节目单获取失败，重试
					if (getRadioProgramsRepeat < 3 && getPlayType() == PlayType_RadioListPlay)
					{
						getRadioProgramsRepeat++;
						radioDataToday = null;
						getRadioDetails(0);
					} else
					{
						getRadioProgramsRepeat = 0;
					}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * For a non-radio list it clears curPData and returns null. For a radio without a program yet,
	 * it starts a schedule request; the value then arrives later through mHandler1 case 340.
	 */
	public ProgramData getCurProgramData()
	{
		if (getPlayType() != PlayType_RadioListPlay)
		{
			curPData = null;
		} else
		{
			if (curPData == null) 
			{
				getProgromInfo();
			}

			return curPData;
		}

		return null;
	}

	/**
	 * The message goes through sendMessage2UI before the flow work, so the state fields are
	 * already updated. Flow messages pass arg2 on to FlowManager.
	 */
	public void handlePlaybackEngineMessage(int what, int arg1, int arg2)
	{
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		sendMessage2UI(msg);
		// arg2 6 and -9 are both stop states for isStop(). -9 also saves position 0 for the
		// current item. Only state messages (what 1000) carry these codes.
		if (msg.what == PlaybackEngine.MSG_WHAT_PLAY_STATE && msg.arg1 == PlaybackEngine.MSG_ARG1_PLAY_STATE)
		{
			if (msg.arg2 == 6)
			{
				flushFlow();
			} else if (msg.arg2 == -9)
			{
				flushFlow();
				FlowManager.WriteFlowToFile();
				savePlayPos(0, 0);
			}
		} else if (msg.what == PlaybackEngine.MSG_WHAT_PLAY_STATE && msg.arg1 == PlaybackEngine.MSG_ARG1_FLOW)
		{
			flowManager.FlushFlow(SolteTroApplication.mContext, msg.arg2);
		}
	}

	public int getPlayState()
	{
		return mLastPlayState;
	}

	public int getPlayType()
	{
		return mPlayListData.type;
	}

	public int getLastPlayPosition()
	{
		return mLastPlayPosition;
	}

	public int getLastPlayDuration()
	{
		return mLastPlayDuration;
	}

	public String getPlayTitle()
	{
		return mTitle;
	}

	/**
	 * Plays an item, reusing the current list when possible. data null with playIndex -1 means the
	 * same item. data null with another index means that index in the current list. The same list
	 * object means just set the index. A different list is compared item by item. A new item stops
	 * the service, resets the state fields and restarts playback. A same item restarts only if
	 * stopped or paused.
	 */
	public void play(BaseListData data, int playIndex, Context context)
	{
		LogUtils.x("bufferData play to data");
		boolean sameData = false;
		// The position is saved before anything else, because stop() later sets the position
		// fields to 0.
		if (!isStop() && !isPause()) savePlayPos();
		
		// Resuming a radio with a chapter list put aside for the same album plays that list from
		// index 0. Otherwise it refreshes the album details.
		if(data == null && getPlayType() == PlayType_RadioListPlay && getCurPlayData() != null)
		{
			RadioData radioData = (RadioData)getCurPlayData();
			if(radioData.album != null)
			{
				String albumId = ((AlbumData)radioData.album).id;
				if(tempBaseListData != null && TextUtils.equals(((AlbumData)tempBaseListData.album).id, albumId))
				{
					LogUtils.d("playmanager try play tempalbum id same to curplay radio album id id == " + albumId);
					data = tempBaseListData;
					playIndex = 0;
				} else {
					LogUtils.d("playmanager try play tempalbum id not same to curplay radio album id cur id == " + albumId);
					refreshRadioAlbum(radioData);
				}
			} else {
				// The exception is thrown and caught at once, so only a stack trace is printed and
				// play carries on.
				try {
					throw new NullPointerException("playmanager try play radiolist , but albumdata is null ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The same check as above, for a radio list that the caller passed in.
		if(data != null && data.type == PlayType_RadioListPlay && data.getCurPlayData() != null)
		{
			RadioData radioData = (RadioData)data.getCurPlayData();
			if(radioData.album != null)
			{
				String albumId = ((AlbumData)radioData.album).id;
				if(tempBaseListData != null && TextUtils.equals(((AlbumData)tempBaseListData.album).id, albumId))
				{
					data = tempBaseListData;
					playIndex = 0;
				} else {
					refreshRadioAlbum(radioData);
				}
			} else {
				try {
					throw new NullPointerException("playmanager try play radiolist , but albumdata is null ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Every play call drops the put-aside chapter list, whether it was used or not.
		tempBaseListData = null;
		
		// Starting a radio clears any episode-count stop: the preference is blanked and the
		// service gets -1.
		if (data != null && data.type == PlayType_RadioListPlay)
		{
			// 播放电台时清除定集关闭
			PrefUtils.setPrefString(context, "stopJis", "");
			setJiStop(-1);
		}

		if (data == null && playIndex == -1)
		{
			sameData = true;
		} else if (data == null && playIndex != -1)
		{
			mPlayListData.playIndex = playIndex;
			sameData = false;
		} else if (mPlayListData == data)
		{
			mPlayListData.playIndex = playIndex;
			sameData = false;
		} else
		{
			// A negative index on a new list is raised to 0, so play(list, -1, ctx) starts the
			// first item.
			if (playIndex < 0)
			{
				playIndex = 0;
			}
			// Both lists must reach playIndex for the comparison. If they do not, the else branch
			// always replaces the list.
			if (data != null && data.mList != null && data.mList.size() > 0 && playIndex < data.mList.size() && playIndex < mPlayListData.mList.size())
			{
				try
				{
					// If the comparison throws, sameData stays false and the new list replaces the
					// current one.
					sameData = mPlayListData.getCurPlayData().equals(data.mList.get(playIndex));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (!sameData)
				{
					// The result of ObjectUtils.copyObject(data) is stored, not the caller's
					// object.
					Object obj = ObjectUtils.copyObject(data);
					mPlayListData = (BaseListData) obj;
					mPlayListData.playIndex = playIndex;
				}
			} else
			{
				Object obj = ObjectUtils.copyObject(data);
				mPlayListData = (BaseListData) obj;
				mPlayListData.playIndex = playIndex;
			}
		}
		LogUtils.d("sync playmanager issamedata " + sameData + " last play state " + mLastPlayState);
		LogUtils.DebugLogPlay("PlayManager.play() sameData: " + sameData + " data: " + data + " mPlayListData: " + mPlayListData + " playIndex: " + playIndex);
		// When the data cap is reached it returns here. The list and index above have already
		// changed, but the service was neither stopped nor started.
		if (checkFlowOver()) return;

		if (sameData)
		{
			// For the same item, a longer incoming list is taken, so newly loaded chapters are
			// kept. If playback is running, nothing restarts.
			if (data != null && data.mList.size() > mPlayListData.mList.size())
			{
				Object obj = ObjectUtils.copyObject(data);
				mPlayListData = (BaseListData) obj;
			}

			if (!isStop() && !isPause())
			{
				return;
			}
		} else
		{
			// For a new item, the title and URL are updated, then the UI and callbacks are told.
			// The service stops and the state fields reset, so stale progress is not shown.
			GeneralBaseData d = getCurPlayData();
			if (d != null)
			{
				mTitle = d.name;
				mPlayUrl = d.url;
			}

			Message message = new Message();
			message.what = MSG_WHAT_PLAYDATA_CHANGED;
			sendMessage2UI(message);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_NotifyPlayIndexChange, DelayNotifyTime);
			LogUtils.x("bufferData stop to play");
			stop();
			mLastPlayPosition = 0;
			mLastPlayDuration = 0;
			mLastPlayState = 0;
			mLastPlayBufferPos = 0;
		}
		// Playing a local AodData or a recording removes its DownLoadRecordManager entry, by URL
		// or by playbackPath.
		if (mPlayListData != null){
			// 播放的是离线点播文件
			GeneralBaseData gData = mPlayListData.getCurPlayData();

			if (gData != null && gData instanceof AodData)
			{
				AodData aodData = (AodData) gData;
				if (aodData.isLocalFile()){

					DownLoadRecordManager.getInstance().deleteRecord( aodData.url);
				}
			}

			// 播放的是录音
			if (gData != null && gData instanceof RecordItemBean){

				RecordItemBean record = (RecordItemBean) gData;
				if (!TextUtils.isEmpty(record.playbackPath)){
					DownLoadRecordManager.getInstance().deleteRecord( record.playbackPath);
				}
			}
		}
		// Schedule data belongs to the previous item and is dropped; a radio fetches it again
		// below.
		radioDataToday = null;
		curPData = null;
		radioDataYesterday = null;
		radioDataTomorrow = null;

		initPlaybackEngineAndPlay();
		// 这个参数是设置检索播放地址所对应的节目列表信息
		if (playIndex != -1 && data != null)
		{
			//电台列表才尝试查询节目单
			if (mPlayListData.type == PlayType_RadioListPlay)
			{
				getProgromInfo();
				tryCheckLiveRoom();
			} else
			{
				// 当前是点播列表
				getChatRoomConData = null;
				if (mPlayListData instanceof AlbumChaptersListData && mPlayListData.mList != null)
				{ // 加载更多
					int count = mPlayListData.mList.size();
					// && binds tighter than ||. A one-item list always loads more; otherwise more
					// loads only at the last index in order mode, for example index 9 of 10.
					if (count == 1 || mPlayListData.playIndex == count - 1 && mPlayMode == PLAY_MODE_ORDER)
					{ // 只有一个节目，或顺序播放到最后一个节目
						refreshAlbumChaptersListData();
					}
				}
			}
		}
	}

	/**
	 * 刷新当前电台所属栏目的数据
	 * @param radioData 为null时使用当前播放的电台
	 */
	private void refreshRadioAlbum(RadioData radioData) {
		
		// Does nothing unless a radio list is playing. A null radioData means the current radio.
		if(getPlayType() == PlayType_RadioListPlay)
		{
			RadioData data = radioData == null ? (RadioData)getCurPlayData() : radioData;
			
			// If the cached details belong to the same album id, the current radio just takes that
			// album object and no request is sent.
			if(radioAlbumDetailsPage != null && radioAlbumDetailsPage.mData != null 
					   && radioAlbumDetailsPage.mData.size() > 0
					   && radioAlbumDetailsPage.mData.get(0).mData != null
					   && radioAlbumDetailsPage.mData.get(0).mData.mList != null
					   && radioAlbumDetailsPage.mData.get(0).mData.mList.size() > 0)
			{
				AlbumData newAlbumData = radioAlbumDetailsPage.mData.get(0).mData.album;
				if(TextUtils.equals(newAlbumData.id, ((AlbumData)data.album).id)) {
					((RadioData)getCurPlayData()).album = newAlbumData;
					
					return ;
				}
			}
			
			// A radio with no album id has nothing to fetch.
			if(data.album == null || TextUtils.isEmpty(((AlbumData)data.album).id)) {
				return ;
			}
			
			// On reply 200 or 202, the album is applied only if a radio list is still playing and
			// the album id still matches; any error is printed and ignored.
			radioAlbumDetailsPage = new AlbumDetailsPage(null,null,new Handler(){
				@Override
				public void dispatchMessage(android.os.Message msg) {
					super.dispatchMessage(msg);
					
					switch (msg.what) {
					case 200:
					case 202:

						if(getPlayType() == PlayType_RadioListPlay)
						{
							try
							{
								AlbumData newAlbumData = radioAlbumDetailsPage.mData.get(0).mData.album;
								if(TextUtils.equals(newAlbumData.id, ((AlbumData)data.album).id)) {
									((RadioData)getCurPlayData()).album = newAlbumData;
								}	
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							
							
						}

						break;

					default:
						break;
					}
				}
			},null,true);

			UploadAlbumData uploadAlbumData = new UploadAlbumData();
			uploadAlbumData.amd = ((AlbumData)data.album).id;
			// Requests page "0", sorted by the album's sort_by.
			uploadAlbumData.pno = "0";
			uploadAlbumData.csb = data.album.sort_by;
			radioAlbumDetailsPage.refresh(uploadAlbumData);
		}
				
	}
	
	/**
	 * PlayType_RadioListPlay
	 */
	private void tryCheckLiveRoom()
	{
		// Uses the radio's own current program and falls back to the schedule's. Exceptions, such
		// as a cast failure when the item is not RadioData, are printed and ignored.
		if(mPlayListData.type == PlayType_RadioListPlay)
		{
			try
			{
				RadioData radioData = (RadioData) getCurPlayData();
				ProgramData data = radioData.getCurPData();
				if(data == null || TextUtils.isEmpty(data.id))
				{
					data = getCurProgramData();
				}
				
				if (data != null && !TextUtils.isEmpty(data.id)) checkIsLiveRoom(data.id);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	private int getChatRoomPageRepeat = 0;
	/**
	 * The page object is created lazily with the wait dialog off and reused for every query. Only
	 * radio lists query.
	 */
	private void checkIsLiveRoom(String pid)
	{
		if(getPlayType() == PlayType_RadioListPlay)
		{
			if (getChatRoomConPage == null)
			{
				getChatRoomConPage = new GetChatRoomConPage(mHandler);
				getChatRoomConPage.setShowWaitDialogState(false);
			}
			getChatRoomConPage.refresh(pid);
		}
	}
	
	/**
	 * Tells the UI handlers and the service about the new live-room data.
	 */
	protected void updateLiveRoomState()
	{
		LogUtils.d("playmanager liveroom refresh ok notify");
		Message msg = new Message();
		msg.what = MSG_WHAT_LIVEROOM_REFRESH;
		sendMessage2UI(msg);
		
		SRVLiveRoomRefresh(SolteTroApplication.getContext(), getChatRoomConData);
	}

	
	/**
	 * Returns the data only when its p_id matches the current program. For example, p_id "A"
	 * against program "B" clears it and returns null.
	 */
	public GetChatRoomConData getLiveRoomData() 
	{
		if(getChatRoomConData != null)
		{
			if(curPData != null && TextUtils.equals(curPData.id, getChatRoomConData.p_id))
			{
				return getChatRoomConData;
			} else {
				getChatRoomConData = null;
			}
		}
		
		return getChatRoomConData;
	}


	/**
	 * Works like the three-argument play() with these differences. It uses the given pos rather
	 * than the saved one. A radio without an album throws the NullPointerException to the caller.
	 * Album details are not refreshed, and a negative playIndex is not raised. Download records
	 * are not touched, and a non-radio list sends null live-room data to the service.
	 */
	public void play(BaseListData data, int playIndex, Context context, double pos)
	{
		boolean sameData = false;

		if (!isStop() && !isPause()) savePlayPos();
		if(data == null && getPlayType() == PlayType_RadioListPlay && getCurPlayData() != null)
		{
			RadioData radioData = (RadioData)getCurPlayData();
			if(radioData.album == null)
			{
				throw new NullPointerException("playmanager try play radiolist , but albumdata is null ");
			}
			String albumId = ((AlbumData)radioData.album).id;
			if(tempBaseListData != null && TextUtils.equals(((AlbumData)tempBaseListData.album).id, albumId))
			{
				data = tempBaseListData;
				playIndex = 0;
			}
		}
		
		if(data != null && data.type == PlayType_RadioListPlay && data.getCurPlayData() != null)
		{
			RadioData radioData = (RadioData)data.getCurPlayData();
			if(radioData.album == null)
			{
				throw new NullPointerException("playmanager try play radiolist , but albumdata is null ");
			}
			String albumId = ((AlbumData)radioData.album).id;
			if(tempBaseListData != null && TextUtils.equals(((AlbumData)tempBaseListData.album).id, albumId))
			{
				data = tempBaseListData;
				playIndex = 0;
			}
		}
		
		tempBaseListData = null;
		
		if (data != null && data.type == PlayType_RadioListPlay)
		{
			// 播放电台时清除定集关闭
			PrefUtils.setPrefString(context, "stopJis", "");
			setJiStop(-1);
		}

		if (data == null && playIndex == -1)
		{
			sameData = true;
		} else if (data == null && playIndex != -1)
		{
			mPlayListData.playIndex = playIndex;
			sameData = false;
		} else if (mPlayListData == data)
		{
			mPlayListData.playIndex = playIndex;
			sameData = false;
		} else if (data.mList.size() > 0 && playIndex < data.mList.size() && playIndex < mPlayListData.mList.size())
		{
			sameData = mPlayListData.getCurPlayData().equals(data.mList.get(playIndex));
			if (!sameData)
			{
				Object obj = ObjectUtils.copyObject(data);
				mPlayListData = (BaseListData) obj;
				mPlayListData.playIndex = playIndex;
			}
		} else
		{
			Object obj = ObjectUtils.copyObject(data);
			mPlayListData = (BaseListData) obj;
			mPlayListData.playIndex = playIndex;
		}
		LogUtils.DebugLogPlay("PlayManager.play() sameData: " + sameData + " data: " + data + " mPlayListData: " + mPlayListData + " playIndex: " + playIndex);
		if (checkFlowOver()) return;

		if (sameData)
		{
			if (data != null && data.mList.size() > mPlayListData.mList.size())
			{
				Object obj = ObjectUtils.copyObject(data);
				mPlayListData = (BaseListData) obj;
			}

			if (!isStop() && !isPause())
			{
				return;
			}
		} else
		{
			GeneralBaseData d = getCurPlayData();
			if (d != null)
			{
				mTitle = d.name;
				LogUtils.d("d.name " + d.name);
				mPlayUrl = d.url;
			}

			Message message = new Message();
			message.what = MSG_WHAT_PLAYDATA_CHANGED;
			sendMessage2UI(message);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_NotifyPlayIndexChange, DelayNotifyTime);
			
			stop();
			mLastPlayPosition = 0;
			mLastPlayDuration = 0;
			mLastPlayState = 0;
			mLastPlayBufferPos = 0;
			
			
		}


		radioDataToday = null;
		curPData = null;
		radioDataYesterday = null;
		radioDataTomorrow = null;

		initPlaybackEngineAndPlay(pos);
		// 这个参数是设置检索播放地址所对应的节目列表信息
		if (playIndex != -1 && data != null)
		{
			//电台列表才尝试查询节目单
			if (mPlayListData.type == PlayType_RadioListPlay)
			{
				getProgromInfo();
				tryCheckLiveRoom();
			} else
			{
				// 当前是点播列表
				getChatRoomConData = null;
				// Sends null so the service clears any live-room data from the last radio.
				SRVLiveRoomRefresh(SolteTroApplication.mContext, getChatRoomConData);
				if (mPlayListData instanceof AlbumChaptersListData && mPlayListData.mList != null)
				{ // 加载更多
					int count = mPlayListData.mList.size();
					if (count == 1 || mPlayListData.playIndex == count - 1 && mPlayMode == PLAY_MODE_ORDER)
					{ // 只有一个节目，或顺序播放到最后一个节目
						refreshAlbumChaptersListData();
					}
				}
			}
		}
	}

	/**
	 * Only today's schedule is requested.
	 */
	private void getProgromInfo()
	{
		startRadioDetails(0);
	}

	/**
	 * Resumes from the fraction PlayPosLog saved for the current item and starts at 0 when none is
	 * stored. This path does not start the vehicle report timer.
	 */
	private void startPlaybackEngine()
	{
		LogUtils.x("test 播放");
		PlayPosLog playPosLog = new PlayPosLog();
		double pos = playPosLog.getPos(getCurPlayData());
		if(pos > 0) enginePlay(pos);
		else enginePlay(0);
		streamreeor = false;
	}

	/**
	 * Starts the five-minute vehicle report timer, then plays from pos, or from 0 when pos is not
	 * positive.
	 */
	private void startPlaybackEngine(double pos)
	{
		startUploadVehicleUers();
		if(pos > 0) enginePlay(pos);
		else enginePlay(0);
	}

	/**
	 * Sends the whole list, the start fraction, the buffer setting and the play mode just read
	 * from config to the service. The title and URL are refreshed first.
	 */
	private void enginePlay(double pos){
		GeneralBaseData data = getCurPlayData();
		if(null != data)
		{
			mTitle = data.name;
			mPlayUrl = data.url;
		}
		mPlayMode = GetConf.getInstance().getPlayMode();
		LogUtils.d("toPlay playmanager phone enginePlay pos " + pos);
		SRVplay(SolteTroApplication.mContext, mPlayListData, pos, SettingManager.getInstance().getPlayBuffer(), mPlayMode);
	}

	/**
	 * Besides stopping the service, it sends 0/0 position and 0/1 buffer messages, which also zero
	 * the state fields through sendMessage2UI.
	 */
	public void stop()
	{
		SRVstop(SolteTroApplication.mContext);
		resetTime2UI();
	}

	/**
	 * Only stored and returned here.
	 */
	private boolean mGoodState = false;

	public void setGoodState(boolean isGood)
	{
		mGoodState = isGood;
	}

	public boolean getGoodState()
	{
		return mGoodState;
	}

	/**
	 * 暂停
	 */
	public void pause()
	{
		// 停止车联网用户上报
		if (vehicleTimer != null)
		{
			vehicleTimer.cancel();
			vehicleTimer = null;
		}

		// The position is saved after the pause request. The Intent is handled later by the
		// service, so the fields still hold the last reported values.
		SRVpause(SolteTroApplication.mContext, true);
		savePlayPos();
	}

	private void savePlayPos()
	{
		savePlayPos(getPlayPos(), getPlayPosTime());
	}

	/**
	 * The fraction played: position 30000 of duration 120000 gives 0.25. It is 0 while the
	 * duration is unknown.
	 */
	private double getPlayPos(){
		double r = 0;
		if(mLastPlayDuration > 0) r = (double)mLastPlayPosition/(double)mLastPlayDuration;
		return r;
	}
	/**
	 * The raw position, or 0 when the duration is unknown, matching getPlayPos.
	 */
	private int getPlayPosTime(){
		int r = 0;
		if(mLastPlayDuration > 0) r = mLastPlayPosition;
		return r;
	}
	/**
	 * 保存播放的位置和时间（电台除外）
	 */
	private void savePlayPos(double pos, int time) {
		// Both the fraction and the time are stored per item; startPlaybackEngine reads back only
		// the fraction.
		GeneralBaseData curPlayData = getCurPlayData();
		if(curPlayData != null && !(curPlayData instanceof RadioData)){

			PlayPosLog playPosLog = new PlayPosLog();
			playPosLog.setPos(curPlayData, pos);
			playPosLog.setPosTime(curPlayData, time);
		}
	}

	public void resume()
	{
		LogUtils.DebugLog("PlayManager.resume");

		// When the data cap is reached, the pause is kept and the stop dialog is shown instead.
		if (checkFlowOver()) return;

		SRVpause(SolteTroApplication.mContext, false);
	}

	/**
	 * Duplicates are allowed, so a handler added twice gets each message twice. Passing true asks
	 * the service to send its current state.
	 */
	public void addHandler(Handler handler, boolean updataState)
	{
		if (handler != null)
		{
			mHandlers.add(handler);
			if (updataState)
				SRVupdatePlayState(SolteTroApplication.mContext);

		}
		LogUtils.DebugLog("PlayManager.addHandler mHandlers.size(): " + mHandlers.size());
	}

	public void refreshPlayState()
	{
		SRVupdatePlayState(SolteTroApplication.mContext);
	}

	/**
	 * ArrayList.remove(Object) removes only the first occurrence of a handler added twice.
	 */
	public void removeHandler(Handler handler)
	{
		mHandlers.remove(handler);
		LogUtils.DebugLog("PlayManager.removeHandler mHandlers.size(): " + mHandlers.size());
	}

	public double getBufferPos()
	{
		return mLastPlayBufferPos;
	}

	/**
	 * A denominator of 1 makes sendMessage2UI compute 0/1·100, which sets the buffer level to 0; a
	 * denominator of 0 would leave it unchanged.
	 */
	private void resetTime2UI()
	{
		Message msg = new Message();
		msg.what = 1001; // 播放位置
		msg.arg1 = 0;
		msg.arg2 = 0;
		sendMessage2UI(msg);
		
		Message msg1 = new Message();
		msg1.what = 1010; // 缓冲进度
		msg1.arg1 = 0;
		msg1.arg2 = 1;
		sendMessage2UI(msg1);
	}

	/**
	 * The state fields are updated before the message is sent on, and some messages are dropped. A
	 * state equal to the last one is not forwarded. A stop state sets the state to 0, clears
	 * recording, and is not forwarded either. RE_PLAY_STATE is always stored and forwarded as a
	 * PLAY_STATE message.
	 */
	private void sendMessage2UI(Message msg)
	{
		switch (msg.what)
		{
			case PlaybackEngine.MSG_WHAT_PLAY_ERROR: // 播放错误
				if(msg.arg1 == PlaybackEngine.MSG_ARG1_STREAM_BROKEN)
				{
					LogUtils.x("服务器地址播放源出现问题了！");
				}
				break;
				
			case PlaybackEngine.MSG_WHAT_PLAY_STATE: // 播放状态变化
				if (msg.arg1 == PlaybackEngine.MSG_ARG1_PLAY_STATE)
				{
					LogUtils.d("sync playmanager play state last " + mLastPlayState + " new state " + msg.arg2);
					if (mLastPlayState == msg.arg2){
						return;
					}
					mLastPlayState = msg.arg2;
					if (mLastPlayState == PlaybackEngine.MSG_ARG2_PLAY_STATE_STOP)
					{
						mRecording = false;
						LogUtils.d("sync playmanager play state msg.arg2 == PlaybackEngine.MSG_ARG2_PLAY_STATE_STOP " + mLastPlayState);
						mLastPlayState = 0;
						return;
					}
				} else if (msg.arg1 == PlaybackEngine.MSG_ARG1_RECORD)
				{
					if (msg.arg2 == PlaybackEngine.MSG_ARG2_RECORD_STOPPED)
					{
						mRecording = false;
					}
				}else if (msg.arg1 == PlaybackEngine.MSG_ARG1_POSITION)
				{
					mLastPlayPosition = msg.arg2;
				}else if (msg.arg1 == PlaybackEngine.MSG_ARG1_DURATION)
				{
					mLastPlayDuration = msg.arg2;
				} else if (msg.arg1 == PlaybackEngine.MSG_ARG1_RE_PLAY_STATE)
				{
					mLastPlayState = msg.arg2;
					LogUtils.d("sync playmanager play state msg.arg1 == PlaybackEngine.MSG_ARG1_RE_PLAY_STATE " + mLastPlayState);
					msg.arg1 = PlaybackEngine.MSG_ARG1_PLAY_STATE;
				}
			break;
			case 1001: // 播放位置
				mLastPlayPosition = msg.arg1;
				mLastPlayDuration = msg.arg2;
				break;
				
			case 1010: // 缓冲进度
				if(msg.arg2 > 0)
				{
				  // For example, arg1 30 and arg2 120 give 25.0. arg2 0 leaves the old value.
				  double tmp = (double)msg.arg1/(double)msg.arg2;
				  double ratio = (100*tmp);
				  mLastPlayBufferPos = ratio;
				}
				break;
		}
		
		// Each handler gets its own Message copy, because one Message object cannot sit in several
		// queues.
		for (int i = 0; i < mHandlers.size(); i++)
		{
			Message message = new Message();
			message.copyFrom(msg);
			mHandlers.get(i).sendMessage(message);
		}
	}

	/**
	 * The flag is set before the service confirms. A stop state or a record-stopped message clears
	 * it.
	 */
	public void StartToRecord()
	{
		mRecording = true;
		SRVStartToRecord(SolteTroApplication.mContext);
		LogUtils.DebugLog("实时录音 ...");
	}
	
	
	
	/**
	 * 写入流量记录（录音播放除外）
	 */
	protected void flushFlow() {
		if (getPlayType() != PlayType_RecordListPlay) {
			FlowManager.WriteFlowToFile();
		}
	}

	public void StopToRecord()
	{
		mRecording = false;
		SRVStopToRecord(SolteTroApplication.mContext);
	}

	public boolean Recording()
	{
		return mRecording;
	}

	/**
	 * The value goes in the "seek" extra, the same key SRVplay uses for the start fraction.
	 */
	public void seek(double persent)
	{
		LogUtils.DebugLog("PlayManager.SeekToPlay " + persent);
		SRVseek(SolteTroApplication.mContext, persent);
	}

	public String getPlayUrl()
	{
		return mPlayUrl;
	}

	/**
	 * Re-read from config each time, so changes made elsewhere are seen.
	 */
	public int getPlayMode()
	{
		mPlayMode = GetConf.getInstance().getPlayMode();
		return mPlayMode;
	}

	/**
	 * 切换播放模式
	 */
	public void changePlayMode()
	{
		// Album, AOD and record lists cycle 0→1→2→3→0, so RANDOM (3) goes to 4 and wraps to ORDER.
		// Alarm playback always sets single-item repeat. Other list kinds change nothing. The new
		// mode is saved and sent to the service.
		switch (getPlayType())
		{
			case PlayType_AlbumListPlay :
			case PlayType_AodListPlay :
			case PlayType_RecordListPlay :

				mPlayMode++;
				if (mPlayMode > PLAY_MODE_RANDOM)
				{
					mPlayMode = PLAY_MODE_ORDER;
				}
				/* Toast提示用户模式切换 */
				String mode = "";
				switch (mPlayMode)
				{
					case PlayManager.PLAY_MODE_ORDER :

						mode = "顺序播放";

						break;
					case PlayManager.PLAY_MODE_CYCLE :

						mode = "单曲循环";

						break;
					case PlayManager.PLAY_MODE_LIST_CYCLE :

						mode = "循环播放";

						break;
					case PlayManager.PLAY_MODE_RANDOM :

						mode = "随机播放";

						break;
					default :
						break;
				}
				/**
				 * 用Toast提示用户当前更改的播放模式
				 */
				if (SolteTroApplication.mContext != null && !mode.equals(""))
				{
					Toast.makeText(SolteTroApplication.mContext, mode, Toast.LENGTH_SHORT).show();
				}

				// 写入配置文件
				GetConf.getInstance().setPlayMode(mPlayMode);
				SRVchangePlayMode(SolteTroApplication.mContext, mPlayMode);
				break;

			case PlayManager.PlayType_AlarmPlay :
				System.out.println("PlayType_AlarmPlay");
				mPlayMode  = PlayManager.PLAY_MODE_CYCLE;
				// 写入配置文件
				GetConf.getInstance().setPlayMode(mPlayMode);
				SRVchangePlayMode(SolteTroApplication.mContext, mPlayMode);

				break;
		}

	}

	public boolean isPause()
	{
		return isPause(mLastPlayState);
	}

	/**
	 * Counts state 0 as paused as well as 8.
	 */
	public boolean isAlarmPause()
	{
		return mLastPlayState == 8 || mLastPlayState == 0;
	}

	public boolean isStop()
	{
		return isStop(mLastPlayState);
	}

	public static boolean isPause(int playState)
	{
		return playState == 8;
	}

	/**
	 * Buffering states 1 to 3 count as playing, because they are neither stop nor pause states.
	 */
	public static boolean isPlaying(int playState)
	{
		return !isStop(playState) && !isPause(playState);
	}

	/**
	 * Four codes mean stopped: 0, 6, -9 and -7.
	 */
	public static boolean isStop(int playState)
	{
		boolean ret = false;
		if (playState == 0 || playState == 6 || playState == -9
				|| playState == -7)
		{
			ret = true;
		}
		return ret;
	}

	public boolean isBuffering()
	{
		return isBuffering(mLastPlayState);
	}

	public static boolean isBuffering(int playState)
	{
		boolean ret = false;
		if (playState == 1 || playState == 2 || playState == 3)
		{
			ret = true;
		}
		return ret;
	}
	
	public boolean isFromSrvRadio()
	{
		return CommUtils.isFromSrvRadio(((GeneralBaseData)getCurPlayData()).id);
	}

	private boolean checkVaild()
	{
		boolean ret = false;
		if (mPlayListData instanceof RadioListData)
		{
			ret = true;
		} else if (mPlayListData instanceof AodListData)
		{
			AodData data = (AodData) mPlayListData.getCurPlayData();
			if (CommUtils.existIgnoreCase(data.url, "http://"))
			{
				ret = true;
			} else
			{
				ret = false;
			}
		} else if (mPlayListData instanceof AlbumChaptersListData)
		{
			AlbumChaptersListData acld = (AlbumChaptersListData) mPlayListData;
			ChaptersData data = (ChaptersData) acld.getCurPlayData();
			//判断列表的数量，防止越界
			if (data != null && acld.playIndex < acld.mList.size()){
				if (CommUtils.existIgnoreCase(data.url, "http://"))
				{
					ret = true;
				} else
				{
					ret = false;
				}
			}
		} else if (mPlayListData instanceof RecordListData)
		{
			ret = false;
		}
		return ret;
	}

	public void setHasShownWarnningDialog(boolean hasShown)
	{
		hasShownWarnningDialog = hasShown;
	}

	/**
	 * Clears the service-side timer and all three stored fields, so the UI shows no timed stop.
	 */
	public void removeCheckTimerStopMessage()
	{
		SRVremoveCheckTimerStopMessage(SolteTroApplication.mContext);
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopHour", "");
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopMinute", "");
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopSeconds", "");
	}

	/**
	 * Stores the hour and minute as strings for the UI to restore; the service keeps the actual
	 * timer.
	 */
	public void setTimerStop(int hour, int minute)
	{
		SRVsetTimerStop(SolteTroApplication.mContext, hour, minute);
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopHour", Integer.toString(hour));
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopMinute", Integer.toString(minute));
	}

	/**
	 * The argument must be an AlbumChaptersListData. Its playIndex is set to where the current
	 * item sits in it, so swapping lists keeps the same item selected.
	 */
	public void setmPlayListData(BaseListData playListData)
	{
		AlbumChaptersListData pld = (AlbumChaptersListData)playListData;
		GeneralBaseData playData = mPlayListData.getCurPlayData();
		pld.playIndex = pld.getPlayIndex(playData);
		mPlayListData = playListData;
	}


	/**
	 * 初始化引擎，并准备播放
	 */
	public void initPlaybackEngineAndPlay()
	{
		// Stops first, so the service does not play two items at once.
		stop();
		startPlaybackEngine();
	}

	/**
	 * 初始化引擎，并准备播放
	 */
	public void initPlaybackEngineAndPlay(double pos)
	{
		stop();
		startPlaybackEngine(pos);
	}
	/**
	 * Every SRV helper ends here. An explicit Intent with an action is passed to startService,
	 * which also starts PlayServer if it is not running.
	 */
	public static void startPlayService(Context context, Intent i)
	{
		context.startService(i);
	}

	public static void SRVseek(Context context, double v)
	{
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("seek");
		i.putExtra("seek", v);
		i.putExtra("LianTongLog",LogUtils.LianTongErrorShow);
		startPlayService(context, i);
	}

	public static void SRVsetChannel(Context context, String channel)
	{
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("setchannel");
		i.putExtra("setchannel", channel);
		startPlayService(context, i);
	}

	/**
	 * putExtra compiles only because BaseListData is Serializable or Parcelable. The whole list
	 * travels so the service can move between items itself.
	 */
	public static void SRVplay(Context context, BaseListData data, double pos,int buffertime,int playMode)
	{
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("play");
		i.putExtra("playData", data);
		i.putExtra("seek",pos);
		i.putExtra("playMode",playMode);
		i.putExtra("SetBufferTime",buffertime);
		i.putExtra("LianTongLog",LogUtils.LianTongErrorShow);
		startPlayService(context, i);
	}

	public static void SRVpause(Context context, boolean v)
	{
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("pause");
		i.putExtra("pause", v);
		startPlayService(context, i);
	}
	
	/**
	 * This helper and the next send their flag under the "pause" extra key, as SRVpause does.
	 */
	public static void SRVLogEnable(Context context, boolean v)
	{
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("log");
		i.putExtra("pause", v);
		startPlayService(context, i);
	}
	
	public static void SRVAutoTestEnable(Context context, boolean v)
	{
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("autotest");
		i.putExtra("pause", v);
		startPlayService(context, i);
	}

	public static void SRVstop(Context context)
	{
        Intent i = new Intent(context, PlayServer.class);
        i.setAction("stop");
        startPlayService(context, i);
        
	}

    public static void SRVStartToRecord(Context context)
    {
        Intent i = new Intent(context, PlayServer.class);
        i.setAction("StartToRecord");
        startPlayService(context, i);
    }

    public static void SRVStopToRecord(Context context)
    {
        Intent i = new Intent(context, PlayServer.class);
        i.setAction("StopToRecord");
        startPlayService(context, i);
    }

	public static void SRVsetTimerStop(Context context, int hour, int minute) {
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("SetTimerStop");
		i.putExtra("hour", hour);
		i.putExtra("minute", minute);
		startPlayService(context, i);
	}

	private void SRVchangePlayMode(Context context, int v) {
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("changePlayMode");
		i.putExtra("playMode", v);
		startPlayService(context, i);
	}

	private void SRVremoveCheckTimerStopMessage(Context context)
	{
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("removeCheckTimerStopMessage");
		startPlayService(context, i);
	}
	
	private void SRVupdatePlayState(Context context)
	{
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("updateState");
		startPlayService(context, i);
	}
	
	/**
	 * Does nothing with a null context, unlike the other helpers.
	 */
	private void SRVRefreshPlayState(Context context,BaseListData data)
	{
		if (context != null)
		{
			Intent i = new Intent(context, PlayServer.class);
			i.setAction("refreshBaseListData");
			i.putExtra("playData", data);
			startPlayService(context, i);
		}
		
	}

    public static void SRVEmptyFlow(Context context)
    {
        Intent i = new Intent(context, PlayServer.class);
        i.setAction("emptyFlow");
        startPlayService(context, i);
    }
    protected void SRVLiveRoomRefresh(Context context, GetChatRoomConData data)
    {
		LogUtils.d("playmanager liveroom refresh ok SRVLiveRoomRefresh");
        Intent i = new Intent(context, PlayServer.class);
        i.setAction("liveRoomRefresh");
        i.putExtra("liveRoomData", data);
        startPlayService(context, i);
    }
    
    /**
     * data must be non-null, because its name is logged before the Intent is built.
     */
    protected void SRVCurProgramOver(Context context, ProgramData data)
    {
    	LogUtils.d("playmanager SRVCurProgramOver " + data.name);
        Intent i = new Intent(context, PlayServer.class);
        i.setAction("ACTION_Cur_Programe_Over");
        i.putExtra("EXTRA_Cur_Programe_Over",data);
        startPlayService(context, i);
    }

	/**
	 * 检测是否流量已经超额了，而且不是wifi网络
	 * 
	 * @return true流量超额，可显示弹窗，提示超额，false,不影响继续播放
	 */
	private boolean checkFlowOver()
	{
		// A local AodData file and record lists are never blocked, and neither is playback on
		// Wi-Fi. The result is true only with the cap check on, the cap reached, and a non-Wi-Fi
		// network.
		boolean ret = false;
		if (mPlayListData != null && SettingManager.getInstance().isCheckOverflow() && flowManager.OverflowMax() && !(mPlayListData instanceof RecordListData))
		{
			if (mPlayListData instanceof AodListData)
			{
				AodData data = (AodData) getCurPlayData();
				if (data != null && data.isLocalFile()) return false;
			}
			if (!CommUtils.isWifi(SolteTroApplication.mContext))
			{
				BaseFragmentActivity activity = SolteTroApplication.mContext instanceof BaseFragmentActivity ? (BaseFragmentActivity) SolteTroApplication.mContext : null;
				if (activity != null && !activity.isFinishing())
				{
					activity.StopPlayDialog();
				}
				ret = true;
			}
		}
		return ret;
	}


	public int getLastState()
	{
		LogUtils.DebugLog("PlayManager.getLastState mLastPlayState: " + mLastPlayState);
		return mLastPlayState;
	}

	/**
	 * Only an AlbumChaptersListData with moreData asks for more. moreData's id is the page number.
	 * A new page object replaces mPage on every call, and the reply reaches mHandler as 200 or
	 * 202.
	 */
	public void refreshAlbumChaptersListData()
	{
		if (mPlayListData instanceof AlbumChaptersListData)
		{
			LogUtils.d("sync refreshAlbumChaptersListData");
			AlbumChaptersListData data = (AlbumChaptersListData) mPlayListData;
			if (data.moreData != null)
			{
				UploadAlbumData uploadAlbumData = new UploadAlbumData();
				uploadAlbumData.amd = ((AlbumData) data.album).id;
				uploadAlbumData.pno = ((MoreData) data.moreData).id;
				uploadAlbumData.csb = data.album.sort_by;
				
				LogUtils.d("sync refreshAlbumChaptersListData do");
				mPage = new AlbumDetailsPage(data.refreshUrl, uploadAlbumData, mHandler, null,true);
				mPage.refresh(uploadAlbumData);
			}
		}
	}

	/**
	 * Merges src into dst. A matched item, by equals or by id, is moved to the end, and playIndex
	 * shifts down if the match was before it. For example, dst [A,B,C] at index 2 with src [B,D]
	 * becomes [A,C,B,D] at index 1, still on C. An item equal to the current one becomes the new
	 * playIndex.
	 */
	private void mergeData2List(AlbumChaptersListData src, AlbumChaptersListData dst)
	{
		GeneralBaseData curData = dst.getCurPlayData();
		// 将源数据加入到目标数据
		for (int i = 0; i < src.mList.size(); i++)
		{
			boolean find = false;
			GeneralBaseData d = null;
			int j = 0;
			for (j = 0; j < dst.mList.size(); j++)
			{
				d = (GeneralBaseData)src.mList.get(i);
				if (d.equals(dst.mList.get(j)) || d.id.equals(((GeneralBaseData)dst.mList.get(j)).id))
				{
					find = true;
					break;
				}
			}
			if (!find)
			{
				dst.mList.add(d);
			} else
			{
				dst.mList.remove(j);
				if (j < dst.playIndex) dst.playIndex--;
				dst.mList.add(d);
			}
			if (TextUtils.isEmpty(((AlbumData) dst.album).logo))
			{
				((AlbumData) dst.album).logo = ((AlbumData) src.album).logo;
			}
			if (d.equals(curData))
			{
				dst.playIndex = dst.mList.size() - 1;
			}
		}
	}

	/**
	 * The new page is merged only into a chapter list of the same album id; other replies are
	 * ignored. After merging, moreData moves forward, the UI gets Refresh_AlbumList, and the
	 * service gets the merged list.
	 */
	private void initAlbumChaptersListData()
	{
		LogUtils.d("sync initAlbumChaptersListData");
		if (mPage.mData.size() > 0)
		{
			AlbumChaptersListData data = (AlbumChaptersListData) mPage.mData.get(0).mData;
			
			LogUtils.d("sync initAlbumChaptersListData data logo " + ((AlbumData)data.album).logo);
			
			if (mPlayListData instanceof AlbumChaptersListData)
			{
				AlbumChaptersListData dataList = (AlbumChaptersListData)mPlayListData;
				if (data.album != null && dataList.album != null)
				{
					if (!((AlbumData) data.album).id.equals(((AlbumData) dataList.album).id))
					{
						LogUtils.d("sync initAlbumChaptersListData data logo return 1");
						return;
					} else
					{
						mergeData2List(data, (AlbumChaptersListData) mPlayListData);
						LogUtils.d("sync initAlbumChaptersListData data logo " + ((AlbumData)data.album).logo + ((AlbumData)((AlbumChaptersListData) mPlayListData).album).logo);
					}
				}else{
					LogUtils.d("sync initAlbumChaptersListData data logo return 2");
					return;
				}
				mPlayListData.moreData = data.moreData;

				Message msg = new Message();
				msg.what = Refresh_AlbumList;
				sendMessage2UI(msg);
				
				SRVRefreshPlayState(SolteTroApplication.mContext, mPlayListData);
			}
		}
	}
	
	/**
	 * Stores the seconds so the UI can show them; removeCheckTimerStopMessage and an empty timer
	 * event clear them.
	 */
	public void setTimerStop(long seconds)
	{
		SRVsetTimerStop(SolteTroApplication.mContext, seconds);
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopSeconds", Long.toString(seconds));
	}
	
	/**
	 * -1 is sent to the service but not stored; play() blanks the stored value itself before
	 * calling with -1.
	 */
	public void setJiStop(int ji)
	{
		SRVsetJiStop(SolteTroApplication.mContext, ji);
		if (ji != -1)
		{
			PrefUtils.setPrefString(SolteTroApplication.mContext, "stopJis", String.valueOf(ji));
		}
	}
	
	public void getStopJi()
	{
		SRVgetStopJi(SolteTroApplication.mContext);
	}

	public static void SRVsetTimerStop(Context context, long seconds) {
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("SetTimerStop_Seconds");
		i.putExtra("seconds", seconds);
		startPlayService(context, i);
	}

	public static void SRVsetJiStop(Context context, int ji) {
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("SetTimerStop_Jis");
		i.putExtra("jis", ji);
		startPlayService(context, i);
	}

	public static void SRVgetStopJi(Context context) {
		Intent i = new Intent(context, PlayServer.class);
		i.setAction("GetTimerStop_Jis");
		startPlayService(context, i);
	}
	
	public void setProgramData(ProgramData data) {
		mCurrentProgramData = data;
	}
	
	public ProgramData getCurrentProgramData(){
		return mCurrentProgramData;
	}
	
	/**
	 * The station id comes from the detail page's radio for program-list play, and from the
	 * current item otherwise. A request is sent only for day 0 and only when none is pending. The
	 * date is formatted as yyyyMMdd, and curPData is cleared until the reply.
	 */
	private void startRadioDetails(int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");

		UpRadioProgramSchedulePageData upload = new UpRadioProgramSchedulePageData();

		if(getPlayType() == PlayType_ProgramListPlay) {
			RadioDetailsPageData programListData = (RadioDetailsPageData)getPlayListData();
			if(programListData.radio != null) {
				upload.chi = ((RadioData)programListData.radio).id;
			}
		}else {
			if (getCurPlayData() != null) {
				upload.chi = ((GeneralBaseData) getCurPlayData()).id;
			}
		}
		
		if (day == 0 && radioDataToday == null)
		{
			calendar.add(Calendar.DAY_OF_MONTH, day);
			String time = sf.format(calendar.getTime());
			upload.dte = time;
			upload.date = "0";
			radioDataToday = new RadioProgramSchedulePage(upload, mHandler1, null);
			curPData = null;
			radioDataToday.refresh(upload);
		}
	}

	/**
	 * Returns the page object for today, which may still be loading; other days get null.
	 */
	public RadioProgramSchedulePage getRadioDetails(int day)
	{
		RadioProgramSchedulePage data = null;
		startRadioDetails(day);
		
		if (day == 0) data = radioDataToday;

		return data;
	}

	/**
	 * Null callbacks are ignored; duplicates are not checked.
	 */
	public void addPlayInfoChangeCallback(IPlayInfoChangeCallback cb)
	{
		if(cb != null)
			mPlayInfoChangeCallbacks.add(cb);
	}
	public void removePlayInfoChangeCallback(IPlayInfoChangeCallback cb)
	{
		if(cb != null)
			mPlayInfoChangeCallbacks.remove(cb);
	}
	
	private void notifyPlayInfoChangeCallback()
	{
		for (int i = 0; i < mPlayInfoChangeCallbacks.size(); i++)
		{
			IPlayInfoChangeCallback cb = mPlayInfoChangeCallbacks.get(i);
			cb.playInfoChanged();
		}
	}
	private void notifyPlayIndexChangeCallback()
	{
		for (int i = 0; i < mPlayInfoChangeCallbacks.size(); i++)
		{
			IPlayInfoChangeCallback cb = mPlayInfoChangeCallbacks.get(i);
			cb.playIndexChanged();
		}
	}
	
	/**
	 * Handles chapter-page replies, data-flow changes, live-room replies and the delayed callback
	 * notifications.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 200: // 专辑章节加载成功
				case 202:
					initAlbumChaptersListData();
					sendMessage2UI(msg);
					break;
					
				case FlowManager.MSG_WHAT_FLOW_CHANGE: // 流量变化
					// Checked only off Wi-Fi, for network sources, and with traffic control on. At
					// the cap, playback pauses and the stop dialog is shown once. Below it, the
					// warning dialog is shown once per crossing of the warning level. For example,
					// warn, then cap, then usage falls: each flag resets only when its own level
					// is no longer exceeded.
					boolean isWifi = CommUtils.isWifi(SolteTroApplication.mContext);
					if (!isWifi)
					{
						if (checkVaild()) 
						{
							LogUtils.DebugLog("FlowManager.MSG_WHAT_FLOW_CHANGE");
							if(SettingManager.getInstance().isTrafficControl())
							{
								if (SettingManager.getInstance().isCheckOverflow() && flowManager.OverflowMax()) 
								{
									PlayManager.getInstance().pause();
								}
								
								if (SettingManager.getInstance().isCheckOverflow() && flowManager.OverflowMax() && !hasShownStopPlayDialog)
								{
									final BaseFragmentActivity activity = SolteTroApplication.mContext instanceof BaseFragmentActivity ? (BaseFragmentActivity) SolteTroApplication.mContext : null;
									if (activity != null && !activity.isFinishing() ) {
											
										activity.StopPlayDialog() ;
										
									}
									// Reaching the cap also marks the warning as shown, so the
									// warning dialog does not follow the stop dialog.
									hasShownStopPlayDialog = true;
									hasShownWarnningDialog = true;
								} else
								{
									if (!flowManager.OverflowMax()) 
									{
										hasShownStopPlayDialog = false;
									}
									
									if (flowManager.WarnningOverflow() && !hasShownWarnningDialog)
									{
										final BaseFragmentActivity activity = SolteTroApplication.mContext instanceof BaseFragmentActivity ? (BaseFragmentActivity) SolteTroApplication.mContext : null;
										if (activity != null && !activity.isFinishing() ) {
												
											activity.FlowWarningDialog() ;
											
										}
										
										hasShownWarnningDialog = true;
									} else
									{
										if (!flowManager.WarnningOverflow()) 
										{
											hasShownWarnningDialog = false;
										}
									}
								}
							}
						}
					}
					break;

				// The first result becomes the live-room data. If it has no radio and its p_id
				// matches the current program, the playing radio is attached, and the program is
				// added when the radio's list is empty or its current program differs.
				case 6810: // 直播间信息获取成功
				case 6812:
					getChatRoomPageRepeat = 0;
					if (getChatRoomConPage != null && getChatRoomConPage.mData != null && getChatRoomConPage.mData.size() > 0)
					{
						getChatRoomConData = getChatRoomConPage.mData.get(0);
						if (getChatRoomConData.radioData == null && getCurPlayData() instanceof RadioData)
						{
							RadioData curData = (RadioData) getCurPlayData();
							if (getCurProgramData() != null && getCurProgramData().id.equals(getChatRoomConData.p_id))
							{
								getChatRoomConData.radioData = curData;
								if (getChatRoomConData.radioData.programList.size() <= 0
										|| !getChatRoomConData.radioData.getCurPData().id.equals(getCurProgramData().id))
								{
									getChatRoomConData.radioData.programList.add(getCurProgramData());
								}
							}
						}
						updateLiveRoomState();
					}
					break;

				// Up to three retries for the current program; after that the counter resets
				// without another query.
				case 6811: // 直播间信息获取失败，重试
					if (getChatRoomPageRepeat < 3)
					{
						if (getCurProgramData() != null)
						{
							checkIsLiveRoom(getCurProgramData().id);
						}
						getChatRoomPageRepeat++;
					} else
					{
						getChatRoomPageRepeat = 0;
					}
					break;

				case MSG_WHAT_NotifyPlayInfoChange:
					notifyPlayInfoChangeCallback();
					break;

				case MSG_WHAT_NotifyPlayIndexChange:
					notifyPlayIndexChangeCallback();
					break;

				default:
					break;
			}
		}
	};
	
    /**
     * playInfoChanged fires one second after a title change, and playIndexChanged one second after
     * play() or an index change.
     */
    public interface IPlayInfoChangeCallback
    {
        public void playInfoChanged();
        public void playIndexChanged();
    }
    
	/**
	 * schedule(task, delay) runs the task once, 5 × 60 × 1000 = 300000 ms after the timer is
	 * created. pause() and release() cancel it, and startUploadVehicleUers replaces it.
	 */
	private Timer vehicleTimer = null;

	// 当前播放列表是否为录音类型
	public boolean isRecordType() {
		// Delegates to the current list, which must be non-null.
		return mPlayListData.isRecordType();
	}

	/**
	 * Any earlier timer is cancelled before a new one starts, so at most one report is pending.
	 * The task runs on the Timer's background thread and sends the headset and Bluetooth state
	 * with replies going to mHandler.
	 */
	public void startUploadVehicleUers()
	{
		TimerTask vehicleTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				UpVehicleUsersPageData vData = new UpVehicleUsersPageData();
				vData.aux = CommUtils.getHeadSetState(SolteTroApplication.mContext);
				vData.bto = CommUtils.getBluetoothState();
				VehicleUsersPage vPage = new VehicleUsersPage(vData, mHandler, null);
				vPage.refresh(vData);
			}
		};
		if (vehicleTimer != null)
		{
			vehicleTimer.cancel();
			vehicleTimer = null;
		}
		vehicleTimer = new Timer();
		vehicleTimer.schedule(vehicleTimerTask, 5 * 60 * 1000);
	}
}
