/*
 * Phone-number login screen. A login tap validates the trimmed number and password, shows a wait
 * dialog and hands both to UserManager together with this activity's Handler. The outcome comes
 * back as a Message whose what field picks the reaction. Success broadcasts the login-state
 * action, returns RESULT_OK and finishes; failures show a toast, and one failure opens
 * registration instead. Registration, whether opened from here or from the button, returns its
 * name and password, which are filled in and submitted again.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

/**
 * 手机号码登录页面
 *
 */
public class CallNumLoginActivity extends BaseFragmentActivity {
	private EditText account_et;// 账号
	private EditText pwd_et;// 密码
	private Handler handler;
	protected static final int RESULTCODE_REG_OK = 1001;//注册完成
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callnumlogin);
		initUI();

		// Created in onCreate, before any click can start a login, so doLogin has a handler to
		// pass on.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Results that arrive after the screen has begun finishing are dropped; otherwise
				// the wait dialog is closed for every result, even codes with no case.
				if(!isFinishing()){
					hideWaitDialog();
					switch(msg.what){
					case 1:
						showToast("登录成功");
						Intent intent = new Intent(BroadcastConstants.ReFresh_Login_State);
						sendBroadcast(intent);// 发送广播，刷新登录状态
						setResult(RESULT_OK);
						ActivityUtils.finishActivity(CallNumLoginActivity.this);
						break;
					// Here arg1 carries the error code. 100112 with no obj shows the
					// not-registered toast, and 100112 with an obj opens registration prefilled
					// with the typed number. -99999 reports no server connection, and anything
					// else reports a wrong name or password.
					case 32511:{			
						int errcode = msg.arg1;
						if(errcode == 100112){
							Object obj = msg.obj;
							if(obj == null){
								CommUtils.showToast(CallNumLoginActivity.this, "该用户未注册，请先注册");
							}
							else{
								CommUtils.showToast(CallNumLoginActivity.this, "此手机号已绑定微信，请用此手机号注册App账号，即可和微信数据同步");
								Intent intent1 = new Intent(CallNumLoginActivity.this,RegisterAccountActivity.class);
								intent1.putExtra("callnum", account_et.getText().toString());
								ActivityUtils.startActivityForResult(CallNumLoginActivity.this, intent1,RESULTCODE_REG_OK);
							}
							break;
						} 
						else if(errcode == -99999){
							CommUtils.showToast(CallNumLoginActivity.this, "登录失败,不能连接服务器");
						}
						else{
							CommUtils.showToast(CallNumLoginActivity.this, "用户名或密码错误");
						}
					}
					break;
					case UserManager.MSG_WAHT_YTLOGIN_FAIL:// 登录后取用户信息失败
					case -1:
						CommUtils.showToast(CallNumLoginActivity.this, "由于网络或者服务器原因，登录失败");
						break;
						case -5:
							CommUtils.showToast(CallNumLoginActivity.this, "请进入邮箱，激活帐号");
							break;
						case -4:
							CommUtils.showToast(CallNumLoginActivity.this, "登录参数错误");
							break;
					}
				}
			}
		};
	}
	
	private void initUI(){
		initTitleBar();
		setTitle("登录");
		account_et = (EditText) findViewById(R.id.account_et);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		findViewById(R.id.pwdStateBtn).setOnClickListener(this);
		findViewById(R.id.loginBtn).setOnClickListener(this);
		findViewById(R.id.registerBtn).setOnClickListener(this);
		findViewById(R.id.resetPwdBtn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pwdStateBtn:{
				ImageView btn = (ImageView)v;
				// Only an exact 129 switches to 145 (text, visible password); any other current
				// type, including the one from the layout, becomes 129.
				if(pwd_et.getInputType() == 129){
					pwd_et.setInputType(145);
					CommUtils.setImageViewResource(btn, R.drawable.icon_eye_l);
				}
				else{
					pwd_et.setInputType(129);
					CommUtils.setImageViewResource(btn, R.drawable.icon_eye_h);
				}
				Editable etable = pwd_et.getText();
				Selection.setSelection(etable, etable.length());
			}
			break;
		case R.id.loginBtn:
			tryLogin();
			break;
		case R.id.registerBtn:
			ActivityUtils.startActivityForResult(this, new Intent(v.getContext(),RegisterAccountActivity.class),RESULTCODE_REG_OK);
			break;
		case R.id.resetPwdBtn:
			ActivityUtils.startActivity(v.getContext(), new Intent(v.getContext(),ResetPwdActivity.class));
			break;
		}
		// Every click, including the ones handled above, is also passed on to the base activity.
		super.onClick(v);
	}

	private void tryLogin() {
		String callNum = account_et.getText().toString().trim();
		// Checks run in order and stop at the first failure: an input of only spaces trims to
		// empty and gets the enter-number toast before any format check.
		if(TextUtils.isEmpty(callNum)){
			showToast("请输入手机号码");
		}
		else if(!CommUtils.isMobileNO(callNum)){
			showToast("请输入合法的手机号码");
		}
		else{
			String pwd = pwd_et.getText().toString().trim();
			if(TextUtils.isEmpty(pwd)){
				showToast("请输入密码");
			}
			else{
				doLogin(callNum,pwd);	
			}
		}
	}

	private void doLogin(String callNum, String pwd) {
		hideWaitDialog();
		showWaitDialog("正在登录...");
		UserManager.getInstance().loginByYouTing(handler, callNum, pwd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//注册页面完成后返回
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		switch(requestCode){
		case RESULTCODE_REG_OK:
			// Both the request code and the result code must be 1001; a registration that is
			// cancelled or returns no extras leaves the fields untouched.
			if(resultCode == RESULTCODE_REG_OK && data != null){
				String reg_name = data.getStringExtra("reg_name");
				String reg_pwd = data.getStringExtra("reg_pwd");
				if(!TextUtils.isEmpty(reg_name) && !TextUtils.isEmpty(reg_pwd)){
					account_et.setText(reg_name);
					pwd_et.setText(reg_pwd);
					// Goes through the same checks as a tap, so a returned name that is not a
					// valid mobile number only shows a toast.
					tryLogin();
				}
			}
			break;
		}
	}
}
