/*
 * Drives the app's share sheets end to end: each test opens a screen (player, album page, DJ page,
 * web page or the text-posting screen), taps a share button, then plays out the platform's side by
 * building the activity started next or handing a sign-in screen's result back to its host.
 * Outcomes are read from the latest toast, the stub server's share_count for the item and its last
 * submitIntegral call. Static flags on the SDK classes pick whether a client is installed and what
 * it answers; tests set them and the after-hook restores them, while the before-hook clears the
 * task list, the ThirdPartyCommen singleton and the QQ session.
 */
package cn.privilin.cloudfm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.DJDetailsActivity;
import cn.privilin.cloudfm.DetailActivity;
import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.ShareToPlatformActivity;
import cn.privilin.cloudfm.SinaShare;
import cn.privilin.cloudfm.SolteTro_Action;
import cn.privilin.cloudfm.player.PlayerTestBase;
import cn.privilin.cloudfm.wxapi.WXEntryActivity;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.task.TaskManager;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayManager;
import stubserver.StubServer;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoAuthActivity;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;
import com.tencent.tauth.AuthActivity;
import com.tencent.tauth.Tencent;
import com.weibo.android.ui.Values;

/**
 * Sharing: each of the six channels from a share sheet of a screen the app opens, the
 * platform's answer handed back as the phone would (the activity it starts, the activity result),
 * the server's share count and the share task; the client-missing paths.
 */
public class ShareTest extends PlayerTestBase {

	@Before
	public void freshShare() throws Exception {
		// the task list, the share under way and the QQ session of an earlier test
		TaskManager.destoryInstance();
		// gInstance is private and static, so it is nulled by reflection; otherwise a share left
		// under way by an earlier test would still be held there.
		Field f = ThirdPartyCommen.class.getDeclaredField("gInstance");
		f.setAccessible(true);
		f.set(null, null);
		// With the QQ session logged out, the tests that expect AuthActivity to be started for a
		// result see it, not a session kept from before.
		QQAuth.createInstance("YOUR_QQ_APP_ID", app).logout(app);
	}

	@After
	public void resetStandIns() {
		// Every flag returns to its default after each test, so one flipped for a client-missing
		// or answer-code case never leaks into the next; ANSWER_ERR_CODE 0 is what the Sina tests
		// run under unless they set 1 or 2.
		WXAPIStandIn.INSTALLED = true;
		WXAPIStandIn.SUPPORT_API = true;
		Tencent.QQ_INSTALLED = true;
		WeiboShareSDK.CLIENT_INSTALLED = true;
		WeiboShareSDK.ANSWER_ERR_CODE = 0;
	}

	/** Signed in, with the points tasks loaded (a share completes task "4"). */
	private void signInWithTasks() throws Exception {
		signIn();
		pump("task list", new Callable<Boolean>() {
			// getTaskListPage is checked for null first because it stays null until the task list
			// reply arrives; an empty mData also keeps the pump going.
			public Boolean call() {
				return TaskManager.getInstance().getTaskListPage() != null
						&& TaskManager.getInstance().getTaskListPage().mData.size() > 0;
			}
		});
	}

	private void waitShareCount(final String rtp, final String rid, final long n) throws Exception {
		pump(rtp + " " + rid + " shared " + n, 50, new Callable<Boolean>() {
			// Reads the stub server's own counter, so it shows the share reached the server; the
			// kind is the first key, such as "chapter", "dj", "album", or "" for a web item.
			public Boolean call() {
				return server.getCount(rtp, rid, "share_count") == n;
			}
		});
	}

	private void waitShareTask() throws Exception {
		pump("share task", 50, new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest submitIntegral call counts: it must name task "4" in iid and
				// carry errcode "100000", so an earlier matching call is not enough if a later one
				// differs.
				StubServer.Call c = server.lastCall("submitIntegral");
				return c != null && "4".equals(c.params.get("iid")) && "100000".equals(c.errcode);
			}
		});
	}

	private void waitToast(final String text) throws Exception {
		pump("toast " + text, 50, new Callable<Boolean>() {
			public Boolean call() {
				// Only the newest toast is compared, so the wait succeeds only while that text is
				// still the last one shown.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps a button of the share sheet shown last. */
	private static void tapSheet(int id) {
		// Reaches only sheets shown as dialogs; the DJ screen and the web page show theirs as
		// popup windows, which their tests tap through getLatestPopupWindow.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Builds the activity the app (or a platform's stand-in) started last, as the system would. */
	private <T extends Activity> T follow(final Class<T> cls) throws Exception {
		final Intent[] next = new Intent[1];
		pump(cls.getSimpleName() + " started", 50, new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent from the queue, so consecutive calls
				// take started activities in order; noCommunityAlbumPage relies on this to follow
				// NewAlbumInfoActivity and then the DetailActivity it starts.
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		// setup runs create, start and resume, so the activity's own startup code, such as
		// handling a platform's answer, has run when this returns.
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** Runs the sign-in screen host started for a result and hands its result back to host. */
	private void signInFor(final Activity host, Class<? extends Activity> screen) throws Exception {
		pump("sign-in started", 50, new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the request queued for the get below; waiting on get would consume
				// it inside the loop.
				return shadowOf(host).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(screen.getName(), req.intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, req.intent).setup().get();
		// The result code and data are read right after setup, so the sign-in screen must have set
		// them while starting; receiveResult delivers them to host's onActivityResult together
		// with the original request intent.
		shadowOf(host).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private JSONObject fromServer(String action, String params) throws Exception {
		// Calls the stub server directly, not through the app, and takes the first object of its
		// "result" array, the shape the protocol parse methods read.
		return new JSONObject(server.call(action, params)).getJSONArray("result").getJSONObject(0);
	}

	private DetailActivity djPage(String id) throws Exception {
		DjData d = new DjData();
		d.parse(fromServer("getDjDetails", "djd=" + id));
		// onClick with a throwaway View starts the DJ page as tapping its item in a list would;
		// follow then builds it.
		d.onClick(new View(app));
		final DetailActivity a = follow(DetailActivity.class);
		// the header shares the DJ it shows, once its details are in
		pump("dj header", 50, new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.title)).getText().length() > 0;
			}
		});
		return a;
	}

	private String playingId() {
		// Read right after openPlayer and before sharing, so the expected share_count key is the
		// chapter the player opened on.
		return PlayManager.getInstance().getCurPlayData().id;
	}

	@Test
	public void weChatFriendFromThePlayersMoreSheet() throws Exception {
		// Signed in, so the share must also submit task 4; the toast is asserted straight after
		// follow with no wait, so the callback activity handles the answer during its setup.
		signInWithTasks();
		NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		String chapter = playingId();
		a.findViewById(R.id.btn_more).performClick();
		tapSheet(R.id.btn_share_weChat);
		follow(WXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		waitShareCount("chapter", chapter, 1);
		waitShareTask();
	}

	@Test
	public void momentsFromThePlayersShareIcon() throws Exception {
		NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		String chapter = playingId();
		a.findViewById(R.id.shareButtonTool).performClick();
		tapSheet(R.id.btn_share_weChat_moments);
		follow(WXEntryActivity.class);
		waitShareCount("chapter", chapter, 1);
	}

	@Test
	public void momentsFromADjPage() throws Exception {
		signInWithTasks();
		DetailActivity a = djPage("d1");
		a.findViewById(R.id.layout_share).performClick();
		tapSheet(R.id.btn_share_weChat_moments);
		follow(WXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		waitShareCount("dj", "d1", 1);
		waitShareTask();
	}

	@Test
	public void sinaWithTheClientAnswersInSinaShare() throws Exception {
		signInWithTasks();
		DetailActivity a = djPage("d1");
		a.findViewById(R.id.layout_share).performClick();
		tapSheet(R.id.btn_share_sinaweibo);
		// SinaShare is built from the intent the Weibo SDK started; it shows the answer's toast
		// and finishes itself during setup.
		SinaShare answer = follow(SinaShare.class);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		waitShareCount("dj", "d1", 1);
		waitShareTask();
	}

	@Test
	public void sinaCancelledInTheClientIsToldAndDoesNoTask() throws Exception {
		signInWithTasks();
		// Answer code 1 makes the built SinaShare report a cancel; runFor below gives a late
		// submitIntegral call time to appear before the null check.
		WeiboShareSDK.ANSWER_ERR_CODE = 1;
		DetailActivity a = djPage("d1");
		a.findViewById(R.id.layout_share).performClick();
		tapSheet(R.id.btn_share_sinaweibo);
		SinaShare answer = follow(SinaShare.class);
		assertEquals("发布取消", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		runFor(300);
		assertNull(server.lastCall("submitIntegral"));
	}

	@Test
	public void qqWithoutItsClientFailsAndDoesNoTask() throws Exception {
		signInWithTasks();
		// With the QQ client flagged missing, no activity is followed: the sheet tap alone leads
		// to the failure toast, and runFor leaves time for any task call before asserting none.
		Tencent.QQ_INSTALLED = false;
		DetailActivity a = djPage("d1");
		a.findViewById(R.id.layout_share).performClick();
		tapSheet(R.id.btn_share_qq);
		waitToast("分享失败");
		runFor(300);
		assertNull(server.lastCall("submitIntegral"));
	}

	@Test
	public void weChatMissingIsToldAndNothingIsShared() throws Exception {
		WXAPIStandIn.INSTALLED = false;
		DetailActivity a = djPage("d1");
		a.findViewById(R.id.layout_share).performClick();
		tapSheet(R.id.btn_share_weChat);
		runFor(300);
		assertEquals("您没有安装微信客户端，请下载后使用！", ShadowToast.getTextOfLatestToast());
		// Nothing was started and the DJ's share_count stayed 0, so the missing client stops the
		// share before anything reaches the server.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, server.getCount("dj", "d1", "share_count"));
	}

	@Test
	public void sinaMissingIsToldOnThePlayersSheet() throws Exception {
		WeiboShareSDK.CLIENT_INSTALLED = false;
		NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		a.findViewById(R.id.btn_more).performClick();
		tapSheet(R.id.btn_share_sinaweibo);
		waitToast("您没有安装新浪客户端，将通过网页分享");
	}

	@Test
	public void weChatMissingIsToldOnTheAlbumPage() throws Exception {
		WXAPIStandIn.INSTALLED = false;
		albumPage("1001").findViewById(R.id.btn_share).performClick();
		tapSheet(R.id.btn_share_weChat);
		waitToast("您没有安装微信客户端，请下载后使用！");
	}

	@Test
	public void tencentWeiboFromThePlayerSignsInToQqFirst() throws Exception {
		signInWithTasks();
		NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		String chapter = playingId();
		a.findViewById(R.id.btn_more).performClick();
		tapSheet(R.id.btn_share_tencentweibo);
		// signInFor hands the AuthActivity result back to the player; the toast, count and task
		// are awaited only after that.
		signInFor(a, AuthActivity.class);
		waitToast("分享成功");
		waitShareCount("chapter", chapter, 1);
		waitShareTask();
	}

	@Test
	public void qqFromAnAlbumPage() throws Exception {
		signInWithTasks();
		albumPage("1001").findViewById(R.id.btn_share).performClick();
		tapSheet(R.id.btn_share_qq);
		waitToast("分享成功");
		waitShareCount("album", "1001", 1);
		waitShareTask();
	}

	@Test
	public void qzoneFromAnAlbumPageWithoutCommunity() throws Exception {
		signInWithTasks();
		DetailActivity a = noCommunityAlbumPage("1004");
		a.findViewById(R.id.layout_albumHead).findViewById(R.id.btn_shared).performClick();
		tapSheet(R.id.btn_share_qzone);
		waitToast("分享成功");
		waitShareCount("album", "1004", 1);
		waitShareTask();
	}

	@Test
	public void sinaWithoutTheClientFromAWebPageSignsInAndPosts() throws Exception {
		signInWithTasks();
		WeiboShareSDK.CLIENT_INSTALLED = false;
		ActivityUtils.startWebView(app, server.getBaseUrl() + "/web/event.html", "活动", "");
		SolteTro_Action a = follow(SolteTro_Action.class);
		// the page hands the app what to share through the app's scheme, as its link would
		WebView page = (WebView) a.findViewById(R.id.webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cloudfm://action?data=" + URLEncoder.encode(
				"[{\"event\":\"click\",\"do\":\"shareconf\",\"id\":\"w1\",\"title\":\"活动\","
						+ "\"subtitle\":\"一起来听\",\"url\":\"" + server.getBaseUrl() + "/web/event.html\",\"shareto\":\"16\"}]",
				"UTF-8"));
		a.findViewById(R.id.iv_share).performClick();
		// The share popup is the latest popup window, not a dialog, so tapSheet cannot reach it.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.livelayout7).performClick();
		waitToast("您没有安装新浪客户端，请下载后使用！");
		// The SsoAuthActivity result goes back to the web screen, after which the post succeeds
		// and the share count is keyed by the page's id w1.
		signInFor(a, SsoAuthActivity.class);
		waitToast("分享成功");
		// a page's item names no kind
		waitShareCount("", "w1", 1);
		waitShareTask();
	}

	@Test
	public void tencentWeiboTextIsWrittenAndPosted() throws Exception {
		signInWithTasks();
		ActivityUtils.startShareToPlatformActivity(app, Values.TencentName, "夜读时光 http://x/s/1001");
		ShareToPlatformActivity a = follow(ShareToPlatformActivity.class);
		assertEquals("分享至腾讯微博", ((TextView) a.findViewById(R.id.meta)).getText().toString());
		signInFor(a, AuthActivity.class);
		// The sign-in answer is handled by the time signInFor returns, so this toast is checked at
		// once.
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etEdit)).setText("好听");
		a.findViewById(R.id.Button_OK).performClick();
		// The screen finishes on OK before the post's toast appears, so that toast is awaited
		// rather than asserted.
		assertTrue(a.isFinishing());
		waitToast("发布成功");
		waitShareTask();
	}

	@Test
	public void sinaTextGoesToTheClientWhoseAnswerIsTold() throws Exception {
		WeiboShareSDK.ANSWER_ERR_CODE = 2;
		ActivityUtils.startShareToPlatformActivity(app, Values.SinaName, "夜读时光 http://x/s/1001");
		ShareToPlatformActivity a = follow(ShareToPlatformActivity.class);
		((EditText) a.findViewById(R.id.etEdit)).setText("好听");
		a.findViewById(R.id.Button_OK).performClick();
		assertTrue(follow(SinaShare.class).isFinishing());
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tencentWeiboFromTheDjPageOfThePlayersMenuPostsOwnText() throws Exception {
		signInWithTasks();
		NewPlayActivity player = openPlayer(fetchAlbum("1001"), 0);
		// Sending the menu key to the player opens mMenuPopWindow, whose DJ entry starts
		// DJDetailsActivity.
		player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		player.mMenuPopWindow.getContentView().findViewById(R.id.menu_dj_info).performClick();
		final DJDetailsActivity dj = follow(DJDetailsActivity.class);
		pump("dj loaded", 50, new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) dj.findViewById(R.id.followers_count)).getText().length() > 0;
			}
		});
		dj.findViewById(R.id.share).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.livelayout4).performClick();
		ShareToPlatformActivity a = follow(ShareToPlatformActivity.class);
		assertTrue(a.getIntent().getStringExtra("content").startsWith("林夕"));
		signInFor(a, AuthActivity.class);
		((EditText) a.findViewById(R.id.etEdit)).setText("林夕读得真好");
		a.findViewById(R.id.Button_OK).performClick();
		waitToast("发布成功");
	}

	private AlbumData album(String id) throws Exception {
		AlbumData a = new AlbumData();
		a.parse(fromServer("getAlbumDetails", "amd=" + id));
		return a;
	}

	private NewAlbumInfoActivity albumPage(String id) throws Exception {
		// Tapping the parsed album starts NewAlbumInfoActivity; the page counts as loaded once
		// wait_progress is no longer shown.
		album(id).onClick(new View(app));
		final NewAlbumInfoActivity a = follow(NewAlbumInfoActivity.class);
		pump("album loaded", 50, new Callable<Boolean>() {
			public Boolean call() {
				return !a.findViewById(R.id.wait_progress).isShown();
			}
		});
		return a;
	}

	/** An album without community: its item opens the community page, which hands over to DetailActivity. */
	private DetailActivity noCommunityAlbumPage(String id) throws Exception {
		album(id).onClick(new View(app));
		// Building NewAlbumInfoActivity for this album starts DetailActivity, which the second
		// follow takes from the queue.
		follow(NewAlbumInfoActivity.class);
		final DetailActivity d = follow(DetailActivity.class);
		pump("album head", 50, new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) d.findViewById(R.id.layout_albumHead).findViewById(R.id.title)).getText().length() > 0;
			}
		});
		return d;
	}
}
