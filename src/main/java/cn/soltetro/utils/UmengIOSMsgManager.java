/*
 * Sends a tagged request to the push-message server and keeps one repeating alarm that fires
 * SolteTro_UmengInfoIOSReceiver for the next request. The constructor picks a context, falling
 * back to the application-wide one, then builds the protocol around mHandler and starts location.
 * start() refuses to run while a request is pending, records its tag in lastTig, sends the request
 * and re-arms the alarm through queryPushMsg. Replies arrive at mHandler, which clears lastTig so
 * the next start() can proceed, and on success hands the data to a viewer and stores the fetch
 * time and interval.
 */
package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UmengMsgProtocol;
import cn.soltetro.protocol.UpPhoneInfoData;
import cn.privilin.cloudfm.Location;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.baidu.mobstat.StatService;

import java.util.Calendar;

/**
 * Polls the push-message server through UmengMsgProtocol and keeps one repeating alarm that fires
 * SolteTro_UmengInfoIOSReceiver for the next poll.
 */
@SuppressLint("HandlerLeak")
public class UmengIOSMsgManager {
	/**
	 * Static, so every instance shares the context most recently given to any constructor.
	 */
	private static Context mContext;
	private UmengMsgProtocol mUmengProtocol;
	
	public AlarmManager mAlarmManager = null;
	public PendingIntent mPushQueryIntent = null;
	
	/**
	 * A null context falls back to the application context; if both are null, the alarm manager
	 * and the protocol stay unset.
	 */
	public UmengIOSMsgManager(Context context){
		if(context != null){
			mContext = context;
		} else {
			mContext =SolteTroApplication.mContext; 
		}
		if (mContext != null) {
			mAlarmManager  = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			mUmengProtocol = new UmengMsgProtocol(null, mHandler, null);
			mUmengProtocol.setShowWaitDialogState(false);
			startLocation();
		}
	}
	
	public void startLocation() {//定位
    	LogUtils.DebugLog("Umeng PushMsgManager Location start() mContext=" + mContext);
        Location location = new Location(mContext, mHandler);
        location.startLocation();
    }
    
    
    /**
     * Field initializers run before the constructor body, so mHandler already exists when the
     * constructor passes it to the protocol and to Location.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.x("Umeng IOS handleMessage msg.what: " + msg.what);
			switch (msg.what) {
			case 530://请求成功
				if(LogUtils.LOG_ON) {
					CommUtils.showToast(mContext, lastTig + " is end. ok");
				}
				lastTig = null;
				StatService.onEvent(mContext, "get_IOS_bind_ok", "获取IOSgetBind成功", 1);
				
				UmengData data = mUmengProtocol.getUmengData();
				
				// An explicit data_type of "android" or "ios" picks the viewer; otherwise a
				// dufaultIMEI of 40 or more characters selects the iOS one, e.g. an empty
				// data_type with a 64-character value goes to uMengIOSShow, with a 15-character
				// value to uMengShow.
				if(data.data_type.equals("android")){
					uMengShow umengShow = uMengShow.getInstance(mContext);
					umengShow.ShowUmeng(mContext,data);
				}else if(data.data_type.equals("ios")){
					uMengIOSShow umengShow = uMengIOSShow.getInstance(mContext);
					umengShow.ShowUmeng(mContext,data);
				}else if(data.dufaultIMEI.length()>=40){
					uMengIOSShow umengShow = uMengIOSShow.getInstance(mContext);
					umengShow.ShowUmeng(mContext,data);
				}else{
					uMengShow umengShow = uMengShow.getInstance(mContext);
					umengShow.ShowUmeng(mContext,data);
				}
				
				// 记录本次拉取时间和间隔（至少10分钟）
				CommUtils.GTD gtd = CommUtils.getIOSGTD(mContext);
				gtd.lastTime = System.currentTimeMillis();
				// getPushDuration is in seconds: 300 gives 300000 ms, below the 600000 ms floor,
				// so 600000 is stored, while 1800 keeps 1800000.
				gtd.offTime = data.getPushDuration() * 1000;
				if (gtd.offTime < 10 * 60 * 1000) {
					gtd.offTime = 10 * 60 * 1000;
				}
				// Saved under the iOS GTD path, apart from the record UmengMsgManager keeps.
				ObjectUtils.saveObjectData(gtd, CommUtils.getAppGBIOSPath(mContext));
				
				break;
			case 531://拉取信息失败
				if(LogUtils.LOG_ON) {
					CommUtils.showToast(mContext, lastTig + " is end. error");
				}
				lastTig = null;
				// arg1 of -99999 is logged as the no-network event, any other failure as a general
				// error.
				if (msg.arg1 == -99999) {
					StatService.onEvent(mContext, "get_IOS_bind_no_network", "获取IOSgetbind没有网络", 1);
				} else {
					StatService.onEvent(mContext, "get_IOS_bind_err", "获取IOSgetbind失败", 1);
				}
				
				break;
			default:
				break;
			}
		}
	};
    
	private String lastTig = null;
	public void start(String tig){
		// Any pending request blocks a new one whatever its tag; the toast only marks a repeat of
		// the same tag.
		if (lastTig != null) {
			if (lastTig.equals(tig)) {
				if(LogUtils.LOG_ON) {
					CommUtils.showToast(mContext, tig + " is running. " + tig);
				}
			}
			return;
		}

		lastTig = tig;
		if(LogUtils.LOG_ON) {
			CommUtils.showToast(mContext, lastTig+" is begin.");
		}
		
		UpPhoneInfoData updata=new UpPhoneInfoData();
		updata.uak = "YOUR_UMENG_APPKEY";
		updata.tig = tig;
		
		StatService.onEvent(mContext, "get_IOS_bind", "获取IOSgetBind开始", 1);
		if (mUmengProtocol != null) {
			mUmengProtocol.refresh(updata);
		} else {
			mUmengProtocol = new UmengMsgProtocol(null, mHandler, null);
			// 不显示等待对话框
			mUmengProtocol.setShowWaitDialogState(false);
			mUmengProtocol.refresh(updata);
		}
		
		// 由push触发时，后续轮询按alarm处理
		if (tig.equals("push")) {
			if(mContext != null){
				StatService.onEvent(mContext, "IOS_bd_push_3", "getIOSBind闹铃到，由push触发", 1);
			}
			// The request already sent keeps "push"; only the alarm extra changes, so the next
			// alarm-fired poll reports "alarm".
			tig = "alarm";
		}
		queryPushMsg(tig);
	} 
	
	
	/**
	 * 轮询接口--
	 * 定时的轮询接口，获取持续时间，
	 * 关闭当前的定时器，开始轮询。
	 */
	public void queryPushMsg(String tig) {
		// Uses the duration the protocol holds at call time, in seconds; e.g. 900 puts the first
		// trigger 15 minutes from now and repeats every 900000 ms.
		int duration = mUmengProtocol.getPushDuration();

		LogUtils.x("Umeng IOS PushMsgManager "+duration+" 秒后开始轮询PUSH信息 tig " + tig);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, duration);

		Intent intentam = new Intent(mContext, SolteTro_UmengInfoIOSReceiver.class); // 定时启动Receiver
		// This action and receiver differ from UmengMsgManager's, so the two managers'
		// PendingIntents never match and neither cancels the other's alarm.
		intentam.setAction("android.intent.action.soltetro.IOS.QUERY_UMENG"); // 定时启动intent
		intentam.putExtra("tig", tig);
		// Request code 0 with the same receiver and action yields a matching PendingIntent, so
		// FLAG_UPDATE_CURRENT refreshes the tig extra and the cancel below drops the alarm from an
		// earlier call, leaving one schedule; Android 12 and later require the mutability flag.
		mPushQueryIntent = PendingIntent.getBroadcast(mContext, 0, intentam,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mAlarmManager.cancel(mPushQueryIntent);
		// Repeats every duration seconds after the first trigger.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP
				, calendar.getTimeInMillis(), duration * 1000L, mPushQueryIntent);
	}
	
}
