/*
 * Opens the help, traffic and tool screens reached from the Mine tab and settings, and checks them
 * through Robolectric shadows. Dialogs are answered through the latest alert dialog, and buttons
 * are found by their label with a recursive view search. Web views, seek bars and started intents
 * are read from their shadows. Each test starts from a fresh config singleton, so a test that
 * waits on a config field sees values fetched for this test and not for an earlier one.
 */
package cn.privilin.cloudfm.web;

import static cn.privilin.cloudfm.StartTestBase.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.privilin.cloudfm.DebugTestActivity;
import cn.privilin.cloudfm.DownLoadPositionSetActivity;
import cn.privilin.cloudfm.FileManagerActivity;
import cn.privilin.cloudfm.FlowWarnning;
import cn.privilin.cloudfm.HelpInfo;
import cn.privilin.cloudfm.MineSettingActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SDTipActivity;
import cn.privilin.cloudfm.TestProtocolActivity;
import cn.privilin.cloudfm.mine.MineTestBase;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.SettingManager;

/**
 * Help, traffic and tool screens: the FAQ page, the traffic quota settings, the SD-card
 * tip, the file browser, the debug panel and its protocol test against the stand-in server.
 */
public class ToolScreensTest extends MineTestBase {

	@Before
	public void freshConfig() {
		// Drops the shared config instance, so the next getInstance builds a new one for this
		// test.
		GetConf.destoryInstance();
	}

	private static Button button(Activity a, String text) {
		// Starts the search at the content frame, so only the activity's own layout is searched.
		return findButton(a.findViewById(android.R.id.content), text);
	}

	/**
	 * Depth-first in child order: the first Button whose text equals the label wins, and null
	 * comes back when none does, so clicking a missing label fails with a NullPointerException.
	 * contentEquals compares the CharSequence text directly.
	 */
	private static Button findButton(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Works only on the most recently shown alert dialog. When text is given, the first EditText
	 * in that dialog's window is filled before the button is pressed. The looper is then idled so
	 * that the click's posted work, such as the next dialog, runs before the caller goes on.
	 */
	private static void answerDialog(int button, String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			find(d.getWindow().getDecorView(), EditText.class).setText(text);
		}
		d.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void helpShowsTheServersFaqAndTheBundledPageWhenItFails() throws Exception {
		// The help screen is opened only once the config holds FAQ pages, so the page it loads can
		// be compared with the server's address.
		waitFor("config", new Callable<Boolean>() {
			public Boolean call() {
				return GetConf.getInstance().getFaq_pages().length() > 0;
			}
		});
		MineSettingActivity s = openFromMine(R.id.mine_setting, MineSettingActivity.class);
		row((ListView) s.findViewById(R.id.setting_listView), "常见问题").findViewById(R.id.seleck_item).performClick();
		HelpInfo h = started(HelpInfo.class);
		assertEquals("常见问题", h.mTitleView.getText().toString());
		WebView w = find(h.findViewById(R.id.RelativeLayoutAdView), WebView.class);
		assertEquals(server.getBaseUrl() + "/web/faq.html", shadowOf(w).getLastLoadedUrl());
		// Reports a host lookup failure (-2) for the page just loaded; the web view client must
		// then load the bundled help asset instead.
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", shadowOf(w).getLastLoadedUrl());
		assertEquals("file:///android_asset/help.html", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void trafficSettingsFromTheQuotaWarningAreKept() throws Exception {
		mineTab().FlowWarningDialog();
		// The positive answer on the quota warning opens the traffic settings screen.
		answerDialog(DialogInterface.BUTTON_POSITIVE, null);
		FlowWarnning f = started(FlowWarnning.class);
		EditText quota = (EditText) f.findViewById(R.id.traffic_key_id);
		SeekBar percent = (SeekBar) f.findViewById(R.id.traffic_seekbar);
		// 30 and 40 are the values shown before anything in this test changes them.
		assertEquals("30", quota.getText().toString());
		assertEquals(40, percent.getProgress());
		quota.setText("50");
		SeekBar.OnSeekBarChangeListener l = shadowOf(percent).getOnSeekBarChangeListener();
		// The progress change is framed by start and stop tracking calls, the way a user's drag
		// reaches the listener.
		l.onStartTrackingTouch(percent);
		percent.setProgress(20);
		l.onStopTrackingTouch(percent);
		f.findViewById(R.id.Button_OK).performClick();
		assertTrue(f.isFinishing());
		assertEquals(50, SettingManager.getInstance().getAvailable_TRAFFIC_MAX_NUMBER());
		// The test pins both sides: a slider at 20 is stored as 70, and the reopened screen must
		// show 20 again.
		assertEquals(70, SettingManager.getInstance().getPercentage());
		// A new instance is opened through the app's own starter, so the values it shows come from
		// saved settings and not from the finished screen.
		ActivityUtils.startActivity(app, FlowWarnning.class);
		f = started(FlowWarnning.class);
		assertEquals("50", ((EditText) f.findViewById(R.id.traffic_key_id)).getText().toString());
		assertEquals(20, ((SeekBar) f.findViewById(R.id.traffic_seekbar)).getProgress());
	}

	@Test
	public void sdCardTipOpensTheStorageDocumentation() throws Exception {
		MineSettingActivity s = openFromMine(R.id.mine_setting, MineSettingActivity.class);
		row((ListView) s.findViewById(R.id.setting_listView), "下载位置").findViewById(R.id.seleck_item).performClick();
		DownLoadPositionSetActivity p = started(DownLoadPositionSetActivity.class);
		// the tip under the card (shown when the card cannot be written)
		p.findViewById(R.id.dp_fool).performClick();
		SDTipActivity tip = started(SDTipActivity.class);
		tip.findViewById(R.id.web).performClick();
		// The link is opened with a VIEW intent, read as the next activity started from the
		// application.
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://source.android.com/devices/tech/storage/index.html", browser.getDataString());
	}

	@Test
	public void fileBrowserOpensFoldersAndFilesAndCopiesAFileToTheCard() throws Exception {
		File root = new File(app.getFilesDir(), "fm");
		// A folder and a 2500-byte file make up the tree; that size is what later marks the copy
		// as complete.
		new File(root, "sub").mkdirs();
		File file = new File(root, "notes.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[2500]);
		out.close();
		FileManagerActivity fm = amStart(FileManagerActivity.class, new Intent().putExtra("rootpath", root.getPath()));
		ListView ls = find(fm.findViewById(android.R.id.content), ListView.class);
		// Rows are found by their name, because the test assumes no order; an index stays -1 when
		// its name is absent.
		int sub = -1, notes = -1;
		for (int i = 0; i < ls.getAdapter().getCount(); i++) {
			String name = ((Map<?, ?>) ls.getAdapter().getItem(i)).get("name").toString();
			sub = name.equals("sub") ? i : sub;
			notes = name.equals("notes.txt") ? i : notes;
		}
		ls.performItemClick(null, sub, sub);
		// A folder click starts another browser whose rootpath extra is that folder.
		assertEquals(new File(root, "sub").getPath(), started(FileManagerActivity.class).getIntent().getStringExtra("rootpath"));
		ls.performItemClick(null, notes, notes);
		Intent view = shadowOf(app).getNextStartedActivity();
		// A file click starts a viewer whose intent must carry the text/plain type and the file's
		// path.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(file.getPath(), view.getData().getPath());

		// the long press is taken, so the list opens no viewer for it as well
		assertTrue(ls.getOnItemLongClickListener().onItemLongClick(ls, null, notes, notes));
		// Confirming the long-press dialog copies the file to yt/ on external storage. The wait
		// ends once the copy has all 2500 bytes and the latest dialog is no longer showing.
		answerDialog(DialogInterface.BUTTON_POSITIVE, null);
		final File copy = new File(Environment.getExternalStorageDirectory(), "yt/notes.txt");
		waitFor("copied", new Callable<Boolean>() {
			public Boolean call() {
				return copy.length() == 2500 && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void debugPanelSetsTheServerTheProtocolTestThenReaches() throws Exception {
		// a build whose own server address is not where the stand-in runs
		AppServerUtils.DebugServicesIP = "";
		DebugTestActivity d = amStart(DebugTestActivity.class, new Intent());
		button(d, "设渠道号服务器IP").performClick();
		// The button brings up two dialogs in turn: the first is dismissed with its negative
		// button, and the second gets the server's host:port and is accepted.
		answerDialog(DialogInterface.BUTTON_NEGATIVE, null);
		answerDialog(DialogInterface.BUTTON_POSITIVE, server.getHostPort());
		assertEquals(server.getHostPort(), AppServerUtils.DebugServicesIP);
		// Both the static address and the panel's text must show the new address.
		assertTrue(find(d.findViewById(android.R.id.content), EditText.class).getText().toString()
				.contains("测试服务器IP: " + server.getHostPort()));

		button(d, "协议测试").performClick();
		final TestProtocolActivity t = started(TestProtocolActivity.class);
		EditText action = find(t.findViewById(android.R.id.content), EditText.class);
		// The form is reached through the action field's parent: child 1 holds the parameter text,
		// and child 3 wraps the reply view, so changing the layout order breaks these indexes.
		ViewGroup form = (ViewGroup) action.getParent();
		action.setText("getRadioDetails");
		((EditText) form.getChildAt(1)).setText("chi=1");
		button(t, "发送").performClick();
		final TextView reply = (TextView) ((ViewGroup) form.getChildAt(3)).getChildAt(0);
		// The reply arrives after the server answers, so the test polls the reply text instead of
		// reading it once.
		waitFor("reply", new Callable<Boolean>() {
			public Boolean call() {
				return reply.getText().toString().contains("城市之声");
			}
		});
		// The server must have received chi as "1", parsed from the "chi=1" typed in the form.
		assertEquals("1", server.lastCall("getRadioDetails").params.get("chi"));
	}
}
