/*
 * Exercises several smaller screens: a radio station built from a RadioData of getAlbumList's
 * radio reply, the full bullet-comment list for a chapter and for a programme with an empty id,
 * the comment input EditActivity, the chat user screen and the avatar check ShowHeadImageActivity.
 * Screens the app starts are built with next() from the recorded start request. EditActivity and
 * ShowHeadImageActivity are built directly from an intent so their result code and result intent
 * can be read through their shadows after a button finishes them.
 */
package cn.privilin.cloudfm.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.privilin.cloudfm.AllDanmuActivity;
import cn.privilin.cloudfm.ChatUserDetailActivity;
import cn.privilin.cloudfm.EditActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.RadioDetailActivity;
import cn.privilin.cloudfm.lib.PullDownListView;
import cn.privilin.cloudfm.ShowHeadImageActivity;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.ChatUserData;
import cn.soltetro.utils.SmileUtils;

/** The radio station page, all bullet comments, the comment input, a chat user, the avatar check. */
public class OtherDetailTest extends DetailTestBase {

	private RadioDetailActivity openRadio() throws Exception {
		RadioData radio = new RadioData();
		radio.parse(fromServer("getAlbumList", "rtp=radio"));
		// Started the way the app does, so next() checks the recorded request really targets the
		// station screen.
		ActivityUtils.startRadioDetailActivity(app, radio);
		return next(RadioDetailActivity.class);
	}

	@Test
	public void radioStationListsItsAlbums() throws Exception {
		RadioDetailActivity a = openRadio();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor("albums", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertTrue(texts(a).contains("城市之声"));
		assertTrue(rows(list).contains("夜读时光"));
		// With albums loaded, the empty-state view must stay hidden.
		assertTrue(!a.findViewById(R.id.nothing).isShown());
	}

	@Test
	public void radioStationFailureShowsNothingView() throws Exception {
		// The station request fails on the dead port, and the empty-state view is shown instead of
		// a list.
		serverDown();
		RadioDetailActivity a = openRadio();
		waitShown("nothing view", a.findViewById(R.id.nothing), true);
	}

	@Test
	public void allBulletCommentsOfAChapter() throws Exception {
		ActivityUtils.startAllDanmuActivity(app, "1001045", "chapter");
		AllDanmuActivity a = next(AllDanmuActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor("comments", new Callable<Boolean>() {
			public Boolean call() {
				// getCount includes header and footer rows, so comments have arrived only once it
				// exceeds both.
				return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		List<String> rows = rows(list);
		// indexOf gives -1 for a missing text, so requiring the first index to be non-negative and
		// each index to exceed the previous one proves all four are present and in this order.
		assertTrue(rows.toString(), rows.indexOf("林夕") < rows.indexOf("谢谢大家")
				&& rows.indexOf("谢谢大家") < rows.indexOf("测试用户") && rows.indexOf("测试用户") < rows.indexOf("这一期真好听")
				&& rows.indexOf("林夕") >= 0);
		assertTrue(!a.findViewById(R.id.iv_nothing).isShown());
	}

	@Test
	public void pullingDownTheBulletCommentsOfAProgrammeWithoutAnIdEndsTheRefresh() throws Exception {
		// a radio whose current programme is unknown opens the screen with an empty rid
		ActivityUtils.startAllDanmuActivity(app, "", "program");
		AllDanmuActivity a = next(AllDanmuActivity.class);
		PullDownListView pull = (PullDownListView) a.findViewById(R.id.pullDownList);
		// A drag at x 50 from y 10 through 200 to 600, then release at 600, so the list is pulled
		// 590 pixels down and let go.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 10, 200, 600, 600 }; // pulled down and let go
		for (int i = 0; i < actions.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, ys[i], 0));
		}
		// A header height of 0 after release means the refresh ended and collapsed even though
		// there was no id to load.
		assertEquals(0, pull.view.getLayoutParams().height);
	}

	@Test
	public void commentInputReturnsTextWithEmoji() throws Exception {
		EditActivity a = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)).setup().get();
		TextView edit = (TextView) a.findViewById(R.id.bullet_send_edit);
		// append keeps any text already in the field and adds to its end.
		edit.append("好听");
		a.findViewById(R.id.btn_emoji).performClick();
		View emoji = a.findViewById(R.id.layout_emoji);
		assertTrue(emoji.isShown());
		GridView grid = (GridView) emoji.findViewById(R.id.expression_gridview);
		// Clicks the first emoji cell through the grid's item click with the cell's own view.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		a.findViewById(R.id.bullet_send_button).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The returned message is the typed text followed by the first emoji code.
		assertEquals("好听" + SmileUtils.EMOJI_CODES[0], shadowOf(a).getResultIntent().getStringExtra("msg"));
	}

	@Test
	public void chatUserShowsNameAndSex() throws Exception {
		JSONObject u = fromServer("getChatUserInfo", "uid=13800000000");
		// Built from the server's chat user record, so the screen shows exactly those values.
		ChatUserData user = new ChatUserData(u.getString("photo"), u.getString("nickname"), u.getString("sex"));
		ActivityUtils.startChatUserDetailActivity(app, user);
		ChatUserDetailActivity a = next(ChatUserDetailActivity.class);
		assertTrue(texts(a).contains("测试用户"));
		assertTrue(a.findViewById(R.id.userSex).isShown());
	}

	@Test
	public void avatarCheckShowsPickedImageAndConfirms() throws Exception {
		File f = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(f);
		// An 800 by 600 PNG written to the cache stands as the picked image.
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Uri uri = Uri.fromFile(f);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityUtils.startShowHeadImageActivityForResult(caller, uri, 5);
		// The start request is recorded on the caller, so its shadow supplies the intent to build
		// the check screen.
		Intent started = shadowOf(caller).getNextStartedActivity();
		ShowHeadImageActivity a = Robolectric.buildActivity(ShowHeadImageActivity.class, started).setup().get();
		ImageView iv = (ImageView) a.findViewById(R.id.imageView);
		// 800 px wide: decoded at half size
		assertEquals(400, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		a.findViewById(R.id.yesBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Confirming returns the same image address the caller passed in.
		assertEquals(uri, shadowOf(a).getResultIntent().getData());
	}
}
