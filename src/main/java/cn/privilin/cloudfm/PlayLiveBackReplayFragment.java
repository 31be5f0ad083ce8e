package cn.privilin.cloudfm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.UpRadioProgramSchedulePageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The player's schedule panel for a live radio or a replay (tag "live"), shown over the player
 * (play_main_frame hidden) and hidden again by NewPlayActivity.closeFragment or the back key.
 * Three days of the radio's schedule (getRadioProgramSchedule with date -1, 0, 1): yesterday's
 * and today's programmes play as replays (PlayLiveProgramListAdapter1 day -1), tomorrow's can be
 * booked (day 1). Row panels also offer the error report, today's list (Historylast) and the
 * replay download.
 */
public class PlayLiveBackReplayFragment extends BaseFragment {
	public static final String TAG = "live";

	/** Day offsets of the tabs, and the adapter mode of each (-1 replays, 1 bookings). */
	private static final int[] DAY_OFFSETS = { -1, 0, 1 };
	private static final int[] ADAPTER_DAYS = { -1, -1, 1 };
	private static final int TAB_TODAY = 1;

	private TextView mTitle;
	private TextView[] mTabs = new TextView[3];
	private ListView mListView;
	private TextView mEmpty;

	private String mRadioId = "";
	private String mRadioName = "";
	private int mTab = TAB_TODAY;
	private final RadioProgramSchedulePage[] mPages = new RadioProgramSchedulePage[3];
	private final boolean[] mLoading = new boolean[3];
	private final boolean[] mFailed = new boolean[3];
	private final PlayLiveProgramListAdapter1[] mAdapters = new PlayLiveProgramListAdapter1[3];

	/** Shows the panel over the player, adding it the first time. */
	public static void show(FragmentActivity activity) {
		PlayListFragment.showOverPlayer(activity, TAG, new PlayLiveBackReplayFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.play_live_back_replay, container, false);
		mTitle = (TextView) v.findViewById(R.id.replay_title);
		mListView = (ListView) v.findViewById(R.id.replay_list);
		mEmpty = (TextView) v.findViewById(R.id.replay_empty);
		mTabs[0] = (TextView) v.findViewById(R.id.replay_tab_yesterday);
		mTabs[1] = (TextView) v.findViewById(R.id.replay_tab_today);
		mTabs[2] = (TextView) v.findViewById(R.id.replay_tab_tomorrow);
		for (int i = 0; i < mTabs.length; i++) {
			final int tab = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectTab(tab);
				}
			});
		}
		v.findViewById(R.id.replay_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		mEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFailed[mTab]) {
					load(mTab);
				}
			}
		});
		// the panel takes the touches the hidden player would get
		v.setClickable(true);
		update();
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			update();
		}
	}

	/** Follows the playing radio: a new radio reloads the schedules, the same one redraws its rows. */
	private void update() {
		String[] radio = currentRadio();
		if (!TextUtils.equals(radio[0], mRadioId)) {
			mRadioId = radio[0];
			for (int i = 0; i < mPages.length; i++) {
				mPages[i] = null;
				mLoading[i] = false;
				mFailed[i] = false;
				mAdapters[i] = null;
			}
			mTab = TAB_TODAY;
		}
		mRadioName = radio[1];
		if (mTitle != null) {
			mTitle.setText(TextUtils.isEmpty(mRadioName) ? getString(R.string.player_schedule_title) : mRadioName);
		}
		selectTab(mTab);
	}

	/** The playing radio's id and name ("" when a radio is not playing). */
	private static String[] currentRadio() {
		PlayManager pm = PlayManager.getInstance();
		RadioData radio = null;
		if (pm.getPlayType() == PlayManager.PlayType_RadioListPlay) {
			GeneralBaseData d = pm.getCurPlayData();
			if (d instanceof RadioData) {
				radio = (RadioData) d;
			}
		} else if (pm.getPlayType() == PlayManager.PlayType_ProgramListPlay) {
			BaseListData list = pm.getPlayListData();
			if (list instanceof RadioDetailsPageData) {
				radio = ((RadioDetailsPageData) list).radio;
			}
		}
		if (radio == null) {
			return new String[] { "", "" };
		}
		return new String[] { radio.id == null ? "" : radio.id, radio.name == null ? "" : radio.name };
	}

	private void selectTab(int tab) {
		mTab = tab;
		if (mListView == null) {
			return;
		}
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == tab);
		}
		RadioProgramSchedulePage page = mPages[tab];
		if (TextUtils.isEmpty(mRadioId)) {
			showEmpty(getString(R.string.player_schedule_empty));
			return;
		}
		if (page == null) {
			load(tab);
			showEmpty(getString(R.string.player_schedule_loading));
			return;
		}
		if (mLoading[tab] || mFailed[tab]) {
			showEmpty(getString(mFailed[tab] ? R.string.player_schedule_fail : R.string.player_schedule_loading));
			return;
		}
		ArrayList<ProgramData> programs = page.mData == null ? new ArrayList<ProgramData>() : page.getProgramList();
		if (programs.size() == 0) {
			showEmpty(getString(R.string.player_schedule_empty));
			return;
		}
		PlayLiveProgramListAdapter1 adapter = mAdapters[tab];
		if (adapter == null) {
			adapter = new PlayLiveProgramListAdapter1(getActivity(), programs, this);
			mAdapters[tab] = adapter;
		}
		adapter.setData(programs, ADAPTER_DAYS[tab]);
		adapter.setPlayListData(page.mData.get(0));
		// a new adapter each switch: the two row layouts must not be recycled into each other
		mListView.setAdapter(adapter);
		mListView.setVisibility(View.VISIBLE);
		mEmpty.setVisibility(View.GONE);
		if (DAY_OFFSETS[tab] == 0) {
			mListView.setSelection(CommUtils.getCurrentProgramIndex(programs));
		}
	}

	private void showEmpty(String text) {
		mListView.setVisibility(View.GONE);
		mEmpty.setVisibility(View.VISIBLE);
		mEmpty.setText(text);
	}

	/** Asks for the schedule of the tab's day. */
	private void load(int tab) {
		if (TextUtils.isEmpty(mRadioId)) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, DAY_OFFSETS[tab]);
		UpRadioProgramSchedulePageData up = new UpRadioProgramSchedulePageData();
		up.chi = mRadioId;
		up.dte = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		up.date = String.valueOf(DAY_OFFSETS[tab]);
		BaseFragmentActivity act = getActivity() instanceof BaseFragmentActivity ? (BaseFragmentActivity) getActivity() : null;
		RadioProgramSchedulePage page = new RadioProgramSchedulePage(up, new DayHandler(tab, mRadioId), act);
		page.setShowWaitDialogState(false);
		mPages[tab] = page;
		mLoading[tab] = true;
		mFailed[tab] = false;
		page.refresh(up);
		LogUtils.d("PlayLiveBackReplayFragment load " + up.getSavePathKey());
	}

	/** The reply of one day's schedule; late replies for another radio are dropped. */
	private class DayHandler extends Handler {
		private final int mDayTab;
		private final String mForRadio;

		DayHandler(int tab, String radioId) {
			super(Looper.getMainLooper());
			mDayTab = tab;
			mForRadio = radioId;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!TextUtils.equals(mForRadio, mRadioId) || !isAdded()) {
				return;
			}
			switch (msg.what) {
			case RadioProgramSchedulePage.MSG_WHAT_OK:
			case RadioProgramSchedulePage.MSG_WHAT_DATA_NOT_CHANGE:
				mLoading[mDayTab] = false;
				mFailed[mDayTab] = false;
				break;
			case RadioProgramSchedulePage.MSG_WHAT_FAIL:
				mLoading[mDayTab] = false;
				mFailed[mDayTab] = true;
				break;
			default:
				return;
			}
			if (mDayTab == mTab) {
				selectTab(mTab);
			}
		}
	}

	private void close() {
		int type = PlayManager.getInstance().getPlayType();
		// closeFragment hides this panel only while a radio or a replay plays
		if (getActivity() instanceof NewPlayActivity
				&& (type == PlayManager.PlayType_RadioListPlay || type == PlayManager.PlayType_ProgramListPlay)) {
			((NewPlayActivity) getActivity()).closeFragment();
			return;
		}
		PlayListFragment.hideFromPlayer(this);
	}
}
