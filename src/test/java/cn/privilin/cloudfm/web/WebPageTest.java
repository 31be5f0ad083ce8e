/*
 * Tests the app's web activity through its web view's shadow. open starts the page the way app
 * links do and keeps its controller, so tests can drive its lifecycle. pageCalls hands a scheme
 * URL to the web view client, as a link in the page would. answer reads the last URL the view
 * loaded, which is where the activity puts its javascript: replies. Replies that wait on another
 * screen are checked after the page goes away and comes back, and replies that wait on network
 * work are polled for. The static config and pay flags are reset around every test.
 */
package cn.privilin.cloudfm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.Mp3RecordActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SelcetLoginActivity;
import cn.privilin.cloudfm.SolteTro_Action;
import cn.privilin.cloudfm.bean.ALiPayBean;
import cn.privilin.cloudfm.mine.MineTestBase;
import cn.privilin.cloudfm.wxapi.WXPayEntryActivity;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.GetConf;
import stubserver.Des;

/**
 * The app's web screen: a Mine link opens it with the common parameters, title,
 * refresh, error view; the page's calls through the app's scheme (close, back, another page,
 * sign-in, share, picture, recording, pay) and the JavaScript each answers the page with.
 */
public class WebPageTest extends MineTestBase {
	/**
	 * Controller of the page opened last; comeBack and waitAnswer drive it, so open must run
	 * before them.
	 */
	private ActivityController<SolteTro_Action> page;

	@Before
	public void freshConfig() {
		// the config of an earlier test names its server's port
		GetConf.destoryInstance();
	}

	@After
	public void resetStandIns() {
		// Both flags are static on their classes and are cleared after each test, so the next test
		// starts unpaid.
		ALiPayBean.TEST_PAID = false;
		WXPayEntryActivity.TEST_PAID = false;
	}

	/** Opens a page of the stand-in server as the app's links do. */
	private SolteTro_Action open(String path) {
		ActivityUtils.startWebView(app, server.getBaseUrl() + path, "活动", "");
		// The intent the app started is taken from the application shadow, and setup runs the
		// activity through create, start and resume.
		page = Robolectric.buildActivity(SolteTro_Action.class, shadowOf(app).getNextStartedActivity()).setup();
		return page.get();
	}

	private static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** The page calls the app as its links do: the app's scheme with the action list as data. */
	private static void pageCalls(SolteTro_Action a, String action) throws Exception {
		WebView w = webView(a);
		// The action fields are wrapped as a one-element JSON array with event "click",
		// URL-encoded into the data parameter; for example, "\"do\":\"close\"" becomes
		// [{"event":"click","do":"close"}]. The return value is not checked.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w,
				"cloudfm://action?data=" + URLEncoder.encode("[{\"event\":\"click\"," + action + "}]", "UTF-8"));
	}

	/** What the app last had the web view load: the JavaScript answering the page. */
	private static String answer(Activity a) {
		// Replies are loaded as javascript: URLs, so this is the latest reply, or still the page's
		// own address when no reply has been loaded.
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	/** The user leaves the page for another screen and comes back to it. */
	private void comeBack() {
		// Runs pause, stop, restart, start and resume in that order, the path the platform takes
		// when the user returns from another screen; some replies in these tests are checked after
		// it.
		page.pause().stop().restart().start().resume();
	}

	private void waitAnswer(final String js) throws Exception {
		// page.get() is read on each check, and the reply must equal js exactly.
		pump("page answered " + js, 50, new Callable<Boolean>() {
			public Boolean call() {
				return js.equals(answer(page.get()));
			}
		});
	}

	@Test
	public void mineLinkOpensThePageWithTheEncryptedCommonParameters() throws Exception {
		signIn();
		// The Mine link opens the activity URL from the config, so the test waits until the config
		// holds one.
		waitFor("config", new Callable<Boolean>() {
			public Boolean call() {
				return GetConf.getInstance().getMyActivityUrl().length() > 0;
			}
		});
		mineTab().findViewById(R.id.mine_activity).performClick();
		SolteTro_Action a = started(SolteTro_Action.class);
		String url = shadowOf(webView(a)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/web/myactiv.html?enc="));
		// Everything after "enc=" is URL-decoded, decrypted and split into parameters, and the
		// signed-in account must appear as usr.
		String plain = Des.decrypt(Des.urlDecode(url.substring(url.indexOf("enc=") + 4)));
		assertEquals("13800000000", Des.splitParams(plain, true).get("usr"));
	}

	@Test
	public void loadingBarTitleRefreshAndALoadErrorOfferingRetry() throws Exception {
		SolteTro_Action a = open("/web/event.html");
		WebView w = webView(a);
		String url = shadowOf(w).getLastLoadedUrl();
		// At 40 the progress bar shows, and at 100 it is hidden.
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
		assertTrue(a.findViewById(R.id.progressBar).isShown());
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		assertTrue(!a.findViewById(R.id.progressBar).isShown());
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "夏日活动");
		assertEquals("夏日活动", a.mTitleView.getText().toString());
		a.findViewById(R.id.refresh).performClick();
		// Refresh must load the same address again.
		assertEquals(url, shadowOf(w).getLastLoadedUrl());

		// After a load error the fail view shows; tapping it must reload once and hide the view
		// again.
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", url);
		assertTrue(a.findViewById(R.id.failLayout).isShown());
		a.findViewById(R.id.failLayout).performClick();
		assertEquals(1, shadowOf(w).getReloadInvocations());
		assertTrue(!a.findViewById(R.id.failLayout).isShown());
	}

	@Test
	public void pageClosesGoesBackAndOpensAnotherPage() throws Exception {
		SolteTro_Action a = open("/web/event.html");
		shadowOf(webView(a)).setCanGoBack(true); // the user followed a link within the page
		// back must go back in the web view, counted as one goBack, while the page stays open.
		pageCalls(a, "\"do\":\"back\"");
		assertEquals(1, shadowOf(webView(a)).getGoBackInvocations());
		// close_and_in_link finishes this page and opens the given address under the given name;
		// the new page's address also carries enc= parameters.
		pageCalls(a, "\"do\":\"close_and_in_link\",\"url\":\"" + server.getBaseUrl() + "/web/vote.html\",\"name\":\"投票\"");
		assertTrue(a.isFinishing());
		SolteTro_Action next = started(SolteTro_Action.class);
		assertEquals("投票", next.mTitleView.getText().toString());
		assertTrue(answer(next).startsWith(server.getBaseUrl() + "/web/vote.html?enc="));
		pageCalls(next, "\"do\":\"close\"");
		assertTrue(next.isFinishing());
	}

	@Test
	public void signInAsksTheUserAndAnswersThePageWithTheAccount() throws Exception {
		SolteTro_Action a = open("/web/event.html");
		// The page names the functions to call on success and on error, and the app first opens
		// the login chooser.
		pageCalls(a, "\"do\":\"login\",\"success\":\"loggedIn\",\"error\":\"notLoggedIn\"");
		assertEquals(SelcetLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		signIn();
		// Sign-in completes while the page is away, and on its return the page is answered with
		// the account.
		comeBack();
		assertEquals("javascript:loggedIn('13800000000');", answer(a));
	}

	@Test
	public void shareCallSharesToTheNamedPlatform() throws Exception {
		SolteTro_Action a = open("/web/event.html");
		pageCalls(a, "\"do\":\"share\",\"id\":\"w2\",\"title\":\"活动\",\"subtitle\":\"一起来听\",\"url\":\""
				+ server.getBaseUrl() + "/web/event.html\",\"shareto\":\"3\"");
		// The wait ends when the success toast shows and the server has counted one share under id
		// w2.
		pump("shared", 50, new Callable<Boolean>() {
			public Boolean call() {
				return "分享成功".equals(ShadowToast.getTextOfLatestToast()) && server.getCount("", "w2", "share_count") == 1;
			}
		});
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.iv_share).getVisibility());
	}

	@Test
	public void aPhotoTakenIsUploadedAndItsAddressAnswersThePage() throws Exception {
		SolteTro_Action a = open("/web/event.html");
		pageCalls(a, "\"do\":\"sel_pic\",\"success\":\"picOk\",\"error\":\"picErr\"");
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		// The menu's first row leads to the camera, and later its second row leads to the gallery.
		menu.performItemClick(null, 0, 0);
		// the camera writes the photo where the app asked, and answers OK
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		// These bytes are written to the path the camera was given, as the captured photo; the
		// uploaded file must match them byte for byte.
		FileOutputStream fo = new FileOutputStream(out.getPath());
		fo.write(photo);
		fo.close();
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		pump("upload", 50, new Callable<Boolean>() {
			public Boolean call() {
				return answer(page.get()).startsWith("javascript:picOk('");
			}
		});
		// Drops the "javascript:picOk('" prefix and the three closing characters "');" to get the
		// uploaded address, whose last path segment names the stored file.
		String url = answer(a).substring("javascript:picOk('".length(), answer(a).length() - 3);
		File stored = new File(server.getUploadDir(), url.substring(url.lastIndexOf('/') + 1));
		assertTrue(url, Arrays.equals(photo, java.nio.file.Files.readAllBytes(stored.toPath())));

		// picking from the gallery and giving up answers the error function
		pageCalls(a, "\"do\":\"sel_pic\",\"success\":\"picOk\",\"error\":\"picErr\"");
		menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		menu.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Cancelling is answered straight away with picErr('cancel'), so no polling is needed
		// here.
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:picErr('cancel');", answer(a));
	}

	@Test
	public void aRecordingIsUploadedAndItsAddressAndLengthAnswerThePage() throws Exception {
		SolteTro_Action a = open("/web/event.html");
		pageCalls(a, "\"do\":\"record\",\"success\":\"recOk\",\"error\":\"recErr\"");
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// The page is paused and stopped while the recorder is in front, as it would be when
		// covered.
		page.pause().stop();
		// The recorder is built from the intent the page asked for, so it gets the page's request
		// extras.
		final Mp3RecordActivity rec = Robolectric.buildActivity(Mp3RecordActivity.class, req.intent).setup().get();
		rec.findViewById(R.id.playBtn).performClick();
		// The play button is pressed twice, 1.5 seconds of looper time apart, and the page is
		// later expected to get dur=2.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		rec.findViewById(R.id.playBtn).performClick();
		rec.findViewById(R.id.saveBtn).performClick();
		pump("uploaded and closed", 100, new Callable<Boolean>() {
			public Boolean call() {
				return rec.isFinishing();
			}
		});
		String url = shadowOf(rec).getResultIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/upload/"));
		// The recorder's result is passed to the page before the page resumes, and the reply must
		// carry the address plus "?dur=2", URL-encoded as a single argument.
		shadowOf(a).receiveResult(req.intent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
		page.restart().start().resume();
		assertEquals("javascript:recOk('" + URLEncoder.encode(url + "?dur=2", "UTF-8") + "');", answer(a));
		File stored = new File(server.getUploadDir(), url.substring(url.lastIndexOf('/') + 1));
		assertTrue(stored.length() > 0 && stored.length() % 144 == 0);
	}

	@Test
	public void aliPayAnswersNotPaid() throws Exception {
		open("/web/reward.html");
		pageCalls(page.get(), "\"do\":\"alipay\",\"id\":\"o1\",\"success\":\"paid\",\"error\":\"notPaid\"");
		// The reply is polled for, and with TEST_PAID false it must be notPaid('-2').
		waitAnswer("javascript:notPaid('-2');");
	}

	@Test
	public void weChatPayAnswersNotPaidWhenThePageIsBack() throws Exception {
		SolteTro_Action a = open("/web/reward.html");
		pageCalls(a, "\"do\":\"wxpay\",\"prepayid\":\"p1\",\"success\":\"paid\",\"error\":\"notPaid\"");
		// The pay entry screen is built from the intent the page started, and with its flag false
		// the returning page must answer notPaid('-2').
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		comeBack();
		assertEquals("javascript:notPaid('-2');", answer(a));
	}
}
