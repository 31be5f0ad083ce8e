package cn.soltetro.thirdparty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Base of the platform sign-in helpers (QQUtils, SinaUtils, WeChatUtils). A helper signs in with
 * its platform and reports to the handler given to login: 609001 with the Bundle mode (platform
 * name "qq" / "sina_weibo" / "wechat"), token, oid, nickName, sex, headPhoto; 609002 failed (obj:
 * the platform's error, an Integer, String or Exception); 609003 cancelled.
 */
public abstract class UserLoginUtils {
	public static final int MSG_WHAT_OK = 609001;
	public static final int MSG_WHAT_FAIL = 609002;
	public static final int MSG_WHAT_CANCEL = 609003;

	protected Context mContext;
	/** The platform profile, filled by the helper before onSuccess. */
	protected String headPhoto = "";
	protected String nickName = "";
	protected String sex = "";

	private Handler mOutHandler;

	/** Keeps the handler the results go to; helpers start their platform's sign-in after it. */
	protected void login(Handler outHandler) {
		mOutHandler = outHandler;
	}

	protected void sendMSG(int what) {
		Message msg = new Message();
		msg.what = what;
		sendMSG(msg);
	}

	protected void sendMSG(Message msg) {
		if (mOutHandler != null) {
			mOutHandler.sendMessage(msg);
		}
	}

	/** Reports a sign-in: tpf the platform name, token and oid the platform's token and user id. */
	protected void onSuccess(String tpf, String token, String oid) {
		Message msg = new Message();
		msg.what = MSG_WHAT_OK;
		Bundle b = new Bundle();
		b.putString("mode", tpf);
		b.putString("token", token);
		b.putString("oid", oid);
		b.putString("nickName", nickName);
		b.putString("sex", sex);
		b.putString("headPhoto", headPhoto);
		msg.setData(b);
		sendMSG(msg);
	}

	/**
	 * What the platform hands back to the app: an activity result (requestCode, resultCode,
	 * Intent) or the platform's answer object. Helpers that wait for one override this.
	 */
	public void onReturned(Object... obj) {
	}
}
