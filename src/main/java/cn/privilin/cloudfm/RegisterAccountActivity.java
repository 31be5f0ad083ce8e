/*
 * Registers a new account by phone number in two phases. In the first, the typed number is checked
 * against the server through UserInfoPage, and only a reply with the expected arg1 leads sendMSM
 * to generate a four-digit code and send it by SMS through SendMSMPage. On success the number and
 * code are cached and a 60-second countdown locks the button and the number field. In the second,
 * tryRegister checks the typed code against the last generated one and the cache, then submits
 * through UserRegPage and returns the number and password to the caller. All replies and countdown
 * ticks go through the one handler.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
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

import java.security.SecureRandom;

import cn.soltetro.protocol.SendMSMPage;
import cn.soltetro.protocol.UpSendMSMData;
import cn.soltetro.protocol.UpUserRegData;
import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.protocol.UserRegPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

/**
 * 注册页面
 * 
 */
public class RegisterAccountActivity extends BaseFragmentActivity implements TextWatcher {

    private EditText account_et;
    private EditText pwd_et;
    private EditText code_et;
    private EditText nickName_et;
    private TextView getCodeBtn;

    private UserRegPage userRegPage;
    private SendMSMPage sendMSMPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registeraccount);
        initUI();

        Intent intent = getIntent();
        if (intent != null) {
            String str = intent.getStringExtra("callnum");
            account_et.setText(str);
        }
    }

    /**
     * Seconds left in the resend countdown; reset to 60 by both startTimer and stopTimer.
     */
    private int time = 60;

    /**
     * Posting 1001 right away makes the first label appear without a one-second gap. The number
     * field is locked so the number cannot change while a sent code is pending.
     */
    protected void startTimer() {
        time = 60;
        getCodeBtn.setClickable(false);
        getCodeBtn.setEnabled(false);
        handler.sendEmptyMessage(1001);
        account_et.setEnabled(false);
    }

    protected void stopTimer() {
        time = 60;
        getCodeBtn.setClickable(true);
        getCodeBtn.setEnabled(true);
        getCodeBtn.setText("获取验证码");
        handler.removeMessages(1001);
        account_et.setEnabled(true);
    }

    /**
     * Server replies and the countdown share this handler, so every case that follows a wait
     * dialog must hide it itself.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            case 331:
                // 号码未注册时才发送验证码
                if (msg.arg1 == 100218) {
                    sendMSM();
                } else {
                    hideWaitDialog();
                    showToast("检测失败，请重试");
                }
                break;
            case 330:
            case 332:
                showToast("此号码已注册，请直接登录");
                hideWaitDialog();
                break;

            case 21310:
                showToast("获取成功，请等待验证码短信");
                SolteTroApplication.saveCache_register(callNum, code);
                hideWaitDialog();
                startTimer();
                break;
            case 21311:
                showToast("获取失败，请重试");
                hideWaitDialog();
                break;
            // Trace from 60: the labels show 60 down to 0, each tick posts the next a second
            // later, and the tick after "0秒" finds time at -1 and calls stopTimer, so the button
            // is locked for about 61 seconds.
            case 1001:
                if (time < 0) {
                    stopTimer();
                    return;
                }
                getCodeBtn.setText(time + "秒");
                time--;
                handler.sendEmptyMessageDelayed(1001, 1000);
                break;

            // A status other than "0" or "1" shows no message and only closes the dialog.
            case 210310:
                LogUtils.d("UserRegPage.MSG_WHAT_OK");
                if (userRegPage.status.equals("0")) {
                    showToast("此号码已注册，请直接登录");
                } else if (userRegPage.status.equals("1")) {
                    showToast("注册成功");
                    onRegOk();
                }
                hideWaitDialog();
                break;

            case 210311:
                showToast("注册失败，请重试");
                LogUtils.d("UserRegPage.MSG_WHAT_FAIL");
                hideWaitDialog();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Returns the phone number as login name and the typed password with the result code from
     * CallNumLoginActivity, so the caller can fill in or run the login.
     */
    private void onRegOk() {
        Intent intent = new Intent();
        intent.putExtra("reg_name", callNum);
        intent.putExtra("reg_pwd", pwd_et.getText().toString());
        setResult(CallNumLoginActivity.RESULTCODE_REG_OK, intent);
        ActivityUtils.finishActivity(RegisterAccountActivity.this);
    }

    private void initUI() {
        initTitleBar();
        setTitle("注册");
        account_et = (EditText) findViewById(R.id.account_et);
        pwd_et = (EditText) findViewById(R.id.pwd_et);
        code_et = (EditText) findViewById(R.id.code_et);
        nickName_et = (EditText) findViewById(R.id.nickName_et);
        getCodeBtn = (TextView) findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(this);
        findViewById(R.id.registerBtn).setOnClickListener(this);
        findViewById(R.id.pwdStateBtn).setOnClickListener(this);
        account_et.addTextChangedListener(this);
    }

    /**
     * The view's own handling runs first, and then super.onClick still receives every click,
     * including the ones handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pwdStateBtn:
            ImageView pwdBtn = (ImageView) v;
            // Only an exact match of this type combination counts as hidden, so any other input
            // type is switched to hidden on the next tap.
            if (pwd_et.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                CommUtils.setImageViewResource(pwdBtn, R.drawable.icon_eye_l);
            } else {
                pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                CommUtils.setImageViewResource(pwdBtn, R.drawable.icon_eye_h);
            }
            // Moves the cursor back to the end of the password after the input type changes.
            Editable etable = pwd_et.getText();
            Selection.setSelection(etable, etable.length());
            break;
        case R.id.registerBtn:
            tryRegister();
            break;
        case R.id.getCodeBtn:
            trySendMSM();
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    /**
     * Set from the number field by both trySendMSM and tryRegister; the handler caches it with the
     * code and onRegOk returns it.
     */
    private String callNum;
    /**
     * The code sent most recently; it stays empty until sendMSM runs, so tryRegister rejects any
     * code before a code has been sent.
     */
    private String code = "";

    /**
     * An empty number and a number that fails CommUtils.isMobileNO each get their own message;
     * only a valid number goes on to the registration check.
     */
    private void trySendMSM() {

        callNum = account_et.getText().toString().trim();
        if (TextUtils.isEmpty(callNum)) {
            showToast("请输入手机号码");
        } else if (!CommUtils.isMobileNO(callNum)) {
            showToast("请输入有效手机号");
        } else {
            checkHaveReg(callNum);
        }
    }

    /**
     * The code is created before the SMS is sent, so a failed send still replaces the code held in
     * the field.
     */
    private void sendMSM() {
        code = getCode();
        UpSendMSMData data = new UpSendMSMData();
        data.fsp = callNum;
        data.cnt = "感谢您注册央广云电台，您的验证码是" + code;

        if (sendMSMPage == null) {
            sendMSMPage = new SendMSMPage(handler);
            sendMSMPage.setShowWaitDialogState(false);
        }
        showWaitDialog("获取中...");
        sendMSMPage.refresh(data);
    }

    /**
     * The same number is passed as both "un" and "run". The page's own wait dialog is turned off
     * so that only the activity's dialog is shown.
     */
    private void checkHaveReg(String un) {
        UserInfoPage page = new UserInfoPage(null, handler, this);
        page.setShowWaitDialogState(false);
        StringBuffer sb = new StringBuffer();
        CommUtils.addParam(sb, "un", un);
        CommUtils.addParam(sb, "run", un);
        showWaitDialog("检测手机号码...");
        page.refresh(sb.toString());
    }

    /**
     * Builds the code by string concatenation, so leading zeros survive, e.g. draws 0, 4, 2, 7
     * give "0427". It also overwrites the code field itself, not only the return value.
     */
    private String getCode() {
        code = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            code += random.nextInt(10) + "";
        }
        return code;
    }

    /**
     * The local code shadows the field. Checks run in order: number present, number valid, code
     * present, code equal to the one sent, and the number and code pair accepted by
     * SolteTroApplication. The nickname is then checked without trimming, and the password after
     * trimming.
     */
    private void tryRegister() {

        callNum = account_et.getText().toString().trim();
        String code = code_et.getText().toString().trim();
        if (TextUtils.isEmpty(callNum)) {
            showToast("请输入手机号码");
            return;
        } else if (!CommUtils.isMobileNO(callNum)) {
            showToast("请输入合法的手机号码");
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        } else if (!TextUtils.equals(code, this.code)) {
            showToast("请输入正确的验证码");
            return;
        } else if (!SolteTroApplication.verification_register(callNum, code)) {
            showToast("手机号码和验证码不匹配");
            return;
        }
        String nickName = nickName_et.getText().toString();
        if (TextUtils.isEmpty(nickName) || nickName.length() < 2 || nickName.length() > 20) {
            showToast("昵称需要填写2~20个字符");
            return;
        }
        String pwd = pwd_et.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }
        // Unlocks the number field that startTimer disabled, although the countdown may still be
        // running.
        account_et.setEnabled(true);
        doRegister(callNum, pwd);
    }

    /**
     * The phone number fills both pn and un, and unk is read again from the nickname field rather
     * than passed in.
     */
    private void doRegister(String callNum, String pwd) {
        UpUserRegData data = new UpUserRegData();
        data.pn = callNum;
        data.pwd = pwd;
        data.un = callNum;
        data.unk = nickName_et.getText().toString();
        data.tid = "1";
        if (userRegPage == null) {
            userRegPage = new UserRegPage(handler);
            userRegPage.setShowWaitDialogState(false);
        }
        showWaitDialog("注册中...");
        userRegPage.refresh(data);
    }

    /**
     * Removes any pending countdown tick so the handler does not update the button after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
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

    /**
     * The watcher is registered on the number field in initUI, but all three callbacks are empty,
     * so typing triggers nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
