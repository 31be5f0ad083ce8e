/*
 * Walks the sign-up path and checks sign-in with the pages used by registration and UserManager.
 * The first test checks that an unseeded number is reported with errcode 100218, sends the
 * verification SMS and expects the server to keep the code from its text, registers, then signs in
 * with the right password and fails with the wrong one. The second test registers a seeded number
 * (status "0"), signs in to it, and expects two unknown numbers to get the same login errcode.
 */
package stubserver;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;

import cn.soltetro.protocol.SendMSMPage;
import cn.soltetro.protocol.UpSendMSMData;
import cn.soltetro.protocol.UpUserRegData;
import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.protocol.UserLoginPage;
import cn.soltetro.protocol.UserRegPage;
import cn.soltetro.utils.CommUtils;

/** Registration and sign-in as RegisterAccountActivity / UserManager send them, against the stand-in server. */
public class UserActionsTest extends PageTestBase {
	/**
	 * Not seeded, so the first test can register it.
	 */
	private static final String PHONE = "13912345678";

	private UpUserRegData reg(String phone, String pwd) {
		UpUserRegData d = new UpUserRegData();
		// The phone serves both as pn and as un.
		d.pn = phone;
		d.un = phone;
		d.pwd = pwd;
		d.unk = "新用户";
		d.tid = "1";
		return d;
	}

	/** The errcode of a FAIL message, or 0 when the page got data. */
	private int login(String un, String pwd) throws Exception {
		UserLoginPage page = new UserLoginPage(handler);
		page.refresh(un, pwd);
		Message m = await(UserLoginPage.MSG_WHAT_OK, UserLoginPage.MSG_WHAT_FAIL);
		if (m.what == UserLoginPage.MSG_WHAT_OK) {
			// On OK it also checks that the account's register_name is the name that signed in.
			assertEquals(un, page.datas.get(0).register_name);
			return 0;
		}
		return m.arg1;
	}

	@Test
	public void registerThenSignInWithThatPasswordOnly() throws Exception {
		// the screen's check that the number is free: "not found"
		StringBuffer sb = new StringBuffer();
		// addParam appends each parameter to sb, which is then sent as the query string.
		CommUtils.addParam(sb, "un", PHONE);
		CommUtils.addParam(sb, "run", PHONE);
		new UserInfoPage(null, handler, null).refresh(sb.toString());
		assertEquals(100218, await(UserInfoPage.MSG_WHAT_OK, UserInfoPage.MSG_WHAT_FAIL).arg1);

		UpSendMSMData sms = new UpSendMSMData();
		sms.fsp = PHONE;
		sms.cnt = "感谢您注册，您的验证码是4721";
		SendMSMPage smsPage = new SendMSMPage(handler);
		load(smsPage, sms);
		assertEquals("0", smsPage.code);
		// The server keeps the code taken from the SMS text, so it must equal "4721".
		assertEquals("4721", server.getLastSmsCode(PHONE));

		UserRegPage regPage = new UserRegPage(handler);
		load(regPage, reg(PHONE, "pw-7788"));
		// Status "1" for a new account, while the second test expects "0" for a number that is
		// taken.
		assertEquals("1", regPage.status);

		assertEquals(0, login(PHONE, "pw-7788"));
		// Only the last character of the password differs, and that is enough to get errcode
		// 100111.
		assertEquals(100111, login(PHONE, "pw-7789"));
	}

	@Test
	public void takenNumberAndUnknownNumberAreRefused() throws Exception {
		UserRegPage regPage = new UserRegPage(handler);
		load(regPage, reg("13800000000", "other"));
		assertEquals("0", regPage.status);
		assertEquals(0, login("13800000000", "123456"));
		// the code CallNumLoginActivity tells apart (not registered / not usable)
		assertEquals(UserLoginPage.ERRCODE_IllegalUserNameExceptio, login("13900000099", "123456"));
		// Both numbers get the same errcode as the one above.
		assertEquals(UserLoginPage.ERRCODE_IllegalUserNameExceptio, login("13800000009", "123456"));
	}
}
