/*
 * Handles the alarm-alert broadcast by rebuilding an Alarm from parcel bytes in the intent,
 * reloading the stored alarm by its id, and either deleting a one-shot alarm or scheduling the
 * next alert. It then plays the alarm's station through PlayManager and sets a stop timer from the
 * alarm's hours and minutes. If an SD card is present and recording is enabled, it starts
 * recording one second later through the handler. Finally it brings up the main activity, and any
 * other action is only logged.
 */
package cn.privilin.cloudfm.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.widget.Toast;

import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.RadioItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * Receives alarm alerts, starts playback of the scheduled station and
 * optionally starts recording and a stop timer.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Message code that the handler matches. onReceive posts it with a delay to start recording
     * after playback begins.
     */
    private final int Start_Record = 1001;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this receiver, and
     * it acts only on Start_Record messages.
     */
    private Handler hanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(Start_Record == msg.what){
                PlayManager pm = PlayManager.getInstance();
                pm.StartToRecord();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Seeds the application context when it is unset, so the later deleteAlarm call, which
        // receives this field, has a context.
        if (SolteTroApplication.mContext == null) SolteTroApplication.mContext = context;
        CommUtils.initScreenSize(context);
        //handle all alerts
        if ("internetRadio.all.alarm.ALARM_ALERT".equals(intent.getAction())) {
            if (SolteTroApplication.mContext == null) SolteTroApplication.mContext = context;
            LogUtils.DebugLog("intent action: "+intent.getAction());
            Alarm alarm = null;
            // Rebuild the alarm from the raw parcel bytes carried in the intent.
            final byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
            if (data != null) {
                Parcel in = Parcel.obtain();
                // unmarshall leaves the read position at the end of the data, so it is rewound to
                // zero before the Alarm constructor reads.
                in.unmarshall(data, 0, data.length);
                in.setDataPosition(0);
                alarm = new Alarm(in, context);

                in.recycle();
                LogUtils.DebugLog("soltetro: alarm.time "+alarm.time);
            }

            if (alarm == null) {
                // Make sure we set the next alert if needed.
                LogUtils.DebugLog("soltetro", "Failed to parse the alarm from the intent");
                Alarms.setNextAlert(context);
            }
            else
            {
                // Only the id comes from the parcelled copy; the alarm is reread from the content
                // resolver, so it is null if the stored alarm no longer exists.
                alarm = Alarms.getAlarm(context.getContentResolver(), alarm.id);
                // A non-repeating alarm has fired its only time and is deleted. Repeating alarms,
                // and failed lookups, schedule the next alert instead.
                if (alarm != null && alarm.daysOfWeek != null && !alarm.daysOfWeek.isRepeatSet()) {
                    Alarms.deleteAlarm(SolteTroApplication.mContext, alarm.id);
                }
                else Alarms.setNextAlert(context);
                if(alarm != null) {
                    RadioItemBean ribData = CommUtils.GetTimerRadioBean(alarm.item);
                    if (ribData != null) {
                        LogUtils.DebugLog("定时播放电台：" + ribData.ChannelName);
                        PlayManager pm = PlayManager.getInstance();
                        pm.play(RadioListData.createListData(ribData.convert2RadioData()), 0, context);
                        if(CommUtils.HaveSdcard()) {
                            if (alarm.enabledrecord) {   //定时录音
                                LogUtils.DebugLog("定时播放录音标记：" + alarm.enabledrecord);
                                // Waits one second after play is requested before recording
                                // starts.
                                hanlder.sendEmptyMessageDelayed(Start_Record, 1000);
                            }
                        }
                        else{
                            LogUtils.ShowToast(context, R.string.no_sdcard_or_size, Toast.LENGTH_LONG);
                        }
                        if (alarm.enabledinterval) {    //设置播放停止时间
                            LogUtils.DebugLog("定时播放停止标记：" + alarm.enabledinterval);
                            LogUtils.DebugLog("定时播放停止时间：" + alarm.ihour + ":" + alarm.iminutes);
                            // For example, ihour 1 and iminutes 30 give 3600 + 1800 = 5400
                            // seconds.
                            long seconds = 60 * 60 * alarm.ihour + 60 * alarm.iminutes;
                            pm.setTimerStop(seconds);
                        }

                        Intent intent1 = new Intent(context, SolteTroMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//不重启程序
                        // NEW_TASK is required when starting an activity from a receiver's
                        // context. CLEAR_TOP reuses an existing main activity instance instead of
                        // stacking a new one.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("StartPlayActivity", true);
                        context.startActivity(intent1);
                    }
                }
            }
        } else {
            LogUtils.DebugLog("Unknown intent: " + intent.getAction());
        }
    }
}
