package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Stand-in for the Weibo SDK's share entry (com.sina.weibo.sdk.api.share.WeiboShareSDK), which no
 * registry serves, and for the Weibo client behind it (no Weibo client or server here).
 * The client counts as installed unless the setting CLIENT_INSTALLED is false (tests may switch
 * it off); then sendRequest sends nothing and returns false, as the SDK does. Otherwise the
 * client takes the request and answers the way the Weibo client does: it starts the app's
 * activity that declares the action ACTION_SDK_REQ_ACTIVITY (in the manifest; the app's
 * SinaShare) with the answer in the extras errCode (ANSWER_ERR_CODE: 0 posted, 1 cancelled,
 * 2 failed; 2 also for a request without a message), errMsg and transaction, which
 * handleWeiboResponse reads back.
 */
public class WeiboShareSDK {
	public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	public static final String EXTRA_ERR_CODE = "errCode";
	public static final String EXTRA_ERR_MSG = "errMsg";
	public static final String EXTRA_TRANSACTION = "transaction";

	/** Whether the stand-in phone has the Weibo client. */
	public static boolean CLIENT_INSTALLED = true;
	/** How the stand-in Weibo client answers a share: 0 posted, 1 cancelled, 2 failed. */
	public static int ANSWER_ERR_CODE = 0;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return CLIENT_INSTALLED;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return CLIENT_INSTALLED;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				if (activity == null || request == null || !CLIENT_INSTALLED) {
					return false;
				}
				Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY);
				answer.setPackage(activity.getPackageName());
				List<ResolveInfo> found = activity.getPackageManager().queryIntentActivities(answer, 0);
				if (found != null && !found.isEmpty() && found.get(0).activityInfo != null) {
					answer.setClassName(activity.getPackageName(), found.get(0).activityInfo.name);
				}
				boolean hasMessage = request.multiMessage != null
						&& (request.multiMessage.textObject != null || request.multiMessage.imageObject != null
								|| request.multiMessage.mediaObject != null);
				int errCode = hasMessage ? ANSWER_ERR_CODE : 2;
				answer.putExtra(EXTRA_ERR_CODE, errCode);
				answer.putExtra(EXTRA_ERR_MSG, errCode == 0 ? "" : errCode == 1 ? "cancel" : "share failed");
				answer.putExtra(EXTRA_TRANSACTION, request.transaction);
				try {
					activity.startActivity(answer);
				} catch (Exception e) {
					// no activity of the app takes the answer: the client's answer is lost
				}
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
				resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
