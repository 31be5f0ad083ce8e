/*
 * Runs the sign-up screen: it validates the form, sends a registration request on a worker thread,
 * and on success logs the new account in straight away. Each network step runs on its own Thread
 * and reports back through a Handler by setting Message.what: registerThread() posts to
 * handlerRegister, and login() posts to handlerLogin. A registration result of 1 makes
 * handlerRegister call login(). Both threads read the same userName and password1 fields, so the
 * credentials that are logged in are the ones that were registered. A successful login saves the
 * register info, broadcasts a state action and closes the screen; login failures switch to the
 * login activity instead.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.SecondActivityTitleFragment;

import java.net.InetAddress;
import java.util.ArrayList;

public class RegisterActivity extends BaseSecondFragmentActivity {
	private SecondActivityTitleFragment fragment;
	private ScrollView mScrollView;
	private TextView cancelBtn, yesBtn; // 取消按钮，确认按钮
	private ImageButton backBtn;
	private EditText userName, password1, password2, email; // 用户名,密码,密码,email
	/**
	 * Login result codes that the thread in login() stores in Message.what. Registration uses its
	 * own bare numbers (-6 to -1, and 1), so a value such as -3 or -5 means something different in
	 * each handler.
	 */
	private final int SUCCESS = 1;// 成功
	private final int FAIL = -3;// 用户名或密码错误
	private final int PARAMETER_ERROR = -4;// 参数错误
	private final int NOACTIV = -5;// 用户注册成功未激活
	@SuppressLint("HandlerLeak")
	private Handler handlerRegister, handlerLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A true orientation flag selects activity_register, and anything else selects
		// activity_register_land; both layouts must define the same view ids for getViewById().
		if (SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.activity_register);
		} else {
			setContentView(R.layout.activity_register_land);
		}
		// Views are bound before the handlers are built because the handlers, click listeners and
		// worker threads all read the EditText fields.
		getViewById();
		setRegisterHandler();
		setLoginHandler();
	}

	private void setLoginHandler() {
		// Handles login results on the main thread. Every failure code except SUCCESS calls
		// login1() first, which opens the login activity and finishes this one, then shows a
		// toast. A value of 0, which login() leaves when the reply matches no keyword, reaches the
		// default branch and only hides the dialog.
		handlerLogin = new Handler()// 处理子线程给我们发送的消息。
		{
			@Override
			public void handleMessage(Message msg) {
				// Once the activity is finishing, late results are ignored, so no dialog or toast
				// touches a closing window.
				if (!isFinishing()) {
					hideWaitDialog();
					switch (msg.what) {
					case NOACTIV:
						login1();
						CommUtils.showToast(RegisterActivity.this,
								"请进入邮箱，激活帐号");
						break;
					case -1:// 注册文件不存在
						login1();
						CommUtils.showToast(RegisterActivity.this,
								"注册文件不存在，请检查网络状态");
						break;
					case -2:// 网络错误
						login1();

						CommUtils.showToast(RegisterActivity.this,
								"由于网络或者服务器原因，登录失败");
						break;
					case FAIL:
						login1();
						CommUtils.showToast(RegisterActivity.this, "用户名或密码错误");
						break;
					case PARAMETER_ERROR:
						login1();
						CommUtils.showToast(RegisterActivity.this, "登录参数错误");
						break;
					case SUCCESS:
						CommUtils.showToast(RegisterActivity.this, "登录成功");
						// On success the name and password are read again from the form and
						// trimmed, matching what login() sent.
						UserManager.getInstance().setLogin(true);// 设置登录状态
					// 写注册文件
						String userNameStr = userName.getText().toString()
								.trim();
						String passwordStr = password1.getText().toString()
								.trim();// 拿到密码

						// The register info is saved with three "0" flag strings next to the name
						// and password.
						String saveStr = "0";
						String aotuStr = "0";
						// 写注册文件
						CommUtils.WriteRegisterINFO(userNameStr, passwordStr,
								saveStr, aotuStr, "0");
						ArrayList<UserInfoData> userInfoData = new ArrayList<UserInfoData>();
						UserInfoData da = new UserInfoData();
						da.register_name = userNameStr;
						userInfoData.add(da);
						// 发送广播
						Intent intent = new Intent(
								"android.login.action.state");
						sendBroadcast(intent);

						ActivityUtils.finishActivity(RegisterActivity.this);
						break;
					default:
						break;
					}
				}
			}

		};
	}

	private void setRegisterHandler() {
		// 用来接收在线程中的返回的结果。
		handlerRegister = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!isFinishing()) {
				switch (msg.what) {
				case -1:// 注册文件不存在
					hideWaitDialog();
					CommUtils.showToast(RegisterActivity.this,
							getString(R.string.KeyFileError));
					break;
				case -2:// 网络原因注册失败
					hideWaitDialog();
					CommUtils.showToast(RegisterActivity.this,
							getString(R.string.registerFailedByNet));
					break;
				case -3:// 用户名已存在
					hideWaitDialog();
					CommUtils.showToast(RegisterActivity.this, getString(R.string.DupUserName));
					break;
				case -4:// 参数错误
					hideWaitDialog();
					CommUtils.showToast(RegisterActivity.this,
							getString(R.string.Parameter_Error_Register));
					break;
				case -5:// 注册失败
					hideWaitDialog();
					CommUtils.showToast(RegisterActivity.this, getString(R.string.RegisterFailed));
					break;
				case -6:// 注册成功，请到邮箱激活
					hideWaitDialog();
					CommUtils.showToast(RegisterActivity.this,
							getString(R.string.RegisterNoActiv));
					break;
				case 1:// 注册成功
					hideWaitDialog();
					login();
					CommUtils.showToast(RegisterActivity.this,
							getString(R.string.RegisterSucceed));
					break;
				}
				}
			}
		};
		addHandler(handlerRegister);
	}

	/**
	 * Failure exit for the login step: it leaves the user on the login screen with this activity
	 * finished.
	 */
	private void login1() {
		ActivityUtils.startLoginActivity(this);
		ActivityUtils.finishActivity(this);
	}

	private void getViewById() {
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		fragment.setTitleText("用户注册");

		mScrollView = (ScrollView) findViewById(R.id.sv);
		userName = (EditText) findViewById(R.id.userName);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		email = (EditText) findViewById(R.id.email);

		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		yesBtn = (TextView) findViewById(R.id.yesBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(RegisterActivity.this);
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检测输入框内容
				register();
			}
		});

		// The activity itself, through its base class, acts as the scroll view's touch listener.
		mScrollView.setOnTouchListener(this);

	}

	private void register() {
		if (userName.getText().toString().length() == 0
				|| userName.getText().toString().length() == 0) {
			CommUtils.showToast(this, getString(R.string.UserNameNotNull));
		} else if (userName.getText().toString().length() < 6
				|| userName.getText().toString().length() > 18) {
			CommUtils.showToast(this, getString(R.string.LoginUserNameLen));
		} else if (password1.getText().toString().length() < 6
				|| password1.getText().toString().length() > 18) {
			CommUtils.showToast(this, getString(R.string.LoginPasswordLen));
		} else if (password2.getText().toString().length() < 6
				|| password2.getText().toString().length() > 18) {
			CommUtils.showToast(this, getString(R.string.LoginPasswordLen));
		} else if (email.getText().toString().length() < 6
				|| email.getText().toString().length() > 38) {
			CommUtils.showToast(this, getString(R.string.LoginEMailLen));
		} else if (email.getText().toString().indexOf("@") < 0
				|| email.getText().toString().indexOf(".") < 0) {
			CommUtils.showToast(this, getString(R.string.EMailFormatError));
		} else {
			// The passwords are compared exactly as typed; the thread later trims the password and
			// removes its spaces before sending.
			if (!password1.getText().toString()
					.equals(password2.getText().toString())) {
				CommUtils.showToast(this, "两次输入密码不同，请重新输入");
			} else {
				registerThread();
			}
		}

	}

	/**
	 * 注册
	 */
	private void registerThread() {
		// The wait dialog is shown on the main thread before the worker starts. Every exit path of
		// the worker posts a message whose handler case hides it.
		showWaitDialog("正在注册...");
		new Thread() {
			@Override
			public void run() {
				CommUtils.setThreadPriorityNormal();
				try {
					String userNameStr = userName.getText().toString().trim();
					String passwordStr = password1.getText().toString().trim();// 拿到密码
					String emailStr = email.getText().toString().trim();
					// 记录用户名
					PrefUtils.setPrefString(RegisterActivity.this,
							"userName", userNameStr);
					// The query is the common parameters for the user name plus pwd and eml. Each
					// value has its spaces removed and is URL-encoded, and the whole string is
					// then passed through GetEncryptPara before sending.
					String para = CommUtils.GetCommonParameter1(userNameStr)
							+ "&pwd=" + CommUtils.ToEncoder(passwordStr.replace(" ", ""))
							+ "&eml="
							+ CommUtils.ToEncoder(emailStr.replace(" ", ""));
					// 密文转的
					para = CommUtils.GetEncryptPara(para);
					byte[] SearchResult = CommUtils.GetHttpURLData(GetConf
							.getInstance().getRegisterAddress(), GetConf
							.getInstance().getInterface(), para);
					// A null or empty reply is treated as a network failure (-2), the same as an
					// exception.
					if (SearchResult == null || SearchResult.length <= 0) {
						LogUtils.DebugLog("Register faild: " + SearchResult);
						Message msg = handlerRegister.obtainMessage();
						msg.what = -2;
						handlerRegister.sendMessage(msg);
						return;
					}
					String tmpdata = CommUtils.ReplaceBlank(new String(
							SearchResult, "utf-8"));
					Message message = handlerRegister.obtainMessage();
					LogUtils.DebugLog("Register Success: " + tmpdata);
					// After ReplaceBlank the UTF-8 reply must equal a keyword exactly. Any reply
					// that matches no keyword, such as "Success " with an unexpected character,
					// falls back to -5 (registration failed).
					if (tmpdata.equals("DupUserName")) {
						message.what = -3;
					} else if (tmpdata.equals("Parameter_Error")) {
						message.what = -4;
					} else if (tmpdata.equals("Fail")) {
						message.what = -5;
					} else if (tmpdata.equals("RegSucToActiv")) {
						message.what = -6;
					} else if (tmpdata.equals("Success")) {
						message.what = 1;
					} else {
						message.what = -5;
					}
					handlerRegister.sendMessage(message);
				} catch (Exception e) {
					LogUtils.PST(e);
					Message msg = handlerRegister.obtainMessage();
					msg.what = -2;
					handlerRegister.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Called from handlerRegister on the main thread. It hides the registration dialog before
	 * showing the login one, so only one wait dialog is up at a time.
	 */
	private void login() {
		hideWaitDialog();
		showWaitDialog("正在登录...");
		new Thread() {
			@Override
			public void run() {
				CommUtils.setThreadPriorityNormal();
				Message msg;
				try {
					String userNameStr = userName.getText().toString().trim();
					String passwordStr = password1.getText().toString().trim();// 拿到密码

					// 记录用户名
					PrefUtils.setPrefString(RegisterActivity.this,
							"userName", userNameStr);
					// host only: GetHttpURLData adds the server's port
					InetAddress serverAddr = InetAddress
							.getByName(NetUtils.GetServerIPSync());

					// 参数
					String para = CommUtils
							.GetCommonParameter1(userNameStr)
							+ "&pwd="
							+ CommUtils.ToEncoder(passwordStr
									.replace(" ", ""));

					// 密文转的
					para = CommUtils.GetEncryptPara(para);
					// The server name is resolved on this worker thread. getHostAddress() then
					// hands an IP literal, together with the fixed userLogin.jsp path, to
					// GetHttpURLData.
					byte[] SearchResult = CommUtils
							.GetHttpURLData(
									serverAddr.getHostAddress(),
									"userLogin.jsp",
									para);
					msg = handlerLogin.obtainMessage();
					if (SearchResult == null || SearchResult.length <= 0) {
						msg.what = -2;
						handlerLogin.sendMessage(msg);
						return;
					}
					String tmpdata = CommUtils.ReplaceBlank(new String(
							SearchResult, "utf-8"));
					LogUtils.d("@", "result" + tmpdata);
					// Unlike registration, there is no fallback branch here. An unrecognised reply
					// keeps what = 0 from obtainMessage(), which handlerLogin ignores apart from
					// hiding the dialog.
					if (tmpdata.equals("Fail")) {
						msg.what = FAIL;
					} else if (tmpdata.equals("Parameter_Error")) {
						msg.what = PARAMETER_ERROR;
					} else if (tmpdata.equals("NoActiv")) {
						msg.what = NOACTIV;
					} else if (tmpdata.equals("Success")) {
						msg.what = SUCCESS;
					}
					handlerLogin.sendMessage(msg);
				} catch (Exception e) {
					// Every exception is reported as -1, which handlerLogin shows with the
					// register-file message.
					LogUtils.PST(e);
					msg = handlerLogin.obtainMessage();
					msg.what = -1;
					handlerLogin.sendMessage(msg);
				}
			}
		}.start();
	}

}
