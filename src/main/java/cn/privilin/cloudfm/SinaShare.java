/*
 * Receives share results sent back by the Sina Weibo client. onCreate builds the share API with
 * the consumer key and passes its launching Intent to onNewIntent, the same path later Intents
 * take. A null Intent just finishes; otherwise handleWeiboResponse delivers the result to
 * onResponse.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.soltetro.task.TaskManager;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.weibo.android.ui.Values;

public class SinaShare extends Activity implements IWeiboHandler.Response {
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Values.SINA_CONSUMER_KEY);
		onNewIntent(getIntent());
	}
	
	
    /**
     * 收到来自微博客户端的 Intent，交给 {@link IWeiboShareAPI#handleWeiboResponse} 处理；
     * Intent 为空时直接关闭。
     */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent == null){
			finish();
		}
		else
			mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
    /**
     * 接收微博客户端返回的分享结果。
     * 
     * @param baseResp 微博返回数据对象
     */
	@Override
	 public void onResponse(BaseResponse baseResp) {
		 // Codes 0, 1 and 2 each show a toast and finish. Code 0 also records the share through
		 // TaskManager, passing SolteTroApplication.mContext rather than this closing activity.
		 // Any other code leaves the activity open.
		 switch (baseResp.errCode) {
		 	case 0:
			 	CommUtils.showToast(this, "发布成功");
			 	TaskManager.getInstance().doShareTask(SolteTroApplication.mContext);
				finish();
			 	break;
		 	case 1:
				CommUtils.showToast(this, "发布取消");
				finish();
			 	break;
		 	case 2:
				CommUtils.showToast(this, "发布失败");
				finish();
			 	break;
		 }
	 }
}
