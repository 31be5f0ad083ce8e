/*
 * Listens for Wi-Fi network state broadcasts and stops every download through DownloadManager when
 * Wi-Fi reports DISCONNECTED. Other actions and states are ignored.
 */
package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import cn.privilin.cloudfm.downloadmanager.DownloadManager;

/**
 * wifi广播
 */

public class WifiBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){					
			LogUtils.DebugLog("Umeng wifi状态变化了。。。。");					
			  // Reads the NetworkInfo extra that comes with this action. Connecting or connected
			  // states leave downloads running.
			  NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	          if(networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){  
	        	  DownloadManager.getInstance().stopAll();
	          }
		}
		
	}
	

}
