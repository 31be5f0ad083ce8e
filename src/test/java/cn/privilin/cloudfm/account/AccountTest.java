/*
 * Tests the sign-in, registration, reset and profile flows against the StubServer from
 * AppTestBase, starting from the Mine tab given by MineTestBase. Helpers play the system and the
 * user: type() fills fields, toast() waits for an exact toast and then clears it, called() waits
 * until the server has logged an action, and answer() runs a screen started for a result and hands
 * its result back. Assertions read both the app's UserManager and what the server recorded,
 * through lastCall, getLastSmsCode, hasUser and getUserJson. The @After sign-out resets
 * UserManager and the QQ SDK session so that neither carries into the next test.
 */
package cn.privilin.cloudfm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.CallNumLoginActivity;
import cn.privilin.cloudfm.MineSettingActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.RegisterAccountActivity;
import cn.privilin.cloudfm.RegisterActivity;
import cn.privilin.cloudfm.ResetPwdActivity;
import cn.privilin.cloudfm.SelcetLoginActivity;
import cn.privilin.cloudfm.ShowHeadImageActivity;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.UserDetailActivity;
import cn.privilin.cloudfm.mine.MineTestBase;
import cn.privilin.cloudfm.wxapi.WXEntryActivity;
import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.thirdparty.QQBind;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.UserManager;
import com.sina.weibo.sdk.auth.sso.SsoAuthActivity;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.AuthActivity;
import stubserver.StubServer;

/**
 * Account: phone sign-in, registration by SMS code, password reset, the legacy registration,
 * QQ / Sina / WeChat sign-in, the kept session, sign-out from settings, the profile, QQ binding.
 */
public class AccountTest extends MineTestBase {

	@After
	public void signOut() {
		UserManager.getInstance().logout();
		// the stand-in QQ session outlives the test in this sandbox
		QQAuth.createInstance("YOUR_QQ_APP_ID", app).logout(app);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void toast(final String text) throws Exception {
		// Only the latest toast counts, so if two toasts appear between polls the first is never
		// seen and the wait times out.
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset(); // the next wait needs a new toast
	}

	private void finished(final Activity a) throws Exception {
		waitFor(a.getClass().getSimpleName() + " closed", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private void called(final String action) throws Exception {
		waitFor("server got " + action, new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCall(action) != null;
			}
		});
	}

	/**
	 * The screen host started for a result: starts the activity its intent names, takes its result
	 * and hands that back to host, as the system would. Returns the started screen.
	 */
	private <T extends Activity> T answer(Activity host, Class<T> cls) {
		// Takes host's next for-result request; the class assertion makes a request for another
		// screen fail here rather than later.
		IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, req.intent).setup().get();
		// The result is read right after setup, so this serves only screens that set their result
		// while starting, such as the SDK auth screens in these tests.
		shadowOf(host).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	/** Mine tab (signed out) -> "登录" in the prompt -> the sign-in chooser. */
	private SelcetLoginActivity chooser(SolteTroMainActivity main) {
		main.findViewById(R.id.mine_logout).performClick();
		// The signed-out Mine tab asks first; the positive button leads to the chooser, and idling
		// runs that start before started() reads it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return started(SelcetLoginActivity.class);
	}

	private CallNumLoginActivity phoneLogin() {
		SelcetLoginActivity chooser = chooser(mineTab());
		chooser.findViewById(R.id.callNumLoginbtn).performClick();
		return started(CallNumLoginActivity.class);
	}

	private void login(CallNumLoginActivity a, String num, String pwd) {
		type(a, R.id.account_et, num);
		type(a, R.id.pwd_et, pwd);
		a.findViewById(R.id.loginBtn).performClick();
	}

	/** A code other than the one sent. */
	private static String wrong(String code) {
		// Changes only the first digit, so the result always differs and keeps the length: 1
		// becomes 2 and anything else becomes 1, e.g. 4821 gives 1821 and 1234 gives 2234.
		return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
	}

	@Test
	public void phoneSignInShowsTheUserOnTheMineTab() throws Exception {
		SolteTroMainActivity main = mineTab();
		SelcetLoginActivity chooser = chooser(main);
		chooser.findViewById(R.id.callNumLoginbtn).performClick();
		CallNumLoginActivity a = started(CallNumLoginActivity.class);
		login(a, "13800000000", "123456");
		toast("登录成功");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		finished(chooser); // by the broadcast android.login.action.state
		assertEquals(LoginMode.YOUTING, UserManager.getInstance().getLoginMode());
		assertEquals("测试用户", ((TextView) main.findViewById(R.id.login_tv1)).getText().toString());
	}

	@Test
	public void phoneSignInRefusals() throws Exception {
		CallNumLoginActivity a = phoneLogin();
		login(a, "13800000000", "000000");
		toast("用户名或密码错误");
		// Besides the toast, the server's record of the failed login holds its error code.
		assertEquals("100111", server.lastCall("userLogin").errcode);
		login(a, "13800000009", "123456"); // disabled
		toast("该用户未注册，请先注册");
		login(a, "13800000008", "123456"); // bound to a WeChat account only: register it
		toast("此手机号已绑定微信，请用此手机号注册App账号，即可和微信数据同步");
		// This refusal also starts a screen for a result, carrying the typed number as callnum so
		// the user can register with it.
		assertEquals("13800000008", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("callnum"));
		// Points the app at loopback port 1, where no server is expected, to reach the
		// connection-failure toast; AppTestBase's @After clears this setting.
		AppServerUtils.DebugServicesIP = "127.0.0.1:1";
		login(a, "13800000000", "123456");
		toast("登录失败,不能连接服务器");
		assertFalse(UserManager.getInstance().isLogin());
		// A failed sign-in leaves the screen open for another try.
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerByCodeThenSignOutAndInWithThatPassword() throws Exception {
		CallNumLoginActivity login = phoneLogin();
		login.findViewById(R.id.registerBtn).performClick();
		// The register screen is started for a result and built by hand, so its result can be
		// handed back to the login screen later.
		IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		RegisterAccountActivity reg = Robolectric.buildActivity(RegisterAccountActivity.class, req.intent).setup().get();
		type(reg, R.id.account_et, "13800000000");
		reg.findViewById(R.id.getCodeBtn).performClick();
		// The number of an existing account is refused at the code request.
		toast("此号码已注册，请直接登录");

		type(reg, R.id.account_et, "13900000001");
		reg.findViewById(R.id.getCodeBtn).performClick();
		toast("获取成功，请等待验证码短信");
		// The code is read from the server's record, and the length check pins it at four
		// characters.
		String code = server.getLastSmsCode("13900000001");
		assertEquals(4, code.length());
		type(reg, R.id.nickName_et, "新用户");
		type(reg, R.id.pwd_et, "abc123");
		type(reg, R.id.code_et, wrong(code));
		reg.findViewById(R.id.registerBtn).performClick();
		toast("请输入正确的验证码");
		// A wrong code must not create the account on the server.
		assertFalse(server.hasUser("13900000001"));
		type(reg, R.id.code_et, code);
		reg.findViewById(R.id.registerBtn).performClick();
		toast("注册成功");
		finished(reg);
		// back on the phone sign-in screen, which signs in with the new account
		shadowOf(login).receiveResult(req.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		// Receiving the OK result makes the login screen sign in with the new account, so the
		// toast follows without another login tap.
		toast("登录成功");
		assertEquals("13900000001", UserManager.getInstance().getRegisterName());
		assertEquals("新用户", UserManager.getInstance().getNickName());

		UserManager.getInstance().logout();
		// A fresh login screen, outside the chooser, shows that the password set at registration
		// works for a later sign-in.
		CallNumLoginActivity again = Robolectric.buildActivity(CallNumLoginActivity.class).setup().get();
		login(again, "13900000001", "abc123");
		toast("登录成功");
		assertTrue(UserManager.getInstance().isLogin());
	}

	@Test
	public void resetPasswordByCode() throws Exception {
		CallNumLoginActivity login = phoneLogin();
		login.findViewById(R.id.resetPwdBtn).performClick();
		ResetPwdActivity reset = started(ResetPwdActivity.class);
		type(reset, R.id.account_et, "13900000002");
		reset.findViewById(R.id.getCodeBtn).performClick();
		toast("未检查到此号码的注册信息");
		type(reset, R.id.account_et, "13800000000");
		reset.findViewById(R.id.getCodeBtn).performClick();
		toast("获取成功，请等待验证码短信");
		String code = server.getLastSmsCode("13800000000");
		type(reset, R.id.pwd_et, "654321");
		type(reset, R.id.code_et, wrong(code));
		reset.findViewById(R.id.okBtn).performClick();
		toast("请输入正确的验证码");
		type(reset, R.id.code_et, code);
		reset.findViewById(R.id.okBtn).performClick();
		toast("修改成功");
		finished(reset);
		// The original login screen is used again after the reset screen has finished, this time
		// signing in with the new password.
		login(login, "13800000000", "654321");
		toast("登录成功");
	}

	@Test
	public void legacyRegistrationStopsAtTheNetworkError() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.userName, "listener1");
		type(a, R.id.password1, "123456");
		type(a, R.id.password2, "123456");
		type(a, R.id.email, "a@b.cn");
		a.findViewById(R.id.yesBtn).performClick();
		toast(a.getString(R.string.registerFailedByNet));
		assertFalse(UserManager.getInstance().isLogin());
	}

	/** Signs in on the chooser with the platform's button; checks what the server got. */
	private void thirdParty(SolteTroMainActivity main, SelcetLoginActivity chooser, String tpf, LoginMode mode,
			String nick) throws Exception {
		// Runs after the platform's auth result has been delivered; the chooser finishes with
		// RESULT_OK once the server accepts the third-party login.
		toast(chooser.getString(R.string.LoginSucceed));
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertTrue(chooser.isFinishing());
		// tpf names the platform, which is qq or sina_weibo in the callers below.
		assertEquals(tpf, server.lastCall("userLoginByThirdParty").params.get("tpf"));
		assertEquals(mode, UserManager.getInstance().getLoginMode());
		// a new account: the platform's nickname, sex and avatar go to the server
		called("upUserInfo");
		assertEquals(nick, server.lastCall("upUserInfo").params.get("unk"));
		assertEquals("male", server.lastCall("upUserInfo").params.get("usx"));
		called("upUserPhoto");
		assertEquals("100000", server.lastCall("upUserPhoto").errcode);
		// The Mine tab's name field is checked after the uploads, when it should show the platform
		// nickname.
		assertEquals(nick, ((TextView) main.findViewById(R.id.login_tv1)).getText().toString());
	}

	@Test
	public void qqSignIn() throws Exception {
		SolteTroMainActivity main = mineTab();
		SelcetLoginActivity chooser = chooser(main);
		chooser.findViewById(R.id.qq_login).performClick();
		// The QQ SDK starts its AuthActivity for a result; answer() builds it and hands its result
		// straight back to the chooser.
		answer(chooser, AuthActivity.class);
		thirdParty(main, chooser, "qq", LoginMode.QQ, "QQ用户1");
	}

	@Test
	public void sinaSignIn() throws Exception {
		SolteTroMainActivity main = mineTab();
		SelcetLoginActivity chooser = chooser(main);
		chooser.findViewById(R.id.sina_login).performClick();
		// The Sina SDK uses SsoAuthActivity in the same way.
		answer(chooser, SsoAuthActivity.class);
		thirdParty(main, chooser, "sina_weibo", LoginMode.SINA, "微博用户1");
	}

	@Test
	public void weChatSignIn() throws Exception {
		SolteTroMainActivity main = mineTab();
		SelcetLoginActivity chooser = chooser(main);
		chooser.findViewById(R.id.wechat_login).performClick();
		// WeChat does not answer through a result: the chooser starts WXEntryActivity, and the
		// test waits for UserManager to report a sign-in instead.
		started(WXEntryActivity.class);
		waitFor("signed in", new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().isLogin();
			}
		});
		toast(chooser.getString(R.string.LoginSucceed));
		assertEquals("wechat", server.lastCall("userLoginByThirdParty").params.get("tpf"));
		assertEquals(LoginMode.WECHAT, UserManager.getInstance().getLoginMode());
		// a new account: named and sexed after the WeChat profile the server got for the code
		assertTrue(((TextView) main.findViewById(R.id.login_tv1)).getText().toString().startsWith("微信用户"));
		assertEquals("male", UserManager.getInstance().getSexEn());
	}

	@Test
	public void sessionIsKeptAcrossRestartsEvenOffline() throws Exception {
		signIn();
		// destroyInstance drops the singleton, so the next getInstance reads the session back as a
		// restarted process would.
		UserManager.destroyInstance();
		// With the server unreachable, the kept session must survive both the read and a second of
		// failed refresh.
		AppServerUtils.DebugServicesIP = "127.0.0.1:1";
		assertTrue(UserManager.getInstance().isLogin()); // read from userKeeper.dat; the refresh fails
		// runFor lets the refresh's worker thread fail while the main looper keeps running.
		runFor(1000);
		assertTrue(UserManager.getInstance().isLogin());
		UserManager.destroyInstance();
		// Back online, a new instance asks the server for the profile of the kept user, passed as
		// usr.
		AppServerUtils.DebugServicesIP = server.getHostPort();
		UserManager um = UserManager.getInstance();
		assertTrue(um.isLogin());
		assertEquals("13800000000", um.getRegisterName());
		assertEquals("测试用户", um.getNickName());
		called("getUserInfo");
		assertEquals("13800000000", server.lastCall("getUserInfo").params.get("usr"));
	}

	@Test
	public void signOutFromSettings() throws Exception {
		signIn();
		SolteTroMainActivity main = mineTab();
		main.findViewById(R.id.mine_setting).performClick();
		MineSettingActivity settings = started(MineSettingActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.setting_listView);
		// The exit control sits in the last row of the settings list, so that row's view is built
		// from the adapter rather than found on screen.
		View exit = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		exit.findViewById(R.id.app_exit).performClick();
		// textView2 in the latest dialog is tapped to confirm the sign-out.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
		// Once signed out, the Mine tab shows its mine_logout entry again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_logout).getVisibility());
		UserManager.destroyInstance(); // a restart stays signed out
		assertFalse(UserManager.getInstance().isLogin());
	}

	@Test
	public void profileSavesNicknameSexAndPhoto() throws Exception {
		signIn();
		SolteTroMainActivity main = mineTab();
		main.findViewById(R.id.headPortrait).performClick();
		UserDetailActivity detail = started(UserDetailActivity.class);
		EditText nick = (EditText) detail.findViewById(R.id.nickName_et);
		assertEquals("测试用户", nick.getText().toString());
		nick.setText("改名了");
		TextView woman = (TextView) detail.findViewById(R.id.sex_woman);
		// its label shows on the white screen
		assertTrue(woman.getCurrentTextColor() != android.graphics.Color.WHITE);
		woman.performClick();
		detail.findViewById(R.id.saveBtn).performClick();
		toast("保存成功");
		// Besides the toast, the server's stored user record is checked for the new nickname and
		// for female.
		assertTrue(server.getUserJson("13800000000").contains("改名了"));
		assertTrue(server.getUserJson("13800000000").contains("female"));
		// UserManager only takes the new nickname later, so it is polled.
		waitFor("profile re-read", new Callable<Boolean>() {
			public Boolean call() {
				return "改名了".equals(UserManager.getInstance().getNickName());
			}
		});

		// the avatar: the gallery's pick, confirmed on ShowHeadImageActivity
		File png = new File(app.getCacheDir(), "pick.png");
		// A real 32-by-32 PNG in the cache directory plays the gallery's pick, so a decodable file
		// lies behind the returned Uri.
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
		detail.findViewById(R.id.headimagelayout).performClick();
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The pick comes back as a file Uri; the app then starts ShowHeadImageActivity for a
		// result to confirm it.
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		IntentForResult confirm = shadowOf(detail).getNextStartedActivityForResult();
		ShowHeadImageActivity show = Robolectric.buildActivity(ShowHeadImageActivity.class, confirm.intent).setup().get();
		show.findViewById(R.id.yesBtn).performClick();
		// Passing the confirm screen's result back starts the upload.
		shadowOf(detail).receiveResult(confirm.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		toast("头像已更新");
		assertEquals("100000", server.lastCall("upUserPhoto").errcode);
		// The uploaded photo's path contains /upload/ in the server's user record, and
		// UserManager's head URL is awaited to contain it too.
		assertTrue(server.getUserJson("13800000000").contains("/upload/"));
		waitFor("avatar re-read", new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().getHead().contains("/upload/");
			}
		});
	}

	@Test
	public void bindQQToThePhoneAccount() throws Exception {
		signIn();
		mineTab().findViewById(R.id.headPortrait).performClick();
		UserDetailActivity detail = started(UserDetailActivity.class);
		View bind = detail.findViewById(R.id.bind_qq);
		// The bind entry is visible for a phone account.
		assertEquals(View.VISIBLE, bind.getVisibility());
		bind.performClick();
		QQBind qq = started(QQBind.class);
		answer(qq, AuthActivity.class);
		toast("绑定成功");
		finished(qq);
		StubServer.Call call = server.lastCall("upUserWeiboAccessToken");
		assertEquals("qq", call.params.get("wpf"));
		assertEquals("100000", call.errcode);
		// ats must be present, and uid from the same recorded call must later equal the QQ open id
		// of the signed-in phone account.
		assertNotNull(call.params.get("ats"));

		UserManager.getInstance().logout(); // a later QQ sign-in is the phone account
		SelcetLoginActivity chooser = chooser(mineTab());
		chooser.findViewById(R.id.qq_login).performClick();
		answer(chooser, AuthActivity.class);
		toast(chooser.getString(R.string.LoginSucceed));
		// After binding, a QQ sign-in resolves to the phone account's register name rather than to
		// a new QQ account.
		assertEquals("13800000000", UserManager.getInstance().getRegisterName());
		assertEquals(call.params.get("uid"), UserManager.getInstance().getQQOpenId());
	}
}
