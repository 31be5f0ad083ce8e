/*
 * Robolectric tests of screens opened from the Mine tab's settings and more rows. They check that
 * a push switch keeps its state after reopening, the settings rows' heights, that sign-out is
 * shown only when signed in, the feedback form's empty check and its request, the interest-choice
 * flow, and the more list's saved order. openSettings and settingRow wrap the Mine tab row and the
 * label lookup the tests share.
 */
package cn.privilin.cloudfm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.FeedBackActivity;
import cn.privilin.cloudfm.GuideTest2Activity;
import cn.privilin.cloudfm.MineDownLoadActivity;
import cn.privilin.cloudfm.MineMoreActivity;
import cn.privilin.cloudfm.MineSettingActivity;
import cn.privilin.cloudfm.PreferenceActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.soltetro.utils.PreferenceKeeper;
import cn.soltetro.utils.PreferenceKeeper.PreferenceData;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;

/** Settings from the Mine tab: a switch kept, sign-out, and the feedback form. */
public class MineSettingTest extends MineTestBase {

	private MineSettingActivity openSettings() {
		return openFromMine(R.id.mine_setting, MineSettingActivity.class);
	}

	private static View settingRow(MineSettingActivity s, String label) {
		return row((ListView) s.findViewById(R.id.setting_listView), label);
	}

	@Test
	public void aSwitchTurnedOffIsStillOffWhenSettingsOpenAgain() throws Exception {
		MineSettingActivity s = openSettings();
		// The tap turns push off in SettingManager at once. The screen is then finished and
		// reopened, and the new switch's content description must offer to turn push on again.
		settingRow(s, "消息推送").findViewById(R.id.imageButton).performClick();
		assertFalse(SettingManager.getInstance().isEnablePush());
		s.finish();
		assertEquals("打开消息推送", settingRow(openSettings(), "消息推送").findViewById(R.id.imageButton)
				.getContentDescription().toString());
	}

	@Test
	public void theRowsKeepTheirHeightSoTheSwitchesDoNotOverlap() throws Exception {
		ListView lv = (ListView) openSettings().findViewById(R.id.setting_listView);
		show(lv);
		// 50 dp converted to pixels at the display's density: 50 px at density 1, and 100 px at
		// density 2.
		int rowHeight = Math.round(50 * lv.getResources().getDisplayMetrics().density);
		int switches = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			View sw = lv.getChildAt(i).findViewById(R.id.imageButton);
			if (sw != null) {
				switches++;
				assertEquals(rowHeight, lv.getChildAt(i).getHeight());
				// Each switch must fit inside its row's height, so it cannot spill into the next
				// row.
				assertTrue(sw.getTop() >= 0 && sw.getBottom() <= rowHeight);
			}
		}
		// Exactly two of the laid-out rows carry a switch.
		assertEquals(2, switches);
	}

	@Test
	public void signOutIsOfferedOnlyWhenSignedInAndSignsOut() throws Exception {
		// While signed out there is no 退出登录 row; findRow returns null here instead of failing.
		assertNull(findRow((ListView) openSettings().findViewById(R.id.setting_listView), "退出登录"));
		signIn();
		MineSettingActivity s = openSettings();
		settingRow(s, "退出登录").findViewById(R.id.app_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertFalse(UserManager.getInstance().isLogin());
		// The confirm signs out and closes settings, and the Mine tab then shows its signed-out
		// view.
		assertTrue(s.isFinishing());
		assertEquals(View.VISIBLE, mineTab().findViewById(R.id.mine_logout).getVisibility());
	}

	@Test
	public void feedbackNeedsATextAndReachesTheServerWithItsCategories() throws Exception {
		MineSettingActivity s = openSettings();
		settingRow(s, "意见反馈").findViewById(R.id.seleck_item).performClick();
		final FeedBackActivity f = started(FeedBackActivity.class);
		// Sending with an empty text shows the empty-text toast and makes no feedbackQuestion
		// request.
		f.findViewById(R.id.send).performClick();
		assertEquals(f.getString(R.string.feedback_tel_empty), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCall("feedbackQuestion"));

		((EditText) f.findViewById(R.id.userAsk)).setText("下载后找不到文件");
		((EditText) f.findViewById(R.id.userTel)).setText("13800000000");
		// Two categories are ticked; the request sends their codes in cnq, each followed by a
		// comma, and the contact number in cta.
		f.findViewById(R.id.ll_program_bug).performClick();
		f.findViewById(R.id.ll_ui_no_good).performClick();
		f.findViewById(R.id.send).performClick();
		// The form finishes only after the server's reply, so its finishing means the request went
		// through.
		waitFor("the reply", new Callable<Boolean>() {
			public Boolean call() {
				return f.isFinishing();
			}
		});
		assertTrue(server.getFeedbackTexts().contains("下载后找不到文件"));
		assertEquals("2,5,", server.lastCall("feedbackQuestion").params.get("cnq"));
		assertEquals("13800000000", server.lastCall("feedbackQuestion").params.get("cta"));
	}

	@Test
	public void theInterestChoiceCanBeChangedFromSettings() throws Exception {
		settingRow(openSettings(), "兴趣偏好").findViewById(R.id.seleck_item).performClick();
		PreferenceActivity choice = started(PreferenceActivity.class);
		choice.findViewById(R.id.work2).performClick();
		choice.findViewById(R.id.layout_male).performClick();
		choice.findViewById(R.id.start_test).performClick();
		GuideTest2Activity kinds = started(GuideTest2Activity.class);
		GridView grid = (GridView) kinds.findViewById(R.id.test2_grid);
		// Item 9 is clicked with its child view, position 9 and id 9, choosing that kind.
		grid.performItemClick(grid.getChildAt(9), 9, 9);
		kinds.findViewById(R.id.test2_start).performClick();
		// The main screen must be restarted with the preference-changed flag set.
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(SolteTroMainActivity.EXTRA_PREFERENCE_CHANGED, false));
		PreferenceData first = PreferenceKeeper.getInstance().getData().get(0);
		// The first kept preference's name and type are joined into one string for the check.
		assertEquals("财经1", first.name + first.type);
	}

	@Test
	public void theMoreListKeepsTheDraggedOrderAndOpensItsEntries() throws Exception {
		MineMoreActivity more = openFromMine(R.id.mine_more, MineMoreActivity.class);
		// The first sort tap enters sorting, drop moves row 0 to row 2, and the second tap ends
		// sorting. A freshly opened screen must then show the new order.
		more.findViewById(R.id.sort).performClick();
		more.drop(0, 2); // what the list reports after a drag
		more.findViewById(R.id.sort).performClick();
		ListView list = (ListView) openFromMine(R.id.mine_more, MineMoreActivity.class).findViewById(R.id.listView);
		assertEquals("我的订阅", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_text)).getText().toString());
		// After the reorder, the entries must still open their own screens.
		clickRow(list, "我的下载");
		started(MineDownLoadActivity.class);
	}
}
