/*
 * Drives the live chat room screen end to end under Robolectric against the stub server of
 * PlayerTestBase. Each test signs in, fetches a room configuration through GetChatRoomConPage,
 * starts ChatStudioActivity through ActivityUtils.startLiveRoom, and then polls with waitFor until
 * the expected rows, requests or dialogs appear. Messages from other listeners are injected with
 * post, which writes an easemob-style envelope into the room's group log. The helpers last and
 * waitCall read back what the app asked the server. The helpers shown and texts flatten the
 * visible TextView texts of list rows as the adapter builds them, so assertions compare whole
 * strings such as a name followed by a message. The @Before and @After hooks reset the chat
 * manager singleton, LiveRoomManager and the signed-in user, so every test starts from the same
 * state.
 */
package cn.privilin.cloudfm.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.ChatUserDetailActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SelcetLoginActivity;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.liveroom.activity.AlbumIntroduceActivity;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.privilin.cloudfm.liveroom.activity.ContributionListActivity;
import cn.privilin.cloudfm.liveroom.activity.ImageViewerActivity;
import cn.privilin.cloudfm.player.PlayerTestBase;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.GetChatRoomConPage;
import cn.soltetro.protocol.RadioDetailsPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SmileUtils;
import cn.soltetro.utils.UserManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import stubserver.StubServer;

/**
 * The live room on the stand-in server and the easemob stand-in (another listener's device posts
 * to the room's chat group log "easemob:g:<group>"): entering (sign-in first), history and new
 * messages, sending text and pictures, reports, the DJ-only view, activities, rewards and the
 * ranking, the title's introduction, hearts, the stream, a room not begun, a booked reminder.
 */
public class LiveRoomTest extends PlayerTestBase {
	/** Room lr1 of the stand-in: on air, on radio 1. */
	static final String GROUP = "1001001";

	/**
	 * Set by open and kept so a test can drive the lifecycle later, as the reward test does with
	 * pause and resume; it is null until open runs.
	 */
	ActivityController<ChatStudioActivity> controller;
	/**
	 * Appended to the timestamp in post, so two posts in the same millisecond still get distinct
	 * message ids.
	 */
	private int posts;

	/**
	 * Clears the static instance field of EMChatManager by reflection, so the next getInstance
	 * builds a new manager, then tears down LiveRoomManager; otherwise conversations and listeners
	 * of the previous test's room would still take the posts.
	 */
	@Before
	public void freshRoom() throws Exception {
		// the chat stand-in outlives a test in this sandbox (AppTestBase clears the keyword list)
		Field field = Class.forName("com.easemob.chat.EMChatManager").getDeclaredField("instance");
		// getDeclaredField also finds non-public fields, and setAccessible lets set write the
		// field whatever its access; the null target is used because the field is static.
		field.setAccessible(true);
		field.set(null, null);
		LiveRoomManager.destory();
	}

	/**
	 * JUnit runs this after every test, failed ones included, so neither a room manager nor a
	 * session carries over into the next test.
	 */
	@After
	public void signOut() {
		LiveRoomManager.destory();
		UserManager.getInstance().logout();
	}

	/** A room's configuration as the app's page fetches it (by programme, room or group id). */
	GetChatRoomConData room(String pid) throws Exception {
		// The page posts its result through this main-looper handler, so mData fills only while
		// the main looper runs; waitFor keeps polling until at least one entry is there, and only
		// the first entry is returned.
		final GetChatRoomConPage page = new GetChatRoomConPage(new Handler(Looper.getMainLooper()));
		page.setShowWaitDialogState(false);
		page.refresh(pid);
		waitFor("room config", new Callable<Boolean>() {
			public Boolean call() {
				return page.mData != null && page.mData.size() > 0;
			}
		});
		return page.mData.get(0);
	}

	/** ActivityUtils.startLiveRoom and the screen it starts. */
	ChatStudioActivity open(GetChatRoomConData config) {
		// startLiveRoom only records the intent on the application shadow; the next started intent
		// is taken off that queue and built with setup, which runs create, start, resume and
		// visible in order.
		ActivityUtils.startLiveRoom(app, config);
		controller = Robolectric.buildActivity(ChatStudioActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		return controller.get();
	}

	/** Signed in, into room lr1 until the chat shows. */
	ChatStudioActivity enter() throws Exception {
		// Signing in before open lets the room skip the sign-in screen that the first test
		// exercises.
		signIn();
		final ChatStudioActivity a = open(room(GROUP));
		// Waits first for the user's own entry notice, then for more than one row, so that the
		// fetched history has arrived besides that notice.
		waitShows(chat(a), "测试用户进入直播间");
		waitFor("the room's history", new Callable<Boolean>() {
			public Boolean call() {
				return shown(chat(a)).size() > 1;
			}
		});
		return a;
	}

	/** The list of all messages. */
	static ListView chat(Activity a) {
		// findViewById returns the first descendant with the id, searching from the pager, so this
		// is a fixed page even when the DJ-only page is also inside the pager; tests tell the two
		// apart with shownList.
		return (ListView) a.findViewById(R.id.fragmentPager).findViewById(R.id.list);
	}

	/** The list of the chat page shown (all messages or DJ only). */
	static ListView shownList(Activity a) {
		// Returns the list of the first pager child that is VISIBLE, or null when every child is
		// hidden.
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.fragmentPager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ListView) pages.getChildAt(i).findViewById(R.id.list);
			}
		}
		return null;
	}

	/**
	 * Depth-first walk that appends the trimmed text of each non-empty TextView in tree order. A
	 * view that is not VISIBLE is skipped together with its whole subtree, so hidden labels never
	 * count. A text made only of spaces passes the length check and adds an empty string.
	 */
	static List<String> texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().trim());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** The texts of a list's rows as its adapter makes them (the view's own texts otherwise). */
	static List<String> shown(View v) {
		// For a ListView every adapter position, headers included, is built afresh with getView(i,
		// null, lv), so rows scrolled out of sight still count and no recycled view is reused; an
		// adapter that is null gives an empty list.
		if (!(v instanceof ListView)) {
			return texts(v, new ArrayList<String>());
		}
		ListView lv = (ListView) v;
		List<String> out = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			texts(lv.getAdapter().getView(i, null, lv), out);
		}
		return out;
	}

	/**
	 * The match is exact against one collected string, so the text must equal a whole TextView's
	 * trimmed contents, as with "听友甲 大家好呀", where name and message share one view.
	 */
	void waitShows(final View v, final String text) throws Exception {
		waitFor("'" + text + "' in " + v, new Callable<Boolean>() {
			public Boolean call() {
				return shown(v).contains(text);
			}
		});
	}

	void waitVisible(final View v) throws Exception {
		waitFor(v + " shown", new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The last request of an action about a room (crd), or null. */
	StubServer.Call last(String action, String crd) {
		// Keeps overwriting last on each match, so the result is the most recent request with that
		// action and crd; a call without a crd parameter never matches, because crd.equals(null)
		// is false.
		StubServer.Call last = null;
		for (StubServer.Call c : server.getCalls()) {
			last = c.action.equals(action) && crd.equals(c.params.get("crd")) ? c : last;
		}
		return last;
	}

	/**
	 * Polls until any matching call exists, then looks again, so the call returned may be newer
	 * than the one that ended the wait.
	 */
	StubServer.Call waitCall(final String action, final String crd) throws Exception {
		waitFor(action, new Callable<Boolean>() {
			public Boolean call() {
				return last(action, crd) != null;
			}
		});
		return last(action, crd);
	}

	/** Another listener's device posts a message to the room's chat group (easemob envelope). */
	void post(String name, String userType, String text, String extraAttrs) throws Exception {
		// The id is the time followed by the counter; for example time 5000 and the third post
		// give "50003", which is used both as the envelope id after "x" and as msg_id.
		long now = System.currentTimeMillis();
		String id = now + "" + ++posts;
		// Name, text and extraAttrs are spliced into the JSON as they are, so they must hold no
		// quote or backslash, and extraAttrs, when not empty, must begin with a comma to form
		// further attributes.
		String cmi = "{\"kind\":\"msg\",\"dev\":\"x\",\"id\":\"x" + id + "\",\"time\":" + now + ",\"from\":\"u_x\",\"to\":\""
				+ GROUP + "\",\"chat\":\"GroupChat\",\"type\":\"TXT\",\"text\":\"" + text + "\",\"attrs\":{\"user_type\":\""
				+ userType + "\",\"msg_id\":\"" + id + "\",\"username\":\"" + name + "\"" + extraAttrs + "}}";
		// The envelope is URL-encoded and filed under crd "easemob:g:" plus the group, as sent by
		// user u_x, so the app receives it as a group message from someone else.
		server.call("sendChatGroupMessage", "crd=easemob:g:" + GROUP + "&cui=u_x&cmi=" + URLEncoder.encode(cmi, "UTF-8"));
	}

	/** The room's log on the server as the chat page reads it. */
	String log() {
		// Returns the raw response body, so callers only test it with contains.
		return server.call("getChatRoomLog", "crd=" + GROUP + "&tid=0&pno=1&pse=50&cmd=0");
	}

	/** The list position (header rows counted) of the row showing the text. */
	static int position(ListView lv, String text) {
		// Returns the first position whose freshly built row holds the text as one whole string;
		// when no row does, it throws an AssertionError listing the shown texts, which longPress
		// catches while it waits.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv), new ArrayList<String>()).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + shown(lv));
	}

	/** A view of this id in the last row of the list that has one (rows bound afresh). */
	static View inLastRow(ListView lv, int id) {
		// found is overwritten on each hit, so the view comes from the highest position holding
		// that id, that is, the newest such row; the assertion fails when no row has it.
		View found = null;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv).findViewById(id);
			found = v != null ? v : found;
		}
		assertNotNull("no row with view " + id, found);
		return found;
	}

	/** A long press on a row, as the list reports it. */
	void longPress(final ListView lv, final String text) throws Exception {
		// Polls until position stops throwing, so the row has been loaded before the press.
		waitFor("row " + text, new Callable<Boolean>() {
			public Boolean call() {
				try {
					position(lv, text);
					return true;
				} catch (AssertionError e) {
					return false;
				}
			}
		});
		int pos = position(lv, text);
		// The listener is called directly with a freshly built row and the position used as both
		// position and id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** The screen the app asked to start last (it must be of class cls), built. */
	<T extends Activity> T started(Class<T> cls) {
		// Each call consumes one intent from the started-activity queue; when the queue is empty,
		// the assertion fails against null instead of throwing a NullPointerException.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void touch(View v, int action, int y) {
		// The event is at x 50 and the given y, with down time, event time and meta state all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
	}

	@Test
	public void signsInFirstThenEntersAndShowsHistoryHeadcountAndOthersMessages() throws Exception {
		// Without a session the room starts the sign-in screen for a result; signing in and then
		// returning RESULT_OK to that request lets the room go on entering.
		final ChatStudioActivity a = open(room(GROUP));
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SelcetLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		signIn();
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);

		waitShows(chat(a), "测试用户进入直播间");
		List<String> rows = shown(chat(a));
		// The order of the history holds: the DJ's welcome comes before the test user's greeting.
		assertTrue(rows.toString(), rows.indexOf("林夕 欢迎大家来到直播间！") < rows.indexOf("测试用户 主播晚上好"));
		// The cra parameter of the latest membership request tells entering from leaving, "enter"
		// here and "exit" in the test that ends the visit.
		assertEquals("enter", last("doChatRoomMember", GROUP).params.get("cra"));
		// The server reports 36 listeners; the notice below, user type 5 with act_type 0, must
		// raise the count to 37.
		assertEquals("36", text(a, R.id.liveroom_user_num));
		post("听友甲", "1", "大家好呀", "");
		waitShows(chat(a), "听友甲 大家好呀");
		post("听友乙", "5", "透传消息", ",\"act_type\":\"0\""); // a join notice
		waitShows(a.findViewById(R.id.liveroom_user_num), "37");
	}

	@Test
	public void leavingTheSignInClosesTheRoom() throws Exception {
		ChatStudioActivity a = open(room(GROUP));
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		// A cancelled sign-in result alone must finish the room.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void signingInOnAnotherDeviceEndsTheVisit() throws Exception {
		final ChatStudioActivity a = enter();
		// A login envelope from another device, filed under the user's own log "easemob:u:" rather
		// than the group, naming the signed-in user as sender.
		String other = "{\"kind\":\"login\",\"dev\":\"other\",\"from\":\"u_13800000000\",\"time\":1}";
		server.call("sendChatGroupMessage", "crd=easemob:u:u_13800000000&cmi=" + URLEncoder.encode(other, "UTF-8"));
		waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && shown(d.getWindow().getDecorView()).contains("您的账号已在其他地方登录");
			}
		});
		// textView2 is the dialog's confirming view; clicking it finishes the room, and the exit
		// request is awaited because it may reach the server after finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertTrue(a.isFinishing());
		waitFor("left", new Callable<Boolean>() {
			public Boolean call() {
				return "exit".equals(last("doChatRoomMember", GROUP).params.get("cra"));
			}
		});
	}

	@Test
	public void pullingDownLoadsOlderHistoryAndNewsBelowShowTheBadge() throws Exception {
		// Seeds 25 older rows, ids h1 to h25 in cmd with texts m1 to m25, from user y with user
		// type 1, so the history is longer than one page.
		for (int i = 1; i <= 25; i++) {
			server.call("sendChatGroupMessage", "crd=" + GROUP + "&cui=u_y&cun=y&ust=1&cmd=h" + i + "&cmi=m" + i);
		}
		ChatStudioActivity a = enter();
		ListView lv = chat(a);
		// m6 shown and m5 missing means the first page stops at h6.
		waitShows(lv, "y m6");
		assertFalse(shown(lv).contains("y m5"));
		// Scrolls up one list height at a time, idling 20 ms between steps, until the first
		// visible position is 0 or 30 steps have run; the i == 0 term forces at least one step.
		for (int i = 0; i < 30 && (i == 0 || lv.getFirstVisiblePosition() > 0); i++) { // the finger scrolls up
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			lv.scrollListBy(-lv.getHeight());
		}
		// The pull gesture goes to the list's parent: down at y 10, moves to 200 and 600, up at
		// 600.
		View pull = (View) lv.getParent(); // pulled down at the top, let go
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 200);
		touch(pull, MotionEvent.ACTION_MOVE, 600);
		touch(pull, MotionEvent.ACTION_UP, 600);
		waitShows(lv, "林夕 欢迎大家来到直播间！");
		// The older page is requested with cmd h6, the id of the oldest row already shown, and it
		// brings m5 above m6 together with the DJ's welcome.
		assertEquals("h6", last("getChatRoomLog", GROUP).params.get("cmd"));
		assertTrue(shown(lv).indexOf("y m5") < shown(lv).indexOf("y m6"));

		// With the list scrolled to the top, a new post is counted on the bottom badge as 1, and
		// clicking the badge hides it.
		post("听友甲", "1", "新消息", "");
		waitShows(lv, "听友甲 新消息");
		assertEquals("1", text(a, R.id.bottom_msg_pop));
		a.findViewById(R.id.bottom_msg_pop).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.bottom_msg_pop).getVisibility());
	}

	@Test
	public void sendsTextToTheRoomButAFilteredWordOnlyToItsSender() throws Exception {
		final ChatStudioActivity a = enter();
		// The send panel opens from the prompt view and must close again once the message has been
		// sent.
		a.findViewById(R.id.tv_show_sendMsg).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sendMsg).getVisibility());
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("主播读得真好");
		a.findViewById(R.id.btn_send).performClick();
		waitShows(chat(a), "测试用户 主播读得真好");
		assertEquals(View.GONE, a.findViewById(R.id.layout_sendMsg).getVisibility());
		waitFor("sent to the group", new Callable<Boolean>() {
			public Boolean call() {
				return server.getChatTexts("easemob:g:" + GROUP).toString().contains("主播读得真好");
			}
		});
		// the log keeps the message's own id, which its easemob copy carries (no double row on reload)
		assertTrue(log(), log().contains("\"msg_id\":\"" + last("sendChatGroupMessage", GROUP).params.get("cmd") + "\""));

		// Second case: a text with a filtered word still shows in the sender's own list, but it is
		// reported with reason "敏感词" instead of reaching the group.
		a.findViewById(R.id.tv_show_sendMsg).performClick();
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("加微信聊聊");
		a.findViewById(R.id.btn_send).performClick();
		waitShows(chat(a), "测试用户 加微信聊聊");
		assertEquals("敏感词", waitCall("chatRoomLogReport", GROUP).params.get("rpn"));
		// Runs the looper for 1.5 s, so that a late send would have had time to arrive before the
		// two negative checks.
		runFor(1500);
		assertFalse(server.getChatTexts("easemob:g:" + GROUP).toString().contains("加微信"));
		assertFalse(log().contains("加微信"));
	}

	@Test
	public void aSentMessageScrollsTheListDownToIt() throws Exception {
		for (int i = 1; i <= 25; i++) {
			server.call("sendChatGroupMessage", "crd=" + GROUP + "&cui=u_y&cun=y&ust=1&cmd=h" + i + "&cmi=m" + i);
		}
		ChatStudioActivity a = enter();
		final ListView lv = chat(a);
		lv.setSelection(1); // the reader is up in the history
		a.findViewById(R.id.tv_show_sendMsg).performClick();
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("我也来说两句");
		a.findViewById(R.id.btn_send).performClick();
		waitShows(lv, "测试用户 我也来说两句");
		// Advances the main looper clock by 1 s, so posted scroll work runs before the last
		// visible position is compared with the new row's position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(lv.getLastVisiblePosition() >= position(lv, "测试用户 我也来说两句"));
	}

	@Test
	public void sendPanelWantsTwoCharactersCutsAt100AndTakesEmoji() throws Exception {
		ChatStudioActivity a = enter();
		a.findViewById(R.id.tv_show_sendMsg).performClick();
		EditText edit = (EditText) a.findViewById(R.id.et_sendmessage);
		// The text is one character once trimmed, so sending is refused with a toast and the panel
		// stays open.
		edit.setText("好 ");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("再多说点吧~", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sendMsg).getVisibility());
		// 120 identical characters are typed and the field keeps 100, with a toast.
		edit.setText(new String(new char[120]).replace('\0', '长'));
		assertEquals(100, edit.length());
		assertEquals("最多只能输入100字哦", ShadowToast.getTextOfLatestToast());

		edit.setText("");
		a.findViewById(R.id.btn_emoji).performClick();
		waitVisible(a.findViewById(R.id.layout_emoji));
		GridView grid = (GridView) a.findViewById(R.id.expression_gridview);
		// Clicks on grid items 0 and 1 append the first two emoji codes in that order to the empty
		// field.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		String emoji = SmileUtils.EMOJI_CODES[0] + SmileUtils.EMOJI_CODES[1];
		assertEquals(emoji, edit.getText().toString());
		a.findViewById(R.id.btn_send).performClick();
		// For a text message cmi carries the text itself, as in the seeded rows, so it must equal
		// the two codes.
		assertEquals(emoji, waitCall("sendChatGroupMessage", GROUP).params.get("cmi")); // the short one was not sent
	}

	@Test
	public void sendsAPictureAndATapShowsItLarge() throws Exception {
		ChatStudioActivity a = enter();
		a.findViewById(R.id.tv_show_sendMsg).performClick();
		a.findViewById(R.id.tv_send_pic).performClick();
		a.findViewById(R.id.btn_sel_pic).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A 40 by 30 PNG is written to the cache directory and returned as the picker's data URI.
		File png = new File(app.getCacheDir(), "room.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		StubServer.Call sent = waitCall("sendChatGroupMessage", GROUP);
		// rtp 1 marks a picture; its cmi is JSON holding the picture's width and the URL of the
		// uploaded file.
		assertEquals("1", sent.params.get("rtp"));
		JSONObject picture = JSON.parseObject(sent.params.get("cmi"));
		assertEquals(40, picture.getIntValue("width"));
		assertTrue(picture.getString("img_url"), picture.getString("img_url").contains("/upload/"));
		waitShows(chat(a), "测试用户");
		// The picture view of the newest row that has one opens the viewer with the same URL.
		inLastRow(chat(a), R.id.iv_sendPic).performClick();
		ImageViewerActivity viewer = started(ImageViewerActivity.class);
		assertEquals(picture.getString("img_url"), viewer.getIntent().getStringExtra(ImageViewerActivity.EXTRA_URL));
	}

	@Test
	public void twoPicturesSentInARowEachReachTheRoomWithItsOwnAddress() throws Exception {
		ChatStudioActivity a = enter();
		a.findViewById(R.id.tv_show_sendMsg).performClick();
		a.findViewById(R.id.tv_send_pic).performClick();
		a.findViewById(R.id.btn_sel_pic).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Widths 40 and 41 make the two files differ; both results are delivered before the looper
		// runs, so the second arrives while the first is still pending.
		File[] png = { new File(app.getCacheDir(), "a.png"), new File(app.getCacheDir(), "b.png") };
		for (int i = 0; i < 2; i++) {
			ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", png[i]);
		}
		for (int i = 0; i < 2; i++) { // the second before the first is uploaded
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png[i])));
		}
		final List<String> urls = new ArrayList<String>();
		// Collects img_url of each picture send, in call order, until exactly two exist.
		waitFor("both sent", new Callable<Boolean>() {
			public Boolean call() {
				urls.clear();
				for (StubServer.Call c : server.getCalls()) {
					if (c.action.equals("sendChatGroupMessage") && "1".equals(c.params.get("rtp"))) {
						urls.add(JSON.parseObject(c.params.get("cmi")).getString("img_url"));
					}
				}
				return urls.size() == 2;
			}
		});
		assertTrue(urls.toString(), urls.get(0) != null && !urls.get(0).equals(urls.get(1)));
	}

	@Test
	public void longPressOnAListenersMessageReportsIt() throws Exception {
		ChatStudioActivity a = enter();
		// Long press, rumour reason, then confirm. The report carries the reason in rpn, the
		// message id 1003 in cmd and the message text in rpc.
		longPress(chat(a), "测试用户 主播晚上好");
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.liveroom_rumour_btn).performClick();
		report.findViewById(R.id.textView2).performClick();
		StubServer.Call c = waitCall("chatRoomLogReport", GROUP);
		assertEquals("谣言/1003/主播晚上好", c.params.get("rpn") + "/" + c.params.get("cmd") + "/" + c.params.get("rpc"));
		waitFor("toast", new Callable<Boolean>() {
			public Boolean call() {
				return "举报成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(report.isShowing());
		// No new dialog comes up for the DJ's row, so the latest dialog is still the closed
		// report.
		longPress(chat(a), "林夕 欢迎大家来到直播间！"); // a DJ's message: no report
		assertTrue(ShadowDialog.getLatestDialog() == report);
	}

	@Test
	public void djOnlyViewShowsTheDjsMessagesAndNewOnes() throws Exception {
		final ChatStudioActivity a = enter();
		// Tapping the label switches to the DJ-only page and fetches the log with tid 1, so the
		// listener's greeting is absent.
		a.findViewById(R.id.tv_fragment_des).performClick();
		assertEquals("只看主播", text(a, R.id.tv_fragment_des));
		waitFor("DJ view", new Callable<Boolean>() {
			public Boolean call() {
				return shownList(a) != chat(a) && shown(shownList(a)).contains("林夕 今晚我们读一段散文。");
			}
		});
		assertEquals("1", last("getChatRoomLog", GROUP).params.get("tid"));
		assertFalse(shown(shownList(a)).toString().contains("主播晚上好"));

		// User type 2 marks the DJ: the DJ's new post reaches the DJ-only page, while the
		// listener's post goes only to the full list.
		post("林夕", "2", "下一段是朱自清", "");
		post("听友甲", "1", "好的", "");
		waitShows(shownList(a), "林夕 下一段是朱自清");
		waitShows(chat(a), "听友甲 好的");
		assertFalse(shown(shownList(a)).contains("听友甲 好的"));
		// Tapping again and idling brings the full list back to the front.
		a.findViewById(R.id.tv_fragment_des).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownList(a) == chat(a));
	}

	@Test
	public void aMessageAfterTheChatPageLostItsViewIsDropped() throws Exception {
		ChatStudioActivity a = enter();
		// Detaches the chat fragment so it loses its view, then posts and waits until the easemob
		// conversation count grows. The final idle lets any handling of that message run with no
		// view; the test passes when nothing throws.
		Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.fragmentPager);
		a.getSupportFragmentManager().beginTransaction().detach(page).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		final int had = EMChatManager.getInstance().getConversation(GROUP).getAllMsgCount();
		post("听友甲", "1", "还在吗", "");
		waitFor("the message delivered", new Callable<Boolean>() {
			public Boolean call() {
				return EMChatManager.getInstance().getConversation(GROUP).getAllMsgCount() > had;
			}
		});
		shadowOf(Looper.getMainLooper()).idle(); // the page without its view takes nothing
	}

	@Test
	public void aLikedMessageIsCountedAmongTheBestMessages() throws Exception {
		// Seeds a DJ row L1 of 400 characters with user type 2 and likes it once, with tid 0, so
		// the best list holds a long row too.
		final String longText = new String(new char[400]).replace('\0', '长'); // wider than the row
		server.call("sendChatGroupMessage", "crd=" + GROUP + "&cui=d1&cun=" + URLEncoder.encode("林夕", "UTF-8") + "&ust=2&cmd=L1&cmi="
				+ URLEncoder.encode(longText, "UTF-8"));
		server.call("praiseChatRoomLog", "crd=" + GROUP + "&tid=0&cmd=L1");
		final ChatStudioActivity a = enter();
		ListView lv = chat(a);
		// Liking the prose row sends tid 0 and shows a count of 1 on the freshly built row.
		lv.getAdapter().getView(position(lv, "林夕 今晚我们读一段散文。"), null, lv).findViewById(R.id.praise_image).performClick();
		assertEquals("0", waitCall("praiseChatRoomLog", GROUP).params.get("tid"));
		View liked = lv.getAdapter().getView(position(lv, "林夕 今晚我们读一段散文。"), null, lv);
		assertEquals("1", ((TextView) liked.findViewById(R.id.praise_count)).getText().toString());
		a.findViewById(R.id.tv_best_msg).performClick();
		waitFor("best messages", new Callable<Boolean>() {
			public Boolean call() {
				return shownList(a) != chat(a) && shown(shownList(a)).contains("林夕 今晚我们读一段散文。");
			}
		});
		// The best list is fetched with tid 1; it holds the liked rows with their counts, and not
		// the listener's greeting.
		assertEquals("1", last("praiseChatRoomLog", GROUP).params.get("tid"));
		assertTrue(shown(shownList(a)).toString(), shown(shownList(a)).contains("1"));
		assertFalse(shown(shownList(a)).contains("测试用户 主播晚上好"));
		// Each row is measured at exactly the list's width with an unspecified height (spec 0);
		// the like count must have the same positive width in the short row and in the long row.
		int[] likeWidths = new int[2]; // the long row's like count as wide as the short row's
		for (int i = 0; i < 2; i++) {
			ListView best = shownList(a);
			View row = best.getAdapter().getView(position(best, "林夕 " + (i == 0 ? "今晚我们读一段散文。" : longText)), null, best);
			row.measure(View.MeasureSpec.makeMeasureSpec(best.getWidth(), View.MeasureSpec.EXACTLY), 0);
			likeWidths[i] = row.findViewById(R.id.praise_count).getMeasuredWidth();
		}
		assertTrue(likeWidths[0] > 0);
		assertEquals(likeWidths[0], likeWidths[1]);
	}

	@Test
	public void aRewardRowsAvatarOpensTheGiversProfile() throws Exception {
		ChatStudioActivity a = enter();
		ListView lv = chat(a);
		// The reward row's text has two spaces between the giver's name and the amount.
		lv.getAdapter().getView(position(lv, "微信用户  打赏林夕2元"), null, lv).findViewById(R.id.iv_userhead).performClick();
		ChatUserDetailActivity user = started(ChatUserDetailActivity.class);
		assertEquals("微信用户", text(user, R.id.userName));
		assertEquals(View.VISIBLE, user.findViewById(R.id.userSex).getVisibility());
	}

	@Test
	public void activitiesOfTheRoomAndFromTheChatOpenTheirPages() throws Exception {
		ChatStudioActivity a = enter();
		// The activity bar lists the room's activities; the click goes to the nearest ancestor of
		// the first name view that has a listener, and the started page is tagged "active".
		View bar = a.findViewById(R.id.live_room_active_layout);
		waitShows(bar, "投票");
		assertTrue(shown(bar).contains("摇一摇"));
		View item = bar.findViewById(R.id.tv_active_name);
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		assertEquals("active", shadowOf(app).getNextStartedActivity().getStringExtra(ActivityUtils.EXTRA_TAG));

		String url = "http://127.0.0.1:" + server.getPort() + "/web/vote.html?id=9";
		// act_type 2 announces an activity with a name, an end time ten minutes ahead and a
		// URL-encoded page; the bar gains an entry and the newest chat row with an activity opens
		// that page.
		post("导播", "4", "竞猜开始", ",\"act_type\":\"2\",\"act_name\":\"猜歌名\",\"act_end\":\""
				+ (System.currentTimeMillis() + 600000) + "\",\"act_url\":\"" + URLEncoder.encode(url, "UTF-8") + "\"");
		waitShows(bar, "竞猜");
		inLastRow(chat(a), R.id.item_active_layout).performClick();
		assertEquals(url, shadowOf(app).getNextStartedActivity().getStringExtra(ActivityUtils.EXTRA_ACTION_PAGE));
	}

	@Test
	public void rewardOpensThePayPageAndTheRewardRowShowsOnReturn() throws Exception {
		final ChatStudioActivity a = enter();
		// The reward page's URL carries the DJ as djinfo JSON, the room as rewfromid, and
		// callbkparam with the room's crd, cui, cun and ust.
		waitVisible(a.findViewById(R.id.btn_reward));
		a.findViewById(R.id.btn_reward).performClick();
		Intent pay = shadowOf(app).getNextStartedActivity();
		assertEquals("打赏", pay.getStringExtra(ActivityUtils.EXTRA_ACTION_TITLE));
		Uri url = Uri.parse(pay.getStringExtra(ActivityUtils.EXTRA_ACTION_PAGE));
		assertEquals("/web/reward.html", url.getPath());
		assertTrue(url.getQueryParameter("djinfo"), url.getQueryParameter("djinfo").contains("\"djid\":\"d1\""));
		assertEquals("lr1", url.getQueryParameter("rewfromid"));
		// the pay page's server stores the reward row with the room's callback parameters
		JSONObject back = JSON.parseObject(url.getQueryParameter("callbkparam"));
		// Plays the pay page's server: rtp 3 stores a reward row with the callback parameters,
		// which the room must show after it resumes.
		server.call("sendChatGroupMessage", "crd=" + back.getString("crd") + "&cui=" + back.getString("cui") + "&cun="
				+ URLEncoder.encode(back.getString("cun"), "UTF-8") + "&rtp=3&ust=" + back.getString("ust") + "&cmd=r1&cmi="
				+ URLEncoder.encode("打赏林夕5元", "UTF-8"));
		// The row is stored while the room is in front, so only pausing and resuming brings it
		// into the list.
		controller.pause().resume();
		waitFor("reward row", new Callable<Boolean>() {
			public Boolean call() {
				return shown(chat(a)).toString().contains("打赏林夕5元");
			}
		});
	}

	@Test
	public void contributionBoardOpensTheRanking() throws Exception {
		ChatStudioActivity a = enter();
		waitVisible(a.findViewById(R.id.ll_contribution_board));
		a.findViewById(R.id.ll_contribution_board).performClick();
		ListView lv = (ListView) started(ContributionListActivity.class).findViewById(R.id.lv_contribution_list);
		waitShows(lv, "测试用户");
		// The ranking lists giver and amount in order, and is requested for DJ d1, reward type 3
		// and room lr1.
		assertEquals("[测试用户, ￥5, 微信用户, ￥2]", shown(lv).toString());
		StubServer.Call c = server.lastCall("RewardDJ");
		assertEquals("d1/3/lr1", c.params.get("djd") + "/" + c.params.get("rtp") + "/" + c.params.get("rid"));
	}

	@Test
	public void titleOpensTheAlbumIntroductionAndItsAlbum() throws Exception {
		ChatStudioActivity a = enter();
		// The title opens the album introduction naming the DJ, whose album button starts a page
		// with ID 1001.
		a.findViewById(R.id.liveroom_txt_layout).performClick();
		AlbumIntroduceActivity intro = started(AlbumIntroduceActivity.class);
		assertTrue(shown(intro.getWindow().getDecorView()).contains("林夕"));
		intro.findViewById(R.id.iv_album_home).performClick();
		assertEquals("1001", shadowOf(app).getNextStartedActivity().getStringExtra("ID"));
	}

	@Test
	public void holdingTheHeartButtonSendsHearts() throws Exception {
		ChatStudioActivity a = enter();
		// Counts children added to heartLayout; idling before the press proves that none appear by
		// themselves.
		final int[] hearts = new int[1];
		((ViewGroup) a.findViewById(R.id.heartLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				hearts[0]++;
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, hearts[0]);
		// Pressing and idling must add hearts; lifting the finger ends the press.
		touch(a.findViewById(R.id.iv_fly_heart), MotionEvent.ACTION_DOWN, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hearts[0] > 0);
		touch(a.findViewById(R.id.iv_fly_heart), MotionEvent.ACTION_UP, 5);
	}

	@Test
	public void playButtonPlaysAndPausesTheRoomsRadio() throws Exception {
		signIn();
		// Fetches radio 1 and enters its room the way the player's chat button does, not through
		// startLiveRoom.
		final RadioDetailsPage page = new RadioDetailsPage(null, null, new Handler(Looper.getMainLooper()), null);
		page.setShowWaitDialogState(false);
		page.refresh("1");
		waitFor("radio", new Callable<Boolean>() {
			public Boolean call() {
				return page.mData.size() > 0;
			}
		});
		ActivityUtils.startEntryChatRoomActivity(app, page.getRadioData()); // the player's chat button
		ChatStudioActivity a = started(ChatStudioActivity.class);
		waitShows(chat(a), "测试用户进入直播间");
		// The play view starts radio 1 and a second click pauses it.
		a.findViewById(R.id.play_state_iv).performClick();
		waitPlaying();
		assertEquals("1", PlayManager.getInstance().getCurPlayData().id);
		a.findViewById(R.id.play_state_iv).performClick();
		pump("paused", new Callable<Boolean>() {
			public Boolean call() {
				return PlayManager.getInstance().isPause();
			}
		});
	}

	@Test
	public void aRoomNotBegunShowsTheCountdownAndItsAlbum() throws Exception {
		signIn();
		// Room 1002001 has not begun: the countdown panel and time show, and the album button
		// opens ID 1003.
		ChatStudioActivity a = open(room("1002001"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_notCur).getVisibility());
		assertEquals("距离直播还有", text(a, R.id.tv_notCur_tip));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_time).getVisibility());
		a.findViewById(R.id.btn_album).performClick();
		assertEquals("1003", shadowOf(app).getNextStartedActivity().getStringExtra("ID"));
	}

	@Test
	public void aBookedRoomRemindsAtItsStartAndTheReminderOpensIt() throws Exception {
		// Starting from no instance makes the booking below go through a fresh LiveRoomAlarm.
		LiveRoomAlarm.destoryInstance();
		GetChatRoomConData lr2 = room("1002001");
		LiveRoomAlarm.getInstance().setAlarm(app, lr2);
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm fires at the room's start_time as converted by CommUtils.
		assertEquals(CommUtils.dateConverToLongTime(lr2.start_time), alarm.triggerAtTime);
		LiveRoomAlarm.destoryInstance(); // the booking outlives the process
		// A new instance built after destoryInstance still reports the room as booked.
		assertTrue(LiveRoomAlarm.getInstance().isAlarm(room("1002001")));

		// Hands the alarm's saved PendingIntent intent straight to the receiver; this must post
		// the reminder and clear the booking.
		new LiveRoomAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("预约的《新闻直播间：今日热点》开始了，快点我收听吧~", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertFalse(LiveRoomAlarm.getInstance().isAlarm(lr2));

		// Builds the main screen from the notification's intent and skips the other screens it
		// starts until the room screen, whose config extra must name group 1002001.
		Robolectric.buildActivity(SolteTroMainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		Intent i = shadowOf(app).getNextStartedActivity();
		while (i != null && !ChatStudioActivity.class.getName().equals(i.getComponent().getClassName())) {
			i = shadowOf(app).getNextStartedActivity();
		}
		assertEquals("1002001", ((GetChatRoomConData) i.getSerializableExtra("config")).group_id);
		// Drops the instance, so the booking does not reach later tests through it.
		LiveRoomAlarm.destoryInstance();
	}
}
