/*
 * Shows a web page in a WebView and acts as the native side for it. The page asks for native work
 * by loading a URL with the app's scheme. MyWebViewClient.handleUrl decodes the JSON after '=' and
 * passes it to handleActionData, which dispatches to login, payment, sharing, picture upload,
 * recording, navigation or closing. Long-running requests set a wait flag and store their request
 * data. The answer arrives later in onActivityResult, onResume or a Handler, which builds a
 * "name('value');" call from the stored success or error name and runs it through
 * loadUrl("javascript:..."). A result reaches the page only if the matching request set its flag
 * first.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.CloseAndInLinkData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.LoginData;
import cn.soltetro.protocol.RecordData;
import cn.soltetro.protocol.SelPicdData;
import cn.soltetro.protocol.SharedData;
import cn.soltetro.protocol.UpFilePage;
import cn.soltetro.protocol.UpFilePageData;
import cn.soltetro.task.TaskManager;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;
import cn.soltetro.widget.CustomMenu;
import cn.privilin.cloudfm.bean.ALiPayBean;
import cn.privilin.cloudfm.bean.WeChatPayBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import com.alipay.sdk.pay.demo.PayResult;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields such as mTitleView, mRight2Btn and mCurActivityShowMenu, and the onClick and
 * initPopuptWindow hooks, come from BaseSecondFragmentActivity.
 */
public class SolteTro_Action extends BaseSecondFragmentActivity {
	
	SolteTro_Action pList = this;

	/**
	 * Created in initWebView. Every method that loads JavaScript into the page goes through this
	 * view, so initWebView must run before any of them.
	 */
	ProgressWebView ActionwebView;
	
	private AlbumData albumData;
	private ImageView iv_share;
	private View failView;
	/**
	 * RunLoadWebView rewrites actionPageURL with the common parameters. tempActionPageURL keeps
	 * the address as received, and withParam is the extra parameter set from the intent.
	 */
	private String actionPageURL = "",tempActionPageURL = "",title = "",withParam = "";
	// the page shown now; the app's own javascript: answers leave it as it is
	private String curPageURL;
	private int clickCount = 0;//点击标题的次数
	private String tag = "";
	private ProgressBar progressBar;
	/**
	 * This field holds the single-Uri callback from openFileChooser, and mUploadMessages below
	 * holds the array callback from onShowFileChooser. onActivityResult answers whichever one is
	 * set and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessages;
	private LoginData mLoginData;
	private String photoPath;
	private SelPicdData mSelPicdData;
	private PopupWindow popupWindow;
	private UpFilePage upFilePage;
	private SharedData mSharedData;
	private GeneralBaseData mPayData ;
	/**
	 * Preference key that carries the pay result code from the SDK_PAY_FLAG handler, or from
	 * whatever stored it before onResume, to handlePayResult. It falls back to -2 when unset, and
	 * handlePayResult resets it to -2 after reading it.
	 */
	public static final String PayErrcode="payErrcode";
	private RecordData mRecordData;
	
	private ImageView mRefreshBtn;

	/**
	 * Passed to the pay data's onClick for the _do 34 and 35 actions. An SDK_PAY_FLAG message
	 * carries a result string in obj, and the code maps its status to errorCode. For example,
	 * status "6001" gives -2, and the page then receives its error callback with '-2'. The
	 * isFinishing check keeps a late message from touching a closing activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case SDK_PAY_FLAG:
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					int errorCode;
					if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
						errorCode = 0;
					} else if (TextUtils.equals(resultStatus, "8000")) {// 支付确认中
						errorCode = -3;
					} else if (TextUtils.equals(resultStatus, "6001")) {// 用户取消
						errorCode = -2;
					} else {
						errorCode = -1;
					}
					// The code is stored before the call because handlePayResult reads it from
					// preferences rather than taking it as an argument.
					PrefUtils.setPrefInt(SolteTro_Action.this, PayErrcode, errorCode);
					handlePayResult();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Compares against the address and parameter set this activity was opened with. Both must
	 * match, and TextUtils.equals counts two nulls as equal.
	 */
	public boolean isSameUrl(String url,String withParam) {
		return TextUtils.equals(tempActionPageURL, url) && TextUtils.equals(this.withParam,withParam);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Views are looked up first and the intent extras read next. initWebView must then come before
	 * RunLoadWebView, which loads into ActionwebView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_action_main);
		mRefreshBtn = (ImageView) findViewById(R.id.refresh);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setVisibility(View.GONE);
		iv_share.setOnClickListener(this);
		failView = findViewById(R.id.failLayout);
		ImageView view = (ImageView)failView.findViewById(R.id.failImage);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		actionPageURL = getIntent().getStringExtra(
				"internetradio.all.action_page");
		//actionPageURL 之后会追加公共参数，这里保存原始地址
		tempActionPageURL = actionPageURL;
		LogUtils.d("actionPageURL "+actionPageURL);
		title = getIntent().getStringExtra(
				"internetradio.all.action_title");
		withParam = getIntent().getStringExtra(
				"internetradio.all.with_param");		
		tag = getIntent().getStringExtra("internetradio.all.tag");
		
		initTitleBar();
		initWebView();
		initTitle();
		
		if(tag != null && !tag.equals("active")){
		}
		
		RunLoadWebView();
		ListenerButton();
		mRight2Btn.setVisibility(View.INVISIBLE);
		setRightFlingExit(false);
		
		// Tapping the error layout reloads the page and hides the layout. If the reload fails
		// again, onReceivedError shows it again.
		failView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActionwebView.reload();
				failView.setVisibility(View.GONE);
			}
		});
		
		// The first eight taps only raise clickCount from 0 to 8. The ninth tap and every later
		// one show a dialog with actionPageURL, parameters included, and "打开" opens it in an
		// outside browser. clickCount is never reset.
		mTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(clickCount < 8){
					clickCount ++;
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SolteTro_Action.this);
					builder.setMessage(actionPageURL);
					builder.setTitle("页面地址：");
					
					builder.setNegativeButton("打开",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ActivityUtils.startWapBrowser(SolteTro_Action.this, actionPageURL);
								}
							});
					
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					
					builder.create().show();
				}
			}
		});
		
		
	}
		
	/**
	 * Answers the requests that left the activity. Login (_do 24) reads the outcome from
	 * UserManager instead of a result intent. For example, a success name "onOk" and register name
	 * "abc" produce javascript:onOk('abc');, while a cancelled login produces error('cancel').
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(waitLoginState){	
			waitLoginState = false;
			String functionName,retString = "";
			if(UserManager.getInstance().isLogin()){
				functionName = mLoginData.success;
				retString = UserManager.getInstance().getRegisterName();
			}else{
				functionName = mLoginData.error;
				retString = "cancel";
			}
			
			StringBuffer js = new StringBuffer();
			js.append(functionName);
			js.append("('");
			js.append(retString);
			js.append("');");
			ActionwebView.loadUrl("javascript:" + js.toString());
		}
		// For the _do 35 pay path, the result is read from the PayErrcode preference when the
		// activity comes back. handlePayResult only acts while waitPayState is set, so a resume
		// that follows an mHandler delivery sends nothing.
		if(isWXPay){
			isWXPay = false;
			handlePayResult();
		}
		
	
		// The recording script is built in onActivityResult but run here. It is then cleared so a
		// later resume cannot run it twice.
		if(waitRecord){
			waitRecord = false;
			//录音结果为空时不加载
			if (!TextUtils.isEmpty(mp3toJs)) {
				LogUtils.d("mp3 resul onreume loadUrl "+mp3toJs);
				ActionwebView.loadUrl(mp3toJs);
				mp3toJs = "";
			}
		}
	}

	/**
	 * Runs at most once per pay request, because the first call clears waitPayState, even though
	 * both mHandler and onResume call it. The success name is taken from WeChatPayBean or
	 * ALiPayBean by the stored bean's type. The reward task follows
	 * SolteTroApplication.smRewardWay: 1 or 2 pick the task, and it is reset to -1 afterwards.
	 * Example: errorCode -3 sends the error callback with '-3' and shows the "支付确认中" toast. Codes
	 * -1 and -2 send the error callback with no toast.
	 */
	private void handlePayResult () {
		if(waitPayState){
			waitPayState = false;
			int errorCode = PrefUtils.getPrefInt(this,PayErrcode,-2);//默认不成功
			PrefUtils.setPrefInt(this,PayErrcode,-2);//得到后清空这个值
			String functionName = null;
			if (errorCode == 0) {
				if(mPayData instanceof WeChatPayBean){
					functionName = ((WeChatPayBean)mPayData).getSuccess();
				}else if(mPayData instanceof ALiPayBean){
					functionName = ((ALiPayBean)mPayData).getSuccess();
				}
				
				if(SolteTroApplication.smRewardWay == 1){//弹幕打赏
			    	TaskManager.getInstance().doReward_Danmu(this);
			    }else if(SolteTroApplication.smRewardWay == 2){//直播间打赏
			    	TaskManager.getInstance().doReward_LiveRoom(this);
			    }
			    SolteTroApplication.smRewardWay = -1;
			} else if(mPayData instanceof WeChatPayBean){
				functionName = ((WeChatPayBean)mPayData).getError();
			}else if(mPayData instanceof ALiPayBean){
				functionName = ((ALiPayBean)mPayData).getError();
			}
			String retString =  Integer.toString(errorCode);
			StringBuffer js = new StringBuffer();
			js.append(functionName);
			js.append("('");
			js.append(retString);
			js.append("');");
			ActionwebView.loadUrl("javascript:" + js.toString());

			switch(errorCode){
			case 0:
				CommUtils.showToast(this, "支付成功");
				break;
			case -3://支付确认中
				CommUtils.showToast(this, "支付确认中");
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	* 初始化标题 
	*/
	public void initTitle() {		
		setTitle(title);
		// In LogUtils.ShowStyle mode, the button opens the current page in an outside browser.
		// Otherwise it reloads the page.
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  if(LogUtils.ShowStyle) {
                 String url = ActionwebView.getUrl();
                 if(TextUtils.isEmpty(url)) {
                     CommUtils.showToast(SolteTro_Action.this, "url为空");
                 }else {
                     ActivityUtils.startWapBrowser(SolteTro_Action.this, url);
                 }
              }else {
                  refreshCurPage();
              }
			}
		});
	}
	
	// 页面刷新
    public void refreshCurPage() {
        // Loads the WebView's current URL again. onPageStarted then records it as curPageURL.
        ActionwebView.loadUrl(ActionwebView.getUrl());
    }

	//监听事件
	private void ListenerButton(){
		View.OnTouchListener myOnTouchListener = new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				
				switch(v.getId()){
				
				case R.id.BtnBack:
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							CommUtils.setViewBackgroundResource(v, R.drawable.playbutton_ground);
						}else if(event.getAction() == MotionEvent.ACTION_UP){
							CommUtils.setViewBackgroundResource(v, R.drawable.background);						
						}
					}
					break;
				default:
					break;
				}
				
				return false;
			}							
		};		
	}

	/**
	 * JavaScript must be on because every answer to the page is a javascript: URL. The client gets
	 * this activity so handleUrl can read curPageURL and call handleActionData.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		
		ActionwebView = (ProgressWebView) findViewById(R.id.webview);
		ActionwebView.getSettings().setJavaScriptEnabled(true);// 支持javascript
		ActionwebView.setHorizontalScrollBarEnabled(true);// 显示水平滚动条
		ActionwebView.setVerticalScrollBarEnabled(true); // 显示垂直滚动条
		ActionwebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ActionwebView.setBackgroundColor(0);//设置透明背景
		ActionwebView.setDownloadListener(new MyWebViewDownLoadListener()); 
		ActionwebView.setOnTouchListener(this);
		ActionwebView.setWebViewClient(new MyWebViewClient(this));
		ActionwebView.setWebChromeClient(new MyWebChromeClient());
		
		
		ActionwebView.getSettings().setAllowFileAccess(true); 
		
		
		//启用数据库
		ActionwebView.getSettings().setDatabaseEnabled(true); 
		
		// 设置数据库路径  
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();   
		ActionwebView.getSettings().setDatabasePath(dir); 
		
		// 开启DOM storage API 功能  
		ActionwebView.getSettings().setDomStorageEnabled(true); 
		//启用地理定位
		ActionwebView.getSettings().setGeolocationEnabled(true);	
	}
	
	/*
	 * load指定 的URL
	 */
	public void RunLoadWebView(){           

		// Expects actionPageURL to still be the intent's address. With withParam set, an address
		// without '?' gets '?' and one like "x?a=1" gets '&', followed by the encrypted
		// parameters. Without withParam, CommUtils.addCommonParameter2Url adds them instead.
		if (ActionwebView != null){	

			if(!TextUtils.isEmpty(withParam))
			{
				StringBuffer ret = new StringBuffer();
				ret.append(actionPageURL);
				if(!actionPageURL.contains("?"))
					ret.append("?");
				else
					ret.append("&");
				ret.append(CommUtils.GetCommonParameterAndEncrypt(withParam));
				actionPageURL = ret.toString();
			}
			else
			{
				actionPageURL = CommUtils.addCommonParameter2Url(actionPageURL);
			}
			LogUtils.d("soltetro_action load url "+actionPageURL);
			// Set before loading so that handleUrl's host check has a value before the first
			// onPageStarted.
			curPageURL = actionPageURL;
			ActionwebView.loadUrl(actionPageURL);		
		}		
	}

	private String getUrl(){
		
		String id = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id;
		
		String para;
		try {
			para = CommUtils.GetCommonParameter() + "&chi="+CommUtils.ToEncoder(id)+"&kwd="+CommUtils.ToEncoder("")+"&plt="+CommUtils.ToEncoder("android")+"&log="+CommUtils.ToEncoder("1");
			para = CommUtils.GetEncryptPara(para);
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
		String url = GetConf.getInstance().getDiscussAddress()+"?" + para;
		LogUtils.DebugLog("soltetro discuss url:" + url);
		return url;
	}
	
	private PopupWindow sharePopupWindow;
	private cn.soltetro.thirdparty.SharedData sharedData;
	/**
	 * Builds the menu once, with the shareto value from the first time, and then reuses it. The
	 * content starts invisible, and the Share_Show message slides it up after the current message,
	 * once the popup has been shown. Each menu choice shares and then hides the menu. Any touch,
	 * or any key, also hides it.
	 */
	private void showSharedWindow(){
		if(mSharedData != null){
			if(sharePopupWindow ==  null){
				sharePopupWindow = CustomMenu.getMenu(this, new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						switch(view.getId()){
						case R.id.livelayout1:			
							doShare2WeChat();
							break;
						case R.id.livelayout3:
							doShared2PYQ();
							break;
						case R.id.livelayout10:
							doShare2QQ();
							break;
						case R.id.livelayout2:	
							doShared2QQZ();
							break;
						case R.id.livelayout4:		
							doShared2QWB();
							break;
						case R.id.livelayout7:		
							doShared2Sina();
							break;
						}
						
						hideShareWindow();
					}
					}, new View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							if(sharePopupWindow.isShowing()) {
								hideShareWindow();
							}
							return false;
						}
					}, new View.OnKeyListener() {
						
						@Override
						public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
							hideShareWindow();
							return true;
						}
					}, mSharedData.shareto);
			}
			sharePopupWindow.showAtLocation((View) findViewById(R.id.RelativeLayoutPlay),Gravity.BOTTOM, 0, 0);	
			sharePopupWindow.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
			handler.sendEmptyMessageDelayed(Share_Show, 0);
		}
	}
	
	/**
	 * Called from the share icon and from the share action with _do 27. It does nothing until a
	 * shareconf or share action has set mSharedData. Codes "1" to "6" share straight to one
	 * target, and any other value opens the menu.
	 */
	private void tryShared(){
		if(mSharedData != null){
			//按 shareto 指定的平台分享，否则弹出选择窗口
			if(mSharedData.shareto.equals("1")){
				doShare2WeChat();
			}else if(mSharedData.shareto.equals("2")){
				doShared2PYQ();
			}else if(mSharedData.shareto.equals("3")){
				doShare2QQ();
			}else if(mSharedData.shareto.equals("4")){
				doShared2QQZ();
			}else if(mSharedData.shareto.equals("5")){
				doShared2QWB();
			}else if(mSharedData.shareto.equals("6")){
				doShared2Sina();
			}else{
				showSharedWindow();
			}
		}
	}
	
	/**
	 * Every doShare method checks mSharedData but passes sharedData. handleActionData always sets
	 * the two together, so the check covers both.
	 */
	private void doShared2Sina() {
		if (mSharedData != null) {
			ThirdPartyCommen.getInstance().share(ShareMode.SINA, handler, this,
					sharedData);
		}
	}

	private void doShared2QWB() {
		if (mSharedData != null) {
			ThirdPartyCommen.getInstance().share(ShareMode.QQ_WB, handler,
					this, sharedData);
		}
	}

	private void doShared2QQZ() {
		if (mSharedData != null) {
			ThirdPartyCommen.getInstance().share(ShareMode.QQZONE, handler,
					this, sharedData);
		}
	}

	private void doShare2QQ() {
		if (mSharedData != null) {
			ThirdPartyCommen.getInstance().share(ShareMode.QQ, handler, this,
					sharedData);
		}
	}

	private void doShared2PYQ() {
		if(mSharedData != null){
			// Moments shows only the title: a copy with title and subtitle swapped.
			cn.soltetro.thirdparty.SharedData pyq = new cn.soltetro.thirdparty.SharedData().init(mSharedData);
			pyq.title = sharedData.subTitle;
			pyq.subTitle = sharedData.title;
			ThirdPartyCommen.getInstance().share(ShareMode.WECHATRINF, handler, this,
					pyq);
		}
	}
	
	private void doShare2WeChat(){
		if(mSharedData != null){
			ThirdPartyCommen.getInstance().share(ShareMode.WECHAT, handler, this,
					sharedData);
		}
	}
	
	/**
	 * Message codes for this class's own handler, which animates the share menu in and out.
	 */
	private static final int Share_Show = 100;
	private static final int Share_Hide = 101;
	public final int POPWINDOW_DURATION_Share = 300;// popwindow显示动画的时间
	public final int UPMENUWINDOW_DURATION_Share = 300;// popwindow显示动画的时间
	/**
	 * Set while the hide animation runs so repeated taps do not start a second one. It is cleared
	 * when Share_Hide arrives.
	 */
	private boolean hideShareWindowing = false;
	
	/**
	 * Slides the content down by its own height, for example 0 to 400 px for a 400 px panel, over
	 * 300 ms. fillAfter keeps it off-screen. The dismiss is posted with the same delay so it
	 * happens when the slide ends.
	 */
	private void hideShareWindow(){
		if(sharePopupWindow.isShowing() && !hideShareWindowing){
		    hideShareWindowing = true;
		    View animView = sharePopupWindow.getContentView().findViewById(R.id.contentLayout);
		    int h = animView.getHeight();
		    TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
			tla.setDuration(POPWINDOW_DURATION_Share);
			tla.setInterpolator(new AccelerateDecelerateInterpolator());
			tla.setFillAfter(true);
			animView.startAnimation(tla);	
			handler.sendEmptyMessageDelayed(Share_Hide, POPWINDOW_DURATION_Share);
		}
	}
	
	/**
	 * Also passed to every ThirdPartyCommen.share call, so the share code can post messages here.
	 * The toast cases and MSG_WHAT_WECHAT_NONAPI are handled next to the menu animation messages.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
				case Share_Show:
					
					View animView = sharePopupWindow.getContentView().findViewById(R.id.contentLayout);
					animView.setVisibility(View.VISIBLE);
				    int h = animView.getHeight();
				    // Mirror of the hide: the panel starts one panel height below and slides to 0.
				    TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
					tla.setDuration(POPWINDOW_DURATION_Share);
					tla.setInterpolator(new AccelerateDecelerateInterpolator());
					tla.setFillAfter(true);
					animView.startAnimation(tla);		
					
					break;
				case Share_Hide:
					hideShareWindowing = false;
					if(sharePopupWindow != null && sharePopupWindow.isShowing()){
						sharePopupWindow.dismiss();
					}
					break;
				case 608009:					
					CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
					break;
				case 6080091:					
					CommUtils.showToast(getApplicationContext(), "您没有安装新浪客户端，请下载后使用！");
					break;
				case ThirdPartyCommen.MSG_WHAT_WECHAT_NONAPI:
					ThirdPartyCommen.showNotice(getApplicationContext(), msg.what);
					break;
			}
		}
	};
		
	/**
	 * data is a JSON array, and only its first object is parsed into an Action. A parse failure is
	 * only printed. Dispatch needs event "click". The doString branches are checked first; after
	 * them, _do 34 and 35 start a payment whatever the doString, and _do 24 starts login. A pay
	 * _do sent with doString "share" therefore goes to that branch's onClick instead.
	 */
	public void handleActionData(String data) {
		Action act = new Action();
		try {
			JSONObject jo = JsonUtils.getJsonArray(new JSONArray(data), 0);
			act.parse(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (act.event.equals("click")) {
			LogUtils.d("soltetro_action handleActionData "+act+"--"+data);
			if (TextUtils.equals(act.doString,"close_and_in_link")) {
				// _do 29 opens the target in a new web activity and closes this one. _do 34 gets
				// mHandler so the result comes back as SDK_PAY_FLAG. _do 35 also sets isWXPay so
				// onResume delivers the result.
				if (act._do == 29) {
					CloseAndInLinkData cData = (CloseAndInLinkData) act.iData;
					ActivityUtils.startWebView(this, cData.url, cData.name,"");
					ActivityUtils.finishActivity(this);
					
				}else if(act._do == 34){
					waitPayState = true;
					mPayData = act.iData;
					act.iData.onClick(ActionwebView, mHandler);
				}else if(act._do == 35){
					isWXPay = true;
					waitPayState = true;
					mPayData = act.iData;
					act.iData.onClick(ActionwebView, mHandler);
				} else {
					act.iData.onClick(ActionwebView);
				}
			} else if(act.doString.equals("shareconf")){
				mSharedData = (SharedData)act.iData;
				sharedData = new cn.soltetro.thirdparty.SharedData().init(mSharedData);
				waitShared = true;
			} else if (act.doString.equals("share")) {//分享
				if(act._do == 27){
					mSharedData = (SharedData)act.iData;
					sharedData = new cn.soltetro.thirdparty.SharedData().init(mSharedData);
					waitShared = true;
					tryShared();
				}else{
					act.iData.onClick(ActionwebView);
				}
			}else if (act.doString.equals("sel_pic")) {
				// The result comes back through onActivityResult with requestCode_camera or
				// requestCode_photo, and is used only while waitSel is set.
				if (act._do == 28) {
					mSelPicdData = (SelPicdData) act.iData;
					waitSel = true;
					selPic();
				} else {
					act.iData.onClick(ActionwebView);
				}
			} else if (act.doString.equals("record")) {
				
				// waitRecord stays set until onResume runs the built script.
				if (act._do == 26) {
					mRecordData = (RecordData) act.iData;
					waitRecord = true;
					Intent intent = new Intent(this, Mp3RecordActivity.class);
					ActivityUtils.startActivityForResult(this, intent, RECORD);
				} else {
					act.iData.onClick(ActionwebView);
				}
			} else if (act.doString.equals("back")) {
				if (ActionwebView != null) {
					ActionwebView.goBack();
				}
			} else if (act.doString.equals("close")) {
				ActivityUtils.finishActivity(this);
			}else if(act._do == 34){
				waitPayState = true;
				mPayData = act.iData;
				act.iData.onClick(ActionwebView, mHandler);
			}else if(act._do == 35){
				isWXPay = true;
				waitPayState = true;
				mPayData = act.iData;
				act.iData.onClick(ActionwebView, mHandler);
			} else if (act.iData != null) {
				if (act._do == 24) {
					// The login activity returns no result here. onResume reads the state from
					// UserManager instead.
					waitLoginState = true;
					mLoginData = (LoginData) act.iData;
					ActivityUtils.startSelcetLoginActivity(this);
				} else {
					act.iData.onClick(ActionwebView);
				}
			} else
				CommUtils.showToast(this, "暂不支持：" + data);
		} else {
			CommUtils.showToast(this, "暂不支持：" + data);
		}
		// Runs after every action. mSharedData is never cleared, so once a page has sent share
		// data the icon stays visible.
		if(mSharedData == null){
			iv_share.setVisibility(View.GONE);
		}else{
			iv_share.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The picture menu is built on first use and reused. It is shown only if it is not already
	 * showing.
	 */
	private void selPic() {
		if (popupWindow == null) {
			
			initPopuptWindow();
			
		}
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);
		}

	}

	
	/**
	 * These request codes tell camera results from gallery results in onActivityResult.
	 */
	private final int requestCode_camera = 11;
	private final int requestCode_photo = 12;
	
	@Override
	public void initPopuptWindow() {
	
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.menu_pop, null, false);
		ListView listView = (ListView) popupWindow_view
				.findViewById(R.id.listView);
		ArrayList<String> menuList = new ArrayList<String>();
		menuList.add("拍照");
		menuList.add("从手机相册中选择");
		menuList.add("取消");
		MenuListAdapter adapter = new MenuListAdapter(this, menuList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
					// The camera writes to this file through EXTRA_OUTPUT, and onActivityResult
					// uploads photoPath on RESULT_OK. For example, a time of 123456 gives
					// "<gFileFolderUpImage>/123456.jpg".
					photoPath = String.format(SolteTroApplication.gFileFolderUpImage + "/%d.jpg",System.currentTimeMillis());
					File f = new File(photoPath);
					Uri uri = Uri.fromFile(f);
					intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					SolteTro_Action.this.startActivityForResult(intent,
							requestCode_camera);
					popupWindow.dismiss();
					break;
				case 1:
					Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
					intent1.setType("image/*");
					SolteTro_Action.this.startActivityForResult(intent1,
							requestCode_photo);
					popupWindow.dismiss();
					break;
				case 2:
					popupWindow.dismiss();
					break;
				}
			}

		});
		listView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

				if (popupWindow != null) {
					if(popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

	   popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (popupWindow != null) {
					if(popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
	}

	
	/**
	 * Empties the back list and the cache, including its disk files.
	 */
	public void ClearHistory() {
		if (ActionwebView != null) {
			ActionwebView.clearHistory();
			ActionwebView.clearCache(true);
		}
	}


	/**
	 * SDK_PAY_FLAG is public, and mHandler checks it. The wait flags below are each set in
	 * handleActionData when a request starts and cleared when its answer is sent.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1000;
	private static final int RECORD = 1001;
	public final static int SDK_PAY_FLAG = 10000;
	private boolean isWXPay = false;
	private boolean waitPayState = false;
	private boolean waitLoginState = false;
	private boolean waitRecord = false;
	private boolean waitShared =false;
	private boolean waitSel = false;
	String mp3toJs = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the sign-in a share needs (Sina without its client, Tencent Weibo) answers through the base
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("Soltetro_action onActivityResult mp3 resultCode " + resultCode+"-requestCode-"+requestCode);
		// Returns early when neither callback is pending. The array callback gets an empty array
		// on cancel or failure, while the single callback gets null.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage && null == mUploadMessages) {
				return;
			}

			if (mUploadMessage != null) {// android 5.0以下的版本
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else {
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				if (result != null) {
					mUploadMessages.onReceiveValue(new Uri[] {result});
				} else {
					mUploadMessages.onReceiveValue(new Uri[] {});
				}
				mUploadMessages = null;
			}
		} else if (requestCode == RECORD && waitRecord) {
			String mp3url = "";
			long dur = 0;
			if (data != null) {
				mp3url = data.getStringExtra("url");
				dur = data.getLongExtra("duration", 0);
			}
			
			LogUtils.d("mp3 webview result " + mp3url);
			String functionName, retString;
			if (!TextUtils.isEmpty(mp3url)) {
				functionName = mRecordData.success;
				retString = mp3url;
			} else {
				functionName = mRecordData.error;
				retString = "cancel";
			}
			StringBuffer js = new StringBuffer();
			js.append(functionName);
			js.append("('");
			StringBuffer js2 = new StringBuffer();
			js2.append(retString);
			if (retString.contains("?"))
				js2.append("&");
			else
				js2.append("?");
			js2.append("dur=");
			js2.append(dur);

			String encode = URLEncoder.encode(js2.toString());
			js.append(encode);
			js.append("');");

			LogUtils.d("mp3 resul loadUrl " + js.toString());
			mp3toJs = "javascript:" + js.toString();
		}else if (requestCode == requestCode_photo && waitSel) {
			if (resultCode == RESULT_OK) {
				getContentResolver();
				Uri uri = data.getData();
				// CommUtils.getPath turns the content Uri from the gallery into a file path for
				// the upload.
				String img_path = CommUtils.getPath(this,uri);
				LogUtils.d("web sel pic ok path " + img_path+" uri "+uri);
				onSelPicResult(img_path);
			} else {
				LogUtils.d("web sel pic cancel");
				onSelPicResult("");
			}
		} else if (requestCode == requestCode_camera && waitSel) {

			if (resultCode == RESULT_OK) {
				LogUtils.d("web sel pic camera ok " + photoPath);
				onSelPicResult(photoPath);
			} else {
				LogUtils.d("web sel pic camera cancel");
				onSelPicResult("");
			}
		}
	}

	/**
	 * An empty path clears waitSel and sends error('cancel'). Otherwise the file is uploaded under
	 * a wait dialog. The dialog is hidden for any upload message. 2010 sends success with
	 * upFilePage.url. 2011 and 2012 call this method again with "", so the page sees the same
	 * cancel as a user cancel. upFilePage is kept in a field so the handler can read its url.
	 */
	private void onSelPicResult(String img_path) {
		
		if(TextUtils.isEmpty(img_path)){
			waitSel = false;
			LogUtils.d("web cancel sel pic ");
			String functionName = mSelPicdData.error;
			String retString = "cancel";
			StringBuffer js = new StringBuffer();
			js.append(functionName);
			js.append("('");
			js.append(retString);
			js.append("');");
			ActionwebView.loadUrl("javascript:" + js.toString());
		}else{
			upFilePage = new UpFilePage(new Handler(){
				public void dispatchMessage(Message msg) {
					hideWaitDialog();
					super.dispatchMessage(msg);
					switch(msg.what){
					case 2010://上传成功
						waitSel = false;
						LogUtils.d("web sel pic upload ok , url "+upFilePage.url);
						String functionName = mSelPicdData.success;
						String retString = upFilePage.url;
						StringBuffer js = new StringBuffer();
						js.append(functionName);
						js.append("('");
						js.append(retString);
						js.append("');");
						ActionwebView.loadUrl("javascript:" + js.toString());
						break;
					case 2011:
					case 2012:
						LogUtils.d("web sel pic upload fail ");
						onSelPicResult("");
						break;
					}
				}
			});
			UpFilePageData data = new UpFilePageData();
			data.phc = img_path;
			data.phe = "jpg";
			showWaitDialog("正在上传...");
			upFilePage.refresh(data);
		}
		
	}
	private boolean backOrFinish() {

		if (ActionwebView.canGoBack()) {
			String url = ActionwebView.getUrl();
			
			if(url.indexOf(actionPageURL) != 0) {
			   ActionwebView.goBack();
			
			   return true;
			}
		}
		return false;	
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		// The left title image closes the activity. Clicks on the share icon, registered in
		// onCreate, start tryShared.
		case R.id.title_left_img:
			ActivityUtils.finishActivity(this);
			break;
		case R.id.iv_share:
			tryShared();
		default:
			super.onClick(arg0);
			break;
		}
	}

	/**
	 * 点击返回键时调用的方法
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 判断是否是按下的Back键 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always closes the activity and never steps back in the page's history. Going
			// back inside the page happens only through the page's own "back" action.
			ActivityUtils.finishActivity(this);
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first. The WebView is then destroyed and any exception from that is
		// ignored.
		try {
			if (ActionwebView != null) {
				ActionwebView.destroy();
			}
		} catch (Exception e) {
		}
	}
	
 
	final class MyWebViewClient extends WebViewClient {

		/**
		 * Holds the activity so handleUrl can read its private URL fields and call
		 * handleActionData.
		 */
		SolteTro_Action action = null;
		
		public MyWebViewClient(SolteTro_Action action) {
			this.action = action;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.d("web shouldOverrideUrlLoading "+url);

			// Always returns true. A scheme URL is consumed even when handleUrl ignores its data,
			// and any other URL is loaded into the same view.
			if(!handleUrl(url))
				view.loadUrl(url);
			return true;
		}
		
		private boolean handleUrl(String url){
			LogUtils.d("web handleUrl "+url);
			boolean ret = false;
			// The scheme is read from the manifest meta-data "scheme". Splitting on '=' must give
			// exactly two parts, so the data may hold no raw '='. Example:
			// "<scheme>://x?data=%5B%7B...%7D%5D" decodes to "[{...}]". The action runs only when
			// CommUtils.isSameHost reports the original and current addresses as the same host.
			int index = url.indexOf(CommUtils.getMetaData("scheme")+"://");
			if(index == 0){
				String[] s = url.split("=");
				if(s.length == 2 && CommUtils.isSameHost(action.tempActionPageURL, action.curPageURL)){
					
					String data  = URLDecoder.decode(s[1]);
					LogUtils.d("soltetro_action handleUrl "+url);
					action.handleActionData(data);
				}
				ret = true;
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			action.curPageURL = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
	
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);	
			// Shows the error layout, and a tap on it reloads the page. In LogUtils.ShowStyle mode
			// the error details also appear in a dialog.
			failView.setVisibility(View.VISIBLE);
			if (LogUtils.ShowStyle) {
				String text = "errorCode: " + errorCode + " description: "
						+ description + " failingUrl: " + failingUrl;
				CommUtils.showDialog(SolteTro_Action.this, "出错了", text);
			}
		}
		
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {  
	    @Override  
	    public void onDownloadStart(String url, String userAgent,  
	                                String contentDisposition, String mimetype,  
	                                long contentLength) {  
	        // Hands the download URL to another app with ACTION_VIEW instead of downloading inside
	        // the WebView.
	        Uri uri = Uri.parse(url);  
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	        startActivity(intent);  
	    }  
	}  

	private class MyWebChromeClient extends WebChromeClient {  
		 
		@Override
        public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page's own title replaces the one passed in the intent.
			SolteTro_Action.this.setTitle(title);
        }
		
		@Override  
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,  
            long currentQuota, long estimatedSize, long totalUsedQuota,  
            WebStorage.QuotaUpdater quotaUpdater) {  
			// Grants twice the size the page estimates. For example, an estimate of 5 MB is
			// granted 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);  
		}  
		
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true tells the WebView this activity will answer the callback, which
			// onActivityResult does for FILECHOOSER_RESULTCODE.
			mUploadMessages = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser"); 
			SolteTro_Action.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
			return true;
		}
		
        /**
         * The three openFileChooser overloads share one body. They store the single-Uri callback
         * and open an image chooser with the same request code.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 
            mUploadMessage = uploadMsg; 
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
            intent.addCategory(Intent.CATEGORY_OPENABLE); 
            intent.setType("image/*"); 
            SolteTro_Action.this.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), FILECHOOSER_RESULTCODE); 
        } 

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) { 
            mUploadMessage = uploadMsg; 
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
            intent.addCategory(Intent.CATEGORY_OPENABLE); 
            intent.setType("image/*"); 
            SolteTro_Action.this.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), FILECHOOSER_RESULTCODE); 
        } 

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
            mUploadMessage = uploadMsg;  
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
            intent.addCategory(Intent.CATEGORY_OPENABLE);  
            intent.setType("image/*");  
            SolteTro_Action.this.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), FILECHOOSER_RESULTCODE);   
     }
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar stays visible while progress is below 100 and is hidden once it reaches 100.
			if(progressBar!= null){
				progressBar.setProgress(newProgress);
				
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
    }  
	
}
