package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.protocol.ObjectCountPage;
import cn.soltetro.task.TaskManager;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Entry point to the third-party platforms (QQ, Sina Weibo, WeChat) for sign-in and sharing.
 * login runs the platform's helper (QQUtils, SinaUtils, WeChatUtils); share hands an item to
 * QQUtils / SinaUtils (QQ, Qzone, Tencent Weibo, Sina Weibo) or sends it to WeChat itself. What
 * the platform hands back reaches the helper that waits for it (the last sign-in or share
 * started): activity results through onActivityResult (the screens pass theirs on), WeChat's
 * answers through onWeChatResp (from wxapi.WXEntryActivity).
 */
public class ThirdPartyCommen {
	private static ThirdPartyCommen gInstance = null;

	/** The helper of the sign-in under way (or last done). */
	private UserLoginUtils mLoginUtils;
	/** The last activity result handed on. */
	private Intent mLastResult;
	/** The helper of the share under way (or last done): QQUtils or SinaUtils. */
	private UserLoginUtils mShareUtils;
	/** The helper waiting for an activity result: that of the last sign-in or share started. */
	private UserLoginUtils mWaiting;

	public static synchronized ThirdPartyCommen getInstance() {
		if (gInstance == null) {
			gInstance = new ThirdPartyCommen();
		}
		return gInstance;
	}

	/**
	 * Starts a platform sign-in; the result goes to handler as 609001 (Bundle mode, token, oid,
	 * nickName, sex, headPhoto), 609002 (failed) or 609003 (cancelled); WeChat may also answer
	 * 608009 (not installed) or 608008 (too old). QQ and Sina need the activity (their sign-in
	 * screen answers it); WeChat does not (null: the app's context).
	 */
	public void login(Handler handler, LoginMode mode, Activity activity) {
		if (mode == LoginMode.QQ) {
			mLoginUtils = new QQUtils(activity);
		} else if (mode == LoginMode.SINA) {
			mLoginUtils = new SinaUtils(activity);
		} else if (mode == LoginMode.WECHAT) {
			Context ctx = activity != null ? activity : SolteTroApplication.smAppContext != null
					? SolteTroApplication.smAppContext : SolteTroApplication.mContext;
			mLoginUtils = new WeChatUtils(ctx);
		} else {
			return;
		}
		mWaiting = mLoginUtils;
		mLoginUtils.login(handler);
	}

	/** The Sina sign-in's handler (its host passes activity results to it), or null. */
	public SsoHandler getSsoHandler() {
		return mLoginUtils instanceof SinaUtils ? ((SinaUtils) mLoginUtils).getSsoHandler() : null;
	}

	/**
	 * An activity result of a platform screen (QQ: 11101 sign-in; 10103, 10104, 11104 share;
	 * Sina: the sign-in a Sina share needs without the Weibo client). It goes to the helper of
	 * the last sign-in or share started. A result already handed on (a screen and its base class
	 * may both pass it) is skipped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && data == mLastResult) {
			return;
		}
		mLastResult = data;
		if (mWaiting == null) {
			return;
		}
		if (mWaiting == mShareUtils && mWaiting instanceof SinaUtils) {
			// A Sina sign-in screen reads its answer through the share helper's own handler (for
			// a sign-in the screen passes it to getSsoHandler() itself).
			SsoHandler sso = ((SinaUtils) mWaiting).getSsoHandler();
			if (sso != null) {
				sso.authorizeCallBack(requestCode, resultCode, data);
			}
		} else {
			mWaiting.onReturned(requestCode, resultCode, data);
		}
	}

	/** WeChat's answer to a request of the app (wxapi.WXEntryActivity hands it on). */
	public void onWeChatResp(BaseResp resp) {
		if (resp instanceof SendMessageToWX.Resp) {
			onWeChatShareResp(resp);
			return;
		}
		if (mLoginUtils instanceof WeChatUtils) {
			mLoginUtils.onReturned(resp);
		}
	}

	// --- share ---

	/** To the share's handler: WeChat is not installed. */
	public static final int MSG_WHAT_WECHAT_NOINSTALL = WeChatUtils.MSG_WHAT_ERR_NOINSTALL;
	/** To the share's handler: WeChat is too old for the request. */
	public static final int MSG_WHAT_WECHAT_NONAPI = WeChatUtils.MSG_WHAT_ERR_NONAPI;
	/** To the share's handler: the Weibo client is not installed (the share goes on by the web). */
	public static final int MSG_WHAT_SINA_NOINSTALL = SinaUtils.MSG_WHAT_ERR_NOINSTILL;

	/** Transaction of the WeChat share waiting for WeChat's answer, and the screen it came from. */
	private String mWxTransaction;
	private WeakReference<Activity> mWxActivity;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shares an item (SharedData) to a platform from activity:
	 * - WECHAT / WECHATRINF: a web page (share_url, else Values.COMM_SHARE_URL) with title,
	 *   subTitle and the item's picture as thumbnail, to a chat or to Moments. WeChat answers
	 *   through onWeChatResp. Not installed: 608009 to handler; too old: 608008.
	 * - QQ / QQZONE / QQ_WB: QQUtils.share (QQ, Qzone, Tencent Weibo).
	 * - SINA: SinaUtils.share (with the Weibo client: it posts and answers SinaShare; without it:
	 *   a sign-in, then the post through the open API). Without the client 6080091 goes to
	 *   handler first. The item's picture is fetched beforehand off the main thread.
	 * A successful share completes the share task (TaskManager.doShareTask). Each share handed to
	 * a platform is counted on the server (page objectCount, cot share_count). With no handler
	 * (null) the not-installed notices are shown as toasts here.
	 */
	public void share(ShareMode shareMode, Handler handler, Activity activity, SharedData data) {
		if (shareMode == null || activity == null) {
			return;
		}
		if (data == null) {
			CommUtils.showToast(activity, "分享失败");
			return;
		}
		LogUtils.d("ThirdPartyCommen share " + shareMode + " " + data.title);
		switch (shareMode) {
		case WECHAT:
		case WECHATRINF:
			shareToWeChat(shareMode == ShareMode.WECHATRINF, handler, activity, data);
			break;
		case SINA:
			shareToSina(handler, activity, data);
			break;
		case QQ:
		case QQZONE:
		case QQ_WB:
			startShare(new QQUtils(activity), shareMode, handler, activity, data);
			break;
		default:
			break;
		}
	}

	/** Hands the item to a platform helper, which waits for the activity results from now on. */
	private void startShare(UserLoginUtils utils, ShareMode shareMode, Handler handler,
			Activity activity, SharedData data) {
		mShareUtils = utils;
		mWaiting = utils;
		((IUserShare) utils).share(shareMode, handler, activity, data);
		countShare(data);
	}

	private void shareToSina(final Handler handler, final Activity activity, final SharedData data) {
		IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, Values.Sina.SINA_CONSUMER_KEY);
		if (!api.isWeiboAppInstalled()) {
			notice(handler, activity, MSG_WHAT_SINA_NOINSTALL);
		}
		// SinaUtils reads the picture on the main thread: it gets a local copy fetched here.
		final Context appContext = activity.getApplicationContext();
		final SharedData local = copyOf(data);
		new Thread("share_sina_picture") {
			@Override
			public void run() {
				local.image_url = fetchPicture(appContext, data.image_url);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (activity.isFinishing()) {
							return;
						}
						startShare(new SinaUtils(activity), ShareMode.SINA, handler, activity, local);
					}
				});
			}
		}.start();
	}

	private void shareToWeChat(final boolean moments, Handler handler, final Activity activity,
			final SharedData data) {
		final IWXAPI api = WXAPIFactory.createWXAPI(activity,
				com.weibo.android.ui.Values.WECHAT_CONSUMER_APPID, true);
		api.registerApp(com.weibo.android.ui.Values.WECHAT_CONSUMER_APPID);
		if (!api.isWXAppInstalled()) {
			notice(handler, activity, MSG_WHAT_WECHAT_NOINSTALL);
			return;
		}
		if (!api.isWXAppSupportAPI()) {
			notice(handler, activity, MSG_WHAT_WECHAT_NONAPI);
			return;
		}
		final Context appContext = activity.getApplicationContext();
		new Thread("share_wechat_thumb") {
			@Override
			public void run() {
				// Thumbnail: the item's picture scaled down (the default picture when it fails; that
				// one is cached, so it is not recycled).
				Bitmap thumb = CommUtils.getBitmap(appContext, data.image_url);
				final byte[] thumbData = CommUtils.bmpToByteArray(thumb, false);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = TextUtils.isEmpty(data.share_url)
								? com.weibo.android.ui.Values.COMM_SHARE_URL : data.share_url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = data.title;
						msg.description = data.subTitle;
						msg.thumbData = thumbData;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "webpage" + System.currentTimeMillis();
						req.message = msg;
						req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline
								: SendMessageToWX.Req.WXSceneSession;
						mWxTransaction = req.transaction;
						mWxActivity = new WeakReference<Activity>(activity);
						if (api.sendReq(req)) {
							countShare(data);
						} else {
							mWxTransaction = null;
							CommUtils.showToast(appContext, "分享失败");
						}
					}
				});
			}
		}.start();
	}

	/** WeChat's answer to the share waiting for it: done (share task), cancelled or failed. */
	private void onWeChatShareResp(BaseResp resp) {
		if (mWxTransaction == null || !mWxTransaction.equals(resp.transaction)) {
			return;
		}
		mWxTransaction = null;
		Activity activity = mWxActivity != null ? mWxActivity.get() : null;
		Context ctx = activity != null && !activity.isFinishing() ? activity
				: SolteTroApplication.mContext != null ? SolteTroApplication.mContext
				: SolteTroApplication.smAppContext;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			CommUtils.showToast(ctx, "分享成功");
			TaskManager.getInstance().doShareTask(ctx);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			CommUtils.showToast(ctx, "分享取消");
		} else {
			CommUtils.showToast(ctx, "分享失败");
		}
	}

	/** Reports one share of the item to the server (its count data from SharedData.init). */
	private static void countShare(SharedData data) {
		if (data.upObjectCountData == null || TextUtils.isEmpty(data.upObjectCountData.rid)) {
			return;
		}
		ObjectCountPage page = new ObjectCountPage(null);
		page.setShowWaitDialogState(false);
		page.refresh(data.upObjectCountData.getUploadString());
	}

	/** what to handler, or its toast (showNotice) when there is no handler. */
	private static void notice(Handler handler, Context ctx, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		} else {
			showNotice(ctx, what);
		}
	}

	/** Tells the user a notice of a share (MSG_WHAT_WECHAT_NOINSTALL, MSG_WHAT_WECHAT_NONAPI, MSG_WHAT_SINA_NOINSTALL): the share sheets' handlers call it. */
	public static void showNotice(Context ctx, int what) {
		CommUtils.showToast(ctx, what == MSG_WHAT_SINA_NOINSTALL ? "您没有安装新浪客户端，将通过网页分享"
				: what == MSG_WHAT_WECHAT_NONAPI ? "您的微信版本过低，请更新后使用！" : "您没有安装微信客户端，请下载后使用！");
	}

	/**
	 * A local copy of a picture (worker thread): the path of the copy in the cache folder (one
	 * file, each share overwrites it), url itself when it is no web address, "" when it cannot be
	 * fetched.
	 */
	private static String fetchPicture(Context ctx, String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return url;
		}
		byte[] bytes = NetUtils.GetHttpData(AppServerUtils.getTempIp(url), false);
		if (bytes == null || bytes.length == 0 || ctx == null) {
			return "";
		}
		FileOutputStream out = null;
		try {
			File f = new File(ctx.getCacheDir(), "share_picture");
			out = new FileOutputStream(f);
			out.write(bytes);
			return f.getAbsolutePath();
		} catch (Exception e) {
			LogUtils.PST(e);
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}

	private static SharedData copyOf(SharedData d) {
		SharedData c = new SharedData();
		c.baseData = d.baseData;
		c.upObjectCountData = d.upObjectCountData;
		c.title = d.title;
		c.subTitle = d.subTitle;
		c.play_url = d.play_url;
		c.share_url = d.share_url;
		c.image_url = d.image_url;
		c.isPlay = d.isPlay;
		c.supportLinkCard = d.supportLinkCard;
		c.longStr = d.longStr;
		return c;
	}
}
