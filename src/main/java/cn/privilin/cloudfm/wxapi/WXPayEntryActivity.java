package cn.privilin.cloudfm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.SolteTro_Action;

/**
 * Where WeChat answers a payment (WeChat starts <package>.wxapi.WXPayEntryActivity). Billing
 * stand-in: there is no WeChat pay here, so the answer is always "not paid" (-2, as WeChat's
 * ERR_USER_CANCEL); it is written to the preference payErrcode, which the web page
 * (SolteTro_Action) reads when it resumes, and the screen closes. Only test code may set
 * TEST_PAID, which makes it answer paid (0). No layout.
 */
public class WXPayEntryActivity extends Activity {
	/** Test switch: answer paid. Nothing in the app sets it. */
	public static boolean TEST_PAID = false;

	public static final String EXTRA_PREPAY_ID = "prepayid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int errCode = TEST_PAID ? 0 : -2;
		LogUtils.d("WXPayEntryActivity " + getIntent().getStringExtra(EXTRA_PREPAY_ID) + " errCode " + errCode);
		PrefUtils.setPrefInt(this, SolteTro_Action.PayErrcode, errCode);
		finish();
	}
}
