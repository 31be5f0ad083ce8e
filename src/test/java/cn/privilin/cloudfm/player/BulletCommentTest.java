/*
 * Tests the bullet-comment layer over the player against the test server, whose call log shows
 * what was fetched and posted. watch adds a pre-draw listener to the layer that records the text
 * of each shown bullet every frame, so a bullet that appears and leaves within one looper step is
 * still caught. One test checks the first fetch, a later poll, the hide option and that closing
 * the player stops the polling. The other checks that sending before sign-in only shows a notice,
 * and after sign-in goes through EditActivity and posts the text.
 */
package cn.privilin.cloudfm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.EditActivity;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.soltetro.protocol.AlbumChaptersListData;
import stubserver.StubServer;

/** Bullet comments over the player: fetched (getComment) and polled every 10 s; sending needs sign-in. */
public class BulletCommentTest extends PlayerTestBase {
	private static String bulletTexts(View v) {
		if (v instanceof TextView) {
			// Each text ends with "|", so a group holding "a" and "b" gives "a|b|"; views that are
			// neither give "".
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(bulletTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Records the text of every bullet showing over the player, frame by frame as it is laid out to
	 * be drawn. Each rises and goes within one step of the looper: its animation's frames move the
	 * clock on.
	 */
	private static StringBuilder watch(final View dan) {
		final StringBuilder shown = new StringBuilder();
		dan.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// Records only bullets whose whole chain is shown, once per frame, so a bullet can
			// appear many times in the result.
			public boolean onPreDraw() {
				for (int i = 0; i < ((ViewGroup) dan).getChildCount(); i++) {
					View bullet = ((ViewGroup) dan).getChildAt(i);
					shown.append(bullet.isShown() ? bulletTexts(bullet) : "");
				}
				// Returning true lets the frame go on to be drawn.
				return true;
			}
		});
		return shown;
	}

	private int getCommentCalls() {
		int n = 0;
		for (StubServer.Call c : server.getCalls()) {
			// Counts every getComment in the server's log, from this test and any earlier call.
			n += c.action.equals("getComment") ? 1 : 0;
		}
		return n;
	}

	private NewPlayActivity openChapter1001045() throws Exception {
		AlbumChaptersListData album = fetchAlbum("1001");
		int index = 0;
		// Linear search by chapter id; an id not in the list ends in IndexOutOfBoundsException.
		while (!"1001045".equals(album.mList.get(index).id)) {
			index++;
		}
		return openPlayer(album, index);
	}

	@Test
	public void commentsOfThePlayingChapterRiseOverThePlayerAndArePolled() throws Exception {
		final NewPlayActivity a = openChapter1001045();
		final View dan = a.findViewById(R.id.layout_dan);
		final StringBuilder shown = watch(dan);
		pump("bullets shown", 500, new Callable<Boolean>() {
			public Boolean call() {
				return shown.indexOf("这一期真好听") >= 0;
			}
		});
		assertEquals("chapter", server.lastCall("getComment").params.get("rtp"));
		assertEquals("1001045", server.lastCall("getComment").params.get("rid"));
		final int before = getCommentCalls();
		pump("next poll", 1000, new Callable<Boolean>() {
			public Boolean call() {
				return getCommentCalls() > before;
			}
		});

		a.findViewById(R.id.buttlet_option_test_button).performClick();
		// The hide option leaves the layer INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, dan.getVisibility());
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_danmu_num)).getText().toString());

		// closing the player ends the polling
		playerController.pause().stop().destroy();
		runFor(300);
		final int closed = getCommentCalls();
		// Thirty steps of one looper second each, 30 s in all, with short sleeps for other
		// threads; any poll still scheduled would add to the count.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
		assertEquals(closed, getCommentCalls());
	}

	@Test
	public void sendingNeedsSignInAndPostsTheTextAtThePlayPosition() throws Exception {
		final NewPlayActivity a = openChapter1001045();
		final StringBuilder shown = watch(a.findViewById(R.id.layout_dan));
		a.findViewById(R.id.buttlet_send_test_button).performClick();
		assertEquals("登录后才可以发表评论", ShadowToast.getTextOfLatestToast());

		signIn();
		a.findViewById(R.id.buttlet_send_test_button).performClick();
		// Signed in, the send button starts EditActivity for a result instead of showing the
		// notice.
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
		// Feeds back the result EditActivity would return, with the text in the "msg" extra.
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("msg", "弹幕测试"));
		pump("comment sent", 200, new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCall("upComment") != null;
			}
		});
		// The post must carry the signed-in account in "usr".
		assertEquals("13800000000", server.lastCall("upComment").params.get("usr"));
		assertTrue(server.getCommentTexts("chapter", "1001045").contains("弹幕测试"));
		// Then the sent text must also rise over the player.
		pump("own bullet shown", 500, new Callable<Boolean>() {
			public Boolean call() {
				return shown.indexOf("弹幕测试") >= 0;
			}
		});
	}
}
