package cn.privilin.cloudfm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.FeedBackActivity;
import cn.privilin.cloudfm.MineSettingActivity;
import cn.privilin.cloudfm.R;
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
		int rowHeight = Math.round(50 * lv.getResources().getDisplayMetrics().density);
		int switches = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			View sw = lv.getChildAt(i).findViewById(R.id.imageButton);
			if (sw != null) {
				switches++;
				assertEquals(rowHeight, lv.getChildAt(i).getHeight());
				assertTrue(sw.getTop() >= 0 && sw.getBottom() <= rowHeight);
			}
		}
		assertEquals(2, switches);
	}

	@Test
	public void signOutIsOfferedOnlyWhenSignedInAndSignsOut() throws Exception {
		assertNull(findRow((ListView) openSettings().findViewById(R.id.setting_listView), "退出登录"));
		signIn();
		MineSettingActivity s = openSettings();
		settingRow(s, "退出登录").findViewById(R.id.app_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertFalse(UserManager.getInstance().isLogin());
		assertTrue(s.isFinishing());
		assertEquals(View.VISIBLE, mineTab().findViewById(R.id.mine_logout).getVisibility());
	}

	@Test
	public void feedbackNeedsATextAndReachesTheServerWithItsCategories() throws Exception {
		MineSettingActivity s = openSettings();
		settingRow(s, "意见反馈").findViewById(R.id.seleck_item).performClick();
		final FeedBackActivity f = started(FeedBackActivity.class);
		f.findViewById(R.id.send).performClick();
		assertEquals(f.getString(R.string.feedback_tel_empty), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCall("feedbackQuestion"));

		((EditText) f.findViewById(R.id.userAsk)).setText("下载后找不到文件");
		((EditText) f.findViewById(R.id.userTel)).setText("13800000000");
		f.findViewById(R.id.ll_program_bug).performClick();
		f.findViewById(R.id.ll_ui_no_good).performClick();
		f.findViewById(R.id.send).performClick();
		waitFor("the reply", new Callable<Boolean>() {
			public Boolean call() {
				return f.isFinishing();
			}
		});
		assertTrue(server.getFeedbackTexts().contains("下载后找不到文件"));
		assertEquals("2,5,", server.lastCall("feedbackQuestion").params.get("cnq"));
		assertEquals("13800000000", server.lastCall("feedbackQuestion").params.get("cta"));
	}
}
