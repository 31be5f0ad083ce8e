/*
 * Robolectric tests that drive the Mine tab for a signed-in user, against the base class's stub
 * server. One test taps the sign-in button and follows the coin total from the tab, through the
 * coins screen, to the history list. The other makes a follow directly on the server and reads it
 * back on the follows screen. Both sign in first, then use waitFor on asynchronously loaded state
 * before acting on it.
 */
package cn.privilin.cloudfm.mine;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

import cn.privilin.cloudfm.MineAttentionActivity;
import cn.privilin.cloudfm.MineTaskActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.TaskHistoryActivity;
import cn.soltetro.task.TaskManager;

/** The signed-in rows of the Mine tab: signing in for coins, the coins screen and history, follows. */
public class MineAccountTest extends MineTestBase {

	@Test
	public void signingInOnTheMineTabEarnsCoinsShownOnTheCoinsScreenAndInTheHistory() throws Exception {
		signIn();
		SolteTroMainActivity main = mineTab();
		// The sign button is clicked only once TaskManager has a task list page with at least one
		// entry; the null check comes first because mData is read from that page.
		waitFor("the task list", new Callable<Boolean>() {
			public Boolean call() {
				return TaskManager.getInstance().getTaskListPage() != null
						&& TaskManager.getInstance().getTaskListPage().mData.size() > 0;
			}
		});
		main.findViewById(R.id.btn_sign).performClick();
		final TextView balance = (TextView) main.findViewById(R.id.tv_intergral);
		waitFor("the coins on the Mine tab", new Callable<Boolean>() {
			public Boolean call() {
				// The tab's text must read 105, and the server's stored points for the account
				// must agree. So both the screen and the saved total are checked.
				return "105".equals(balance.getText().toString());
			}
		});
		assertEquals(105, server.getUserPoints("13800000000"));

		main.findViewById(R.id.mine_intergral).performClick();
		final MineTaskActivity coins = started(MineTaskActivity.class);
		waitFor("the balance", new Callable<Boolean>() {
			public Boolean call() {
				return "105".equals(((TextView) coins.findViewById(R.id.tv_yangbi)).getText().toString());
			}
		});
		waitFor("the tasks", new Callable<Boolean>() {
			public Boolean call() {
				return findRow((ListView) coins.findViewById(R.id.listView), "每日任务") != null;
			}
		});

		coins.findViewById(R.id.layout_click_his).performClick();
		TaskHistoryActivity history = started(TaskHistoryActivity.class);
		final ListView entries = (ListView) history.findViewById(R.id.listView);
		waitFor("the history", new Callable<Boolean>() {
			public Boolean call() {
				// ListView.getCount includes header and footer views, so history entries exist
				// only once the count is larger than those two together.
				return entries.getCount() > entries.getHeaderViewsCount() + entries.getFooterViewsCount();
			}
		});
		assertEquals("+5", ((TextView) row(entries, "每日签到").findViewById(R.id.tv_his_integral)).getText().toString());
	}

	@Test
	public void theDjsTheUserFollowsAreListedUnderFollows() throws Exception {
		signIn();
		// The follow is made through the server's friending call before the screen opens, so the
		// list must be filled from the server, not from a tap in the app.
		server.call("friending", "rid=d1&opt=add&usr=13800000000&usp=123456");
		MineAttentionActivity follows = openFromMine(R.id.mine_focus, MineAttentionActivity.class);
		final ListView list = (ListView) follows.findViewById(R.id.cList);
		waitFor("the follows", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one followed DJ must be listed.
				return list.getAdapter().getCount() == 1;
			}
		});
		// The result is unused: the lookup itself is the check that the followed DJ's row is
		// present.
		row(list, "林夕");
	}
}
