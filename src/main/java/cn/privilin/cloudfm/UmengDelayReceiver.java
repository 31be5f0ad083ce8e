/*
 * Turns a broadcast with the QUERYUMENG action into a start of YtService with action "start_bind"
 * and tag "getui_msg". Any GeTuiData extra on the broadcast is copied onto the service intent.
 */
package cn.privilin.cloudfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soltetro.utils.GeTuiData;
import cn.soltetro.utils.YtService;

public class UmengDelayReceiver extends BroadcastReceiver {
	public static final String QUERYUMENG = "android.intent.action.soltetro.Delay_UMENG";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if(intent.getAction().equals(QUERYUMENG)) {
				Intent intent1 = new Intent(context, YtService.class); 
				intent1.setAction("start_bind");
				intent1.putExtra("tig", "getui_msg");
				Bundle bd= intent.getExtras(); 
				if (bd != null) {
					// If the bundle or the extra is missing, GeTuiData is simply left out, and the
					// service is still started.
					GeTuiData data = (GeTuiData)(bd.get("GeTuiData"));
					if (data != null) {
						intent1.putExtra("GeTuiData", data);
					}
				}
				context.startService(intent1);
			}
		}
	}
}
