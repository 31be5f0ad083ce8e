/*
 * Lets the user sign in through WeChat, QQ, Sina Weibo or a phone-number page, and closes itself
 * with RESULT_OK once login succeeds. The three third-party buttons show a wait dialog and start
 * UserManager.login with mHandler, which turns the reported codes into dialogs and toasts. A
 * broadcast receiver for "android.login.action.state" and onActivityResult also close the page,
 * depending on whether it was opened from ChatStudioActivity.
 */
package cn.privilin.cloudfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.thirdparty.UserLoginUtils;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 登录选择
 *
 */
public class SelcetLoginActivity extends BaseSecondFragmentActivity {

    /**
     * Intent extra naming the caller; only the value "ChatStudioActivity" changes behaviour, both
     * for the phone login and for the login broadcast.
     */
    private String fromWhichActivity;
    private LinearLayout qq_login;
    private LinearLayout wechat_login;
    private LinearLayout sina_login;
    private TextView callNumLoginbtn;
    
    /**
     * Fetched after a Sina login starts, so onActivityResult can forward the authorization result;
     * it stays null if Sina was never chosen.
     */
    private SsoHandler mSsoHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        mCurActivityShowMenu.add(R.id.menu_set);
        mCurActivityShowMenu.add(R.id.menu_exit);
        initTitleBar();
		setTitle(R.string.activty_title_login);
		fromWhichActivity = getIntent().getStringExtra("fromWhichActivity");
		qq_login = (LinearLayout) findViewById(R.id.qq_login);
		wechat_login=(LinearLayout) findViewById(R.id.wechat_login);
	    sina_login=(LinearLayout) findViewById(R.id.sina_login);
	    callNumLoginbtn = (TextView) findViewById(R.id.callNumLoginbtn);
		
		
		wechat_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showWaitDialog("登录中...");
				// WeChat login passes no activity, unlike QQ and Sina, which pass this page.
				UserManager.getInstance().login(mHandler, LoginMode.WECHAT, null);
				
			}
		});
		
		qq_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWaitDialog("登录中...");
				UserManager.getInstance().login(mHandler, LoginMode.QQ, SelcetLoginActivity.this);
				
			}
		});
		sina_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWaitDialog("登录中...");
				UserManager.getInstance().login(mHandler, LoginMode.SINA, SelcetLoginActivity.this);
				mSsoHandler = ThirdPartyCommen.getInstance().getSsoHandler();
			}
		});
		callNumLoginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),CallNumLoginActivity.class);
				// From ChatStudioActivity the phone page is started for result 889 so its success
				// can close this page too; otherwise it is started plainly.
				if(!TextUtils.isEmpty(fromWhichActivity) && fromWhichActivity.equals("ChatStudioActivity")){
					startActivityForResult(intent, 889);
					overridePendingTransition(R.anim.push_right_in, R.anim.no_anim);
				}else{
					ActivityUtils.startActivity(v.getContext(), intent);
				}
			}
		});
		// The receiver must exist before registerReceiver, and it is unregistered in onDestroy.
		initReceiver();
        IntentFilter intentFilter = new IntentFilter();// 创建IntentFilter对象
        intentFilter.addAction("android.login.action.state");
        registerReceiver(mReceiver, intentFilter);
    }
    
    private BroadcastReceiver mReceiver;
    private void initReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any login broadcast closes this page, unless it was opened from
                    // ChatStudioActivity, in which case it waits for an activity result instead.
                    if(TextUtils.isEmpty(fromWhichActivity) || !fromWhichActivity.equals("ChatStudioActivity")){
						finish();
					}
                }
            };
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
    
    private Handler mHandler = new Handler() {

    	@Override
    	public void dispatchMessage(Message msg) {
    	    // The switch runs after normal dispatch, so it sees every message; nothing happens
    	    // once the page is finishing.
    	    super.dispatchMessage(msg);
    	    if (isFinishing()) 
                return;
    	    // Every code first clears the wait dialog; the first-stage success then reopens it
    	    // with a new text while the user's details are fetched.
    	    hideWaitDialog();
    	    switch (msg.what) {
    		case UserLoginUtils.MSG_WHAT_OK:
    		    LogUtils.d("SelcetLoginActivity UserLoginUtils.MSG_WHAT_OK");
    			showWaitDialog("获取用户信息...");
    			break;
    		case UserLoginUtils.MSG_WHAT_FAIL:
    		case UserManager.MSG_LOGIN_FAIL:
    			Toast.makeText(SelcetLoginActivity.this, R.string.LoginFaild, Toast.LENGTH_SHORT).show();
    			break;
    		case UserLoginUtils.MSG_WHAT_CANCEL:
    			Toast.makeText(SelcetLoginActivity.this, R.string.LoginCancel, Toast.LENGTH_SHORT).show();
    			break;
    		case UserManager.MSG_LOGIN_OK:
    		    LogUtils.d("SelcetLoginActivity UserManager.MSG_LOGIN_OK");
    			Toast.makeText(SelcetLoginActivity.this, R.string.LoginSucceed, Toast.LENGTH_SHORT).show();
    			setResult(RESULT_OK);
    			finish();
    			break;
    		case 608008:
    			Toast.makeText(SelcetLoginActivity.this, R.string.wx_non_api, Toast.LENGTH_SHORT).show();
                break;
    		case 608009:
                Toast.makeText(SelcetLoginActivity.this, R.string.wx_no_install, Toast.LENGTH_SHORT).show();
                break;
    		default:
    			break;
    		}
    	}

    };
    /**
     * The Sina SSO handler and ThirdPartyCommen both receive every result before this page checks
     * its own request code.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

  
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // QQ's sign-in result (request 11101) goes to QQUtils.onReturned.
        ThirdPartyCommen.getInstance().onActivityResult(requestCode, resultCode, data);
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only a successful phone login started here with request 889 passes RESULT_OK on to the
    	// caller and closes this page.
    	if(requestCode == 889 && resultCode == RESULT_OK){
    		setResult(RESULT_OK);
    		finish();
    		overridePendingTransition(R.anim.push_right_in, R.anim.no_anim);
    	}
    }
}
