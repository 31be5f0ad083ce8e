package cn.soltetro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UpUmengDataProtocol;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * Takes up the push-binding record a poll brought (UmengMsgManager, msg 530): the record names
 * the device push messages go to (dufaultIMEI) and its kind (data_type). A record that differs
 * from the one last bound is reported to the server (runBindDevice, UpUmengDataProtocol) so push
 * messages reach this device; once the server has it, it is remembered and not sent again.
 */
public class uMengShow {
	private static uMengShow instance;

	protected Context mContext;
	private UpUmengDataProtocol mBindPage;
	/** The record being sent, remembered when the server answers. */
	private String mPending = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UpUmengDataProtocol.MSG_WHAT_OK
					|| msg.what == UpUmengDataProtocol.MSG_WHAT_DATA_NOT_CHANGE) {
				if (mPending != null && mContext != null) {
					PrefUtils.setPrefString(mContext, getPrefKey(), mPending);
				}
				LogUtils.DebugLog(getClass().getSimpleName() + " bound " + mPending);
			} else if (msg.what == UpUmengDataProtocol.MSG_WHAT_FAIL) {
				LogUtils.DebugLog(getClass().getSimpleName() + " bind failed " + msg.arg1);
			}
			mPending = null;
		}
	};

	protected uMengShow(Context context) {
		setContext(context);
	}

	public static synchronized uMengShow getInstance(Context context) {
		if (instance == null) {
			instance = new uMengShow(context);
		} else {
			instance.setContext(context);
		}
		return instance;
	}

	protected void setContext(Context context) {
		Context c = context != null ? context : SolteTroApplication.mContext;
		if (c != null) {
			mContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		}
	}

	/** Preference holding the last record bound. */
	protected String getPrefKey() {
		return "umeng_bind_android";
	}

	/** The kind sent when the record names none. */
	protected String getDefaultType() {
		return "android";
	}

	public void ShowUmeng(Context context, UmengData data) {
		setContext(context);
		if (data == null || mContext == null || TextUtils.isEmpty(data.dufaultIMEI)) {
			return;
		}
		UmengData d = new UmengData();
		d.data_type = TextUtils.isEmpty(data.data_type) ? getDefaultType() : data.data_type;
		d.dufaultIMEI = data.dufaultIMEI;
		d.push_duration = data.push_duration;
		String key = d.data_type + "|" + d.dufaultIMEI;
		if (key.equals(PrefUtils.getPrefString(mContext, getPrefKey(), "")) || key.equals(mPending)) {
			return;
		}
		mPending = key;
		if (mBindPage == null) {
			mBindPage = new UpUmengDataProtocol(null, mHandler, null);
			mBindPage.setShowWaitDialogState(false);
		}
		mBindPage.refresh(d);
	}
}
