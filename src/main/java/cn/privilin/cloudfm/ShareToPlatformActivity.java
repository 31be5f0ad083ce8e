/*
 * Lets the user type text and share it, together with the content extra, to Sina or Tencent Weibo,
 * picked by the platName extra. onCreate wires the views, reads the extras and labels the screen
 * for the platform. For Tencent it also creates the Tencent client and starts a QQ login when no
 * valid session exists. It then reads playback details from PlayManager. OK calls showShare, which
 * posts through the matching SDK. onActivityResult forwards login results back to the SDK
 * handlers.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.task.TaskManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.ui.Values;
import com.weibo.net.MyRequestListener;
import com.weibo.net.Weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类：ShareToPlatformActivity 
 * 功能：分享内容到新浪微博或腾讯微博。Intent 参数 platName 为平台名称，content 为分享的内容。
 */

public class ShareToPlatformActivity extends BaseSecondFragmentActivity implements View.OnClickListener, IWeiboHandler.Response {

	// 不同平台的变量
	private LinearLayout shareToWeibo; // 选中分享到新浪微博的按钮
	private CheckBox shareToQQWeibo; // 选中分享到腾讯微博的按钮	
	private ImageButton Button_OK;
	private ImageButton Button_Cancel;

	// 通用变量
	private EditText etEdit;
	private TextView title;
	private TextView meta;

	private String platName;
	private String content = "";

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	// 授权
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;

	// 腾讯
	private Tencent mTencent;	
	/**
	 * Static, so one QQAuth is shared by every instance of this activity, and it is replaced each
	 * time a Tencent screen is created.
	 */
	public static QQAuth mQQAuth;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_view);

		etEdit = (EditText) findViewById(R.id.etEdit);		
		this.title = (TextView) findViewById(R.id.title);
		this.meta = (TextView) findViewById(R.id.meta);
		this.Button_OK = (ImageButton) findViewById(R.id.Button_OK);	
		
		this.shareToWeibo = (LinearLayout) findViewById(R.id.shareToWeibo);			
		this.shareToQQWeibo = (CheckBox) findViewById(R.id.shareToQQWeibo);
		
		this.Button_OK.setOnClickListener(this);
					
		this.Button_Cancel = (ImageButton)findViewById(R.id.Button_Cancel);
		this.Button_Cancel.setOnClickListener(this);

		
		Intent intent = getIntent();
		// platName picks the branch below and is later passed to showShare; content is appended
		// after the user's text when posting.
		this.platName = intent.getStringExtra("platName");
		this.content = intent.getStringExtra("content");

					
		// A null or unrecognized platform matches neither branch: the labels keep their layout
		// text, no Tencent client is created, and OK only closes the screen because showShare
		// matches nothing.
		if (platName != null && platName.equals(Values.SinaName)) { // 若是新浪微博
			shareToWeibo.setVisibility(View.GONE);
			
			title.setText("新浪微博");
			meta.setText("分享至新浪微博");

		} else if (Values.TencentName.equals(platName)) { // 若是腾讯微博
			shareToWeibo.setVisibility(View.GONE);
			title.setText("腾讯微博");
			meta.setText("分享至腾讯微博");
			
			// mTencent is created only here, so the Tencent check in showShare fails for any other
			// platform.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
			
			// 判断是否已经授权，未授权则启动登录
			mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
			if(mQQAuth == null)
				mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
			// The user counts as logged in only when QQAuth reports a valid session and its token
			// carries an open id; otherwise the Tencent login flow starts with scope all.
			boolean bQQLogin = mQQAuth.isSessionValid() && mQQAuth.getQQToken().getOpenId() != null;
			if ( !bQQLogin) {
				
				// The listener only reports: success and error show toasts, cancel does nothing,
				// and none of them post anything.
				IUiListener listener = new IUiListener() {
					@Override
					public void onCancel() {
	
					}
	
					@Override
					public void onComplete(Object e) {
						CommUtils.showToast(ShareToPlatformActivity.this, "登录成功");
					}
					
					@Override
					public void onError(UiError e) {
						LogUtils.ShowToast(ShareToPlatformActivity.this, getString(R.string.LoginFaild), Toast.LENGTH_LONG);
					}
				};
				mTencent.login(this, "all", listener);
			}
		}

		PlayManager pm = PlayManager.getInstance();
		int playType = pm.getPlayType();
		switch(playType) {
		default:
			break;
		}
		// The play type decides which playback data is read. Type 3 casts the current item to
		// AodData and, for non-local files, takes its logo and the play list. Type 2 takes the
		// album logo, the album name and the chapter url at playIndex when the list is album
		// chapters. The local title there shadows the title field, so the screen label is
		// untouched.
		switch (pm.getPlayType()) {
		case 3:
			AodData d = (AodData)pm.getCurPlayData();
			if (!d.isLocalFile()) {
				String url = d.logo;
				BaseListData ld = pm.getPlayListData();
				if (ld instanceof AodListData) {
					AodListData aod = (AodListData)ld;
				}
			}
			break;
		case 2:
			AlbumChaptersListData d1 = null;
			BaseListData d2 = pm.getPlayListData();
			if (d2 instanceof AlbumChaptersListData) {
				d1 = (AlbumChaptersListData)d2;
				String logo = ((AlbumData)d1.album).logo;
				String title = ((AlbumData)d1.album).name;
				// url
				String url = ((GeneralBaseData)d1.mList.get(d1.playIndex)).url;
			}
			
			break;
		default:
			break;
		}			
	}



	/**
	 * Builds the post as the edit box text, a space, then content; text Great with content Song A
	 * gives Great Song A. Sina posts run through CommUtils.updateRaiseThread with the Weibo app
	 * key; Tencent posts need the client from onCreate and a valid session.
	 */
	public void showShare(String platString) {
		String strContent = etEdit.getText().toString();
		if (Values.SinaName.equals(platString)) {
			if ("".equals(etEdit.getText().toString())) {
				CommUtils.updateRaiseThread(this, Weibo.getAppKey(), strContent + " " + content, new MyRequestListener());
			} else {
				CommUtils.updateRaiseThread(this, Weibo.getAppKey(), strContent + " " + content, new MyRequestListener());
			}
		}
		else if (Values.TencentName.equals(platString)) {				
			boolean bQQLogin = mTencent != null && mTencent.isSessionValid();
			if ( bQQLogin == false) {
				// Without a session nothing is sent; the user only sees this toast.
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
			} else {
				// Posts the edited text and the content; TQQApiListener reports the answer.
				new com.tencent.open.t.Weibo(getApplicationContext(), mTencent.getQQToken()).sendText(
						strContent + " " + content, new TQQApiListener("all", true, this));
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {		
		// OK starts the post and closes the screen straight away, so the outcome arrives later
		// through the listeners as toasts.
		switch (v.getId()) {
			case R.id.Button_Cancel :				
				finish();
				break;
			case R.id.Button_OK :
				showShare(platName);			
				finish();
				break;
		}
	}
	
	
	
	/**
	 * Sina open-API callback. Any completed request shows success, then the body is parsed by its
	 * leading key: a status list for statuses, or a single status for created_at. An exception's
	 * message is parsed into ErrorInfo and a failure toast is shown.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			CommUtils.showToast(ShareToPlatformActivity.this.getApplicationContext(), "发送成功");
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"statuses\"")) {
					StatusList statuses = StatusList.parse(response);

					if (statuses != null && statuses.total_number > 0) {

					}
				} else if (response.startsWith("{\"created_at\"")) {
					Status status = Status.parse(response);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			CommUtils.showToast(ShareToPlatformActivity.this.getApplicationContext(), "发送失败");
		}
	};

	private AlertDialog failedDialog = null;
	

	/**
	 * Share results from the Weibo client: code 0 shows success, 2 shows failure, and other codes
	 * show nothing. Unlike SinaShare, this neither finishes nor records a task.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			CommUtils.showToast(this.getApplicationContext(), "分享成功");
			break;
		case 2:
			CommUtils.showToast(this.getApplicationContext(), "分享失败");
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded only when an SSO handler exists, so Sina SSO authorization can finish with the
		// returned result.
		if (mSsoHandler != null)
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		// The QQ sign-in started in onCreate answers its listener from here.
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
	}		

	
    /**
     * Handles the Tencent Weibo reply to sendText; the scope and the reAuth flag come from the
     * caller, which passes all and true.
     */
    private class TQQApiListener extends BaseUIListener {
        private String mScope = "all";
        private Boolean mNeedReAuth = false;
        private Activity mActivity;

        public TQQApiListener(String scope, boolean reAuth, Activity activity) {
			super(activity);
            mScope = scope;
            mNeedReAuth = reAuth;
            mActivity = activity;
        }

        @Override
        public void onComplete(Object response) {
            final Activity activity = ShareToPlatformActivity.this;
            try {
                // The response is expected to be a JSONObject. A missing ret key throws
                // JSONException, which is caught and printed, so no toast appears.
                JSONObject jsonRet = (JSONObject) response;
                int ret = jsonRet.getInt("ret");
                if (jsonRet.has("data")) {
                    JSONObject dataObj = jsonRet.getJSONObject("data");
                    if (dataObj.has("id")) {
                        String shareId = dataObj.getString("id");
                    }
                }
                // ret 0 shows success and records the share in TaskManager; 100030 re-authorizes
                // only when mNeedReAuth is set, and any other code is silent.
                if (ret == 0) {
                    CommUtils.showToast(mActivity, "发布成功");
                    TaskManager.getInstance().doShareTask(mActivity);
                }
                else if(ret == 100030 && mNeedReAuth) {
                    // 授权失效时在主线程重新授权
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            QQAuth qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", ShareToPlatformActivity.this);
                            qqAuth.reAuth(activity, mScope, new BaseUIListener(mActivity));
                        }
                    };
                    runOnUiThread(r);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }	
}
