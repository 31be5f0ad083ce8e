package cn.privilin.cloudfm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.ClickPushPage;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.UpClickPushData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.GeTuiData;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

/**
 * Opened by tapping a push notification (YtService): runs the message's action (a pushed
 * GeTuiData through getAction(), a polled PushMsgData through its action list; none: the main
 * screen), reports the tap (userClickPush) when the message asks for it (fb_click 1), and
 * closes. No layout.
 */
public class PushActionActivity extends Activity {
	public static final String EXTRA_PUSH_DATA = "PushMsgData";
	public static final String EXTRA_GETUI_DATA = "GeTuiData";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = new View(this);
		Serializable push = getIntent().getSerializableExtra(EXTRA_PUSH_DATA);
		Serializable getui = getIntent().getSerializableExtra(EXTRA_GETUI_DATA);
		boolean done = false;
		try {
			if (push instanceof PushMsgData) {
				PushMsgData d = (PushMsgData) push;
				if (d.fb_click == 1) {
					reportClick(String.valueOf(d.pushId));
				}
				if (d.actionList != null && d.actionList.size() > 0) {
					Action.actionOnClick(d.actionList, v);
					done = true;
				}
			} else if (getui instanceof GeTuiData) {
				GeTuiData d = (GeTuiData) getui;
				if (d.fb_click == 1) {
					reportClick(String.valueOf(d.id));
				}
				Action a = d.getAction();
				if (a != null && a.iData != null) {
					a.onClick(v);
					done = true;
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		if (!done) {
			ActivityUtils.startMainActivity(this, "");
		}
		finish();
	}

	private void reportClick(String pid) {
		UpClickPushData up = new UpClickPushData();
		up.pid = pid;
		ClickPushPage page = new ClickPushPage(up, null, null);
		page.setShowWaitDialogState(false);
		page.refresh(up);
	}
}
