/*
 * Handles broadcasts in one of two ways. On boot completed, it starts YtService with a tig extra
 * of "reboot". On any other action, it starts YtService with a tig extra of "wifi", but only if at
 * least two hours have passed since the last stored time. That time is kept in the PrefsWifiFile
 * preferences under wifi_time. When the preference is absent, the time is read from a file on
 * external storage instead. Every non-boot broadcast overwrites the stored time with the current
 * time.
 */
package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class TimerReceiver extends BroadcastReceiver
{
    public static final String PREFS_NAME = "PrefsWifiFile";
    public static final String PUSH_RUN = "wifi_time";
	/**
	 * A per-device file under the app base folder on external storage; it is read only when the
	 * preference holds no time, and then rewritten.
	 */
	private String savePath = Environment.getExternalStorageDirectory()+ "/"+ SolteTroApplication.getAppBaseFolder()+ "/" + SolteTroApplication.getSysID()+ "_wifi_time";
 
    // 两小时
    public final static int interval_wifi = 60 * 60 * 1000 * 2;
	public static final String BootedStart = "BootedStart";
	 
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Fills the application-wide context when the receiver runs before anything else has set
        // it.
        if( SolteTroApplication.mContext == null){  SolteTroApplication.mContext = context;}
        LogUtils.DebugLog("Umeng TimerReceiver onReceive action" + action);
        // A boot start skips every time check and does not update the stored time.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
        	Intent startIntent = new Intent(context, YtService.class);
        	startIntent.setAction("start_push_umeng");
        	startIntent.putExtra("tig", "reboot");
        	context.startService(startIntent);
        }
        else{
            LogUtils.DebugLog("Umeng wifi状态变化了。。。。");
            try {
                SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
                // A value of "0" means no time has been stored in the preferences.
                String fileLastModified = settings.getString(PUSH_RUN, "0");
                LogUtils.DebugLog("Umeng fileLastModified = " + fileLastModified);
                // The preference is given the current time first, so the next broadcast takes the
                // preference branch instead of reading the file.
                if (fileLastModified.equals("0")) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(PUSH_RUN, "" + System.currentTimeMillis());
                    editor.commit();
                    File file = new File(savePath);
                    if (file.exists()) {

                        // The first line of the file is the previous time; it is read before the
                        // file is overwritten with now.
                        BufferedReader fileRead = new BufferedReader(new FileReader(savePath));
                        // 读取文件中上次记录的时间
                        fileLastModified = fileRead.readLine();

                        fileRead.close();

                        FileWriter fw = new FileWriter(savePath, false);
                        BufferedWriter bw = new BufferedWriter(fw);
                        String lastModifiedStr = "" + System.currentTimeMillis();

                        bw.write(lastModifiedStr);
                        bw.close();
                        fw.close();
                        LogUtils.DebugLog("Umeng file方式 fileLastModified = " + fileLastModified);
                        // For example, a stored time 3 hours old gives 10,800,000 ms, which is at
                        // least 7,200,000, so the service starts; a stored time 1 hour old does
                        // not start it.
                        if (System.currentTimeMillis() - CommUtils.convert2long(fileLastModified) >= interval_wifi) {
                        	Intent startIntent = new Intent(context, YtService.class);
                        	startIntent.setAction("start_push_umeng");
                        	startIntent.putExtra("tig", "wifi");
                        	context.startService(startIntent);
	                   }	
                    }

                    else
                    {
                        // With no file present, its parent folders and the file are created and
                        // the current time is written; the service is not started on this pass.
                        if (!file.exists())
                        {
                        	LogUtils.DebugLog("Umeng  创建文件  ");
                            File parentDir = file.getParentFile();
                            parentDir.mkdirs();
                            file.createNewFile();
                        }
                        FileWriter fw = new FileWriter(savePath, false);
                        BufferedWriter bw = new BufferedWriter(fw);

                        String lastModifiedStr = "" + System.currentTimeMillis();
                        LogUtils.DebugLog("Umeng 写入文件 = " + lastModifiedStr);
                        bw.write(lastModifiedStr);
                        bw.close();
                        fw.close();
                    }

                }
                else
                {
                    // The preference is overwritten before the comparison, which still uses the
                    // old value already read, so each gap is measured from the previous non-boot
                    // broadcast, not from the last service start.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(PUSH_RUN, "" + System.currentTimeMillis());
                    editor.commit();
                    LogUtils.DebugLog("Umeng System.currentTimeMillis() - CommUtils.convert2long(fileLastModified) = "+(System.currentTimeMillis() - CommUtils.convert2long(fileLastModified)));
                    if (System.currentTimeMillis() - CommUtils.convert2long(fileLastModified) >= interval_wifi) {
                    	Intent startIntent = new Intent(context, YtService.class);
                    	startIntent.setAction("start_push_umeng");
                    	startIntent.putExtra("tig", "wifi");
                    	context.startService(startIntent);
                    }
                }
            } catch (Exception e) {
            }
        	
        }
    }
}
