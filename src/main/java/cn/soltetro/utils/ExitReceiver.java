/*
 * Broadcast receiver that closes the whole app through CommUtils.exitApp when an intent with
 * action ACTION_EXIT_RADIO arrives.
 */
package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitReceiver extends BroadcastReceiver {
    public final String ACTION_EXIT_RADIO = "cn.privilin.cloudfm.action.exit";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals(ACTION_EXIT_RADIO)) {
            CommUtils.exitApp(context);
        }
    }
}
