/*
 * Builds the sleep-timer menu as a scrolling column of text rows and turns each tap into calls on
 * the shared PlayManager instance. A minute row drops any episode count and starts a countdown, an
 * episode row drops the pending countdown check and sets an episode count, and the cancel row
 * clears both. Each choice then shows a toast, passes a short label to the listener and closes the
 * dialog.
 */
package cn.soltetro.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;

/**
 * The sleep-timer dialog of the player: stop after 10/20/30/60/90 minutes, after 1/2/3 more
 * episodes (not for live radio), or cancel. Written for the player screen only, with its rows
 * built in code. The chosen timer goes to PlayManager; the label follows the service's 104/105
 * reports, and the listener is told at once ("" when cancelled).
 */
public class Dialog_ClockStop extends Dialog {
	/**
	 * Receives the label after each choice: "mm:00" for a minute timer, the episode count as text,
	 * or an empty string after cancel.
	 */
	public interface UpStopTimeInterface {
		void updataStopTimeText(String text);
	}

	private static final int[] MINUTES = { 10, 20, 30, 60, 90 };
	private static final int[] EPISODES = { 1, 2, 3 };

	private final Activity mActivity;
	private final UpStopTimeInterface mListener;

	/**
	 * With this constructor the activity becomes the listener only when it implements
	 * UpStopTimeInterface; otherwise choices still take effect but nobody gets the label.
	 */
	public Dialog_ClockStop(Activity activity) {
		this(activity, activity instanceof UpStopTimeInterface ? (UpStopTimeInterface) activity : null);
	}

	public Dialog_ClockStop(Activity activity, UpStopTimeInterface listener) {
		super(activity);
		mActivity = activity;
		mListener = listener;
		// The no-title feature has to be requested before setContentView adds content, so this
		// call must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(buildView());
	}

	private View buildView() {
		LinearLayout list = new LinearLayout(mActivity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		// The header row gets no click listener and is greyed, so it only labels the menu.
		addRow(list, "定时关闭", null).setTextColor(Color.GRAY);
		for (int i = 0; i < MINUTES.length; i++) {
			final int minutes = MINUTES[i];
			addRow(list, minutes + "分钟后", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMinutes(minutes);
				}
			});
		}
		// Episode rows are left out while the player is in PlayType_RadioListPlay.
		if (PlayManager.getInstance().getPlayType() != PlayManager.PlayType_RadioListPlay) {
			for (int i = 0; i < EPISODES.length; i++) {
				final int episodes = EPISODES[i];
				addRow(list, "播完" + episodes + "集后", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setEpisodes(episodes);
					}
				});
			}
		}
		addRow(list, "不开启", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAll();
			}
		});
		// The column is wrapped in a ScrollView so every row stays reachable when the list is
		// taller than the dialog.
		ScrollView scroll = new ScrollView(mActivity);
		scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return scroll;
	}

	private TextView addRow(LinearLayout parent, String text, View.OnClickListener l) {
		TextView tv = new TextView(mActivity);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		int pad = CommUtils.dip2px(mActivity, 12);
		tv.setPadding(pad, pad, pad, pad);
		if (l != null) {
			tv.setOnClickListener(l);
		}
		parent.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private void setMinutes(int minutes) {
		PlayManager pm = PlayManager.getInstance();
		PrefUtils.setPrefString(mActivity, "stopJis", "");
		pm.setJiStop(-1);
		// The timer is given minutes times 60, so 90 minutes become 5400; the episode stop was set
		// to -1 and the stored "stopJis" cleared just before, so only the countdown remains.
		pm.setTimerStop((long) minutes * 60);
		CommUtils.showToast(mActivity, minutes + "分钟后停止播放");
		notifyListener(minutes + ":00");
		dismiss();
	}

	private void setEpisodes(int episodes) {
		PlayManager pm = PlayManager.getInstance();
		// The pending countdown check is removed before the count is set, the mirror of setMinutes
		// clearing the episode stop.
		pm.removeCheckTimerStopMessage();
		pm.setJiStop(episodes);
		CommUtils.showToast(mActivity, "播完" + episodes + "集后停止播放");
		notifyListener(String.valueOf(episodes));
		dismiss();
	}

	private void cancelAll() {
		PlayManager pm = PlayManager.getInstance();
		pm.removeCheckTimerStopMessage();
		pm.setJiStop(-1);
		PrefUtils.setPrefString(mActivity, "stopJis", "");
		CommUtils.showToast(mActivity, "已取消定时关闭");
		notifyListener("");
		dismiss();
	}

	private void notifyListener(String text) {
		if (mListener != null) {
			mListener.updataStopTimeText(text);
		}
	}
}
