/*
 * Resets a password through a phone number and an SMS code that the app generates itself. Clicking
 * the get-code button validates the number and asks the server whether it is registered. On 330 or
 * 332 the handler sends an SMS that carries a fresh 4-digit code, caches the number and code, and
 * starts a 60-second countdown that locks the number field. tryChangePwd() accepts the entered
 * code only when it equals the stored one, passes verification_reset, and the number field still
 * holds the same number; it then uploads the new password. Results from the page objects and the
 * countdown ticks all arrive as message codes on a single Handler.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.SendMSMPage;
import cn.soltetro.protocol.UpSendMSMData;
import cn.soltetro.protocol.UpUserPasswordPage;
import cn.soltetro.protocol.UploadUserPasswordData;
import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.security.SecureRandom;

public class ResetPwdActivity extends BaseFragmentActivity implements TextWatcher{
	private EditText account_et, code_et, pwd_et;
	private TextView getCodeBtn;
	/**
	 * Seconds left on the countdown. It is reset to 60 by both startTimer() and stopTimer().
	 */
	private int time = 60;
	private String callNum;
	private SendMSMPage sendMSMPage;
	private UpUserPasswordPage upUserPasswordPage;
	
	/**
	 * Single dispatcher for the server replies, which arrive through the page objects it is passed
	 * to, and for the countdown tick 1001.
	 */
	private Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 331:// 此号码没有注册信息
				hideWaitDialog();
				showToast("未检查到此号码的注册信息");
				break;
			case 330:
			case 332:// 发送验证码短信
				sendMSM();
				break;
			case 1001:// 计时
				// Each tick shows the current value and then decrements it. Starting at 60 it
				// shows 60秒 through 0秒, 61 ticks one second apart, and the tick that finds -1
				// stops the timer.
				if(time < 0){
					stopTimer();
				}else{
					getCodeBtn.setText(time+"秒");
					time--;
					handler.sendEmptyMessageDelayed(1001, 1000);
				}
				break;
			case 21310:// 发送短信
				// The SMS counts as sent only when the page's code is "0". Otherwise there is no
				// break, so control falls through to the 21311 failure branch.
				if(sendMSMPage != null && sendMSMPage.code.equals("0")){
					showToast("获取成功，请等待验证码短信");
					// Caches the number together with the code just sent, for the later
					// verification_reset check.
					SolteTroApplication.saveCache_reset(callNum, code);
					hideWaitDialog();
					startTimer();
					break;
				}
				// 发送未成功时按失败处理
			case 21311:
				showToast("获取失败，请重试");
				hideWaitDialog();
				break;
			case 400://修改成功
				showToast("修改成功");
				ResetPwdActivity.this.finish();
				break;
			case 401://修改失败
				showToast("修改失败");
				break;
			}
		}
		
	};
	
	/**
	 * The number field is locked while the countdown runs, so the number cannot change after a
	 * code was sent for it.
	 */
	protected void startTimer(){
		time = 60;
		getCodeBtn.setClickable(false);
		getCodeBtn.setEnabled(false);
		handler.sendEmptyMessage(1001);
		account_et.setEnabled(false);
	}
	
	protected void stopTimer(){
		time = 60;
		getCodeBtn.setClickable(true);
		getCodeBtn.setEnabled(true);
		getCodeBtn.setText("获取验证码");
		handler.removeMessages(1001);
		account_et.setEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		initUI();
	}

	private void initUI(){
		initTitleBar();
		setTitle("重置密码");
		
		account_et = (EditText) findViewById(R.id.account_et);
		code_et = (EditText) findViewById(R.id.code_et);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		getCodeBtn = (TextView) findViewById(R.id.getCodeBtn);
		
		findViewById(R.id.pwdStateBtn).setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		
		account_et.addTextChangedListener(this);
	}
	
	/**
	 * 检查此手机号码是否存在
	 * @param un 用户名
	 */
	private void checkHaveReg(String un){
		// The same number is sent as both un and run. Only the toast is driven here; the page's
		// own dialog is turned off.
		UserInfoPage page = new UserInfoPage(null, handler, this);
		page.setShowWaitDialogState(false);
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "un", un);
		CommUtils.addParam(sb, "run", un);
		showWaitDialog("检测手机号码...");
		page.refresh(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwdStateBtn:
			ImageView imageView = (ImageView) v;
			// Toggles between the hidden and visible password input types and swaps the eye icon
			// to match.
			if(pwd_et.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
				// 显示成文本
				pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				CommUtils.setImageViewResource(imageView, R.drawable.icon_eye_l);
			}else{
				// 隐藏成密码
				pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				CommUtils.setImageViewResource(imageView, R.drawable.icon_eye_h);
			}
            // Changing the input type can reset the caret, so it is moved back to the end of the
            // text.
            Editable etable = pwd_et.getText();
            Selection.setSelection(etable, etable.length());
			break;
		case R.id.getCodeBtn:
			// callNum is kept in a field because sendMSM() and tryChangePwd() later use the number
			// that was validated at this click.
			callNum = account_et.getText().toString().trim();
			if(TextUtils.isEmpty(callNum)){
				showToast("请输入手机号码");
				return;
			}
			if(!CommUtils.isMobileNO(callNum)){
				showToast("请输入合法的手机号码");
				return;
			}
			checkHaveReg(callNum);
			break;
		case R.id.okBtn:
			tryChangePwd();
			break;
		}
		// The early returns for an invalid number skip super.onClick(v); every other path reaches
		// it.
		super.onClick(v);
	}
	
	/**
	 * Code checks come first: the code must be non-empty, must equal the last generated code, and
	 * must pass the cached number/code check. The number field is then validated again and must
	 * still equal the number the code was sent to.
	 */
	private void tryChangePwd(){
		String code = code_et.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			showToast("请输入验证码");
		}else if(!TextUtils.equals(code, this.code)){
			showToast("请输入正确的验证码");
		}else if(!SolteTroApplication.verification_reset(this.callNum, code)){//校验手机号码与验证码
			showToast("手机号码和验证码不匹配");
		}else{
			String callNum = account_et.getText().toString().trim();
			if(TextUtils.isEmpty(callNum)){
				showToast("请输入手机号码");
			}else if(!CommUtils.isMobileNO(callNum)){
				showToast("请输入合法的手机号码");
			}else if(!TextUtils.equals(callNum.trim(), this.callNum.trim())){
				showToast("手机号码和验证码不匹配");
			}else{
				String pwd = pwd_et.getText().toString().trim();
				if(TextUtils.isEmpty(pwd)){
					showToast("请输入密码");
				}else{
					// The number field is re-enabled before submitting, even if the countdown is
					// still running.
					account_et.setEnabled(true);
					doChangePwd(callNum, pwd);
				}
			}
		}
	}
	
	/**
	 * The upload page is created once and reused. The phone number is sent as both pn and un, with
	 * tid "1".
	 */
	private void doChangePwd(String callNum,String pwd){
		if(upUserPasswordPage == null){
			upUserPasswordPage = new UpUserPasswordPage(handler, this);
			upUserPasswordPage.setShowWaitDialogState(false);
		}
		UploadUserPasswordData data = new UploadUserPasswordData();
		data.tid = "1";
		data.pn = callNum;
		data.npw = pwd;
		data.un = callNum;
		upUserPasswordPage.refresh(data);
	}
	
	/**
	 * 发请求
	 */
	private void sendMSM(){
		// A new code is made on every send, so any code sent earlier stops matching this.code.
		code = getCode();
		UpSendMSMData data = new UpSendMSMData();
		data.fsp = callNum;
		data.cnt = "正在找回密码，您的验证码是" + code;
		if(sendMSMPage == null){
			sendMSMPage = new SendMSMPage(handler);
			sendMSMPage.setShowWaitDialogState(false);
		}
		showWaitDialog("获取中...");
		sendMSMPage.refresh(data);
	}
	
	private String code = "";
	
	private String getCode(){
		code = "";
		// Four independent digits 0–9 are appended as text. For example, draws 0, 4, 2, 7 give
		// "0427"; leading zeros are kept.
		SecureRandom random = new SecureRandom();
		for(int i = 0; i < 4; i++){
			code += String.valueOf(random.nextInt(10));
		}
		return code;
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so the countdown does not update views after the activity is
		// destroyed.
		handler.removeMessages(1001);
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


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}


	@Override
	public void afterTextChanged(Editable s) {
		// The get-code button is enabled only while the field holds a number that isMobileNO
		// accepts.
		String callNum = account_et.getText().toString().trim();
		boolean clickable = false;
		if(!TextUtils.isEmpty(callNum) && CommUtils.isMobileNO(callNum)){
			clickable = true;
		}
		getCodeBtn.setClickable(clickable);
		getCodeBtn.setEnabled(clickable);
	}
}
