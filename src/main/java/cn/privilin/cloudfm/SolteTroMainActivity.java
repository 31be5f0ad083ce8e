package cn.privilin.cloudfm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.ChannelManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PreferenceKeeper;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.fragments.DownloadFragment;
import cn.privilin.cloudfm.fragments.FindFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.igexin.sdk.PushManager;

import java.io.Serializable;

/**
 * The main screen: four bottom tabs (Find, Category, Download, Mine) over one content area, the
 * mini player bar, the title with search and menu. Launch, alarms and notifications come back here
 * (singleTask) with extras: start_goto_main plays the start-up radio if it is on and opens the
 * Welcome page on top, StartPlayActivity opens the player, StartLiveRoomData the live room,
 * conflict tells of a sign-in elsewhere.
 */
public class SolteTroMainActivity extends BaseFragmentActivity {
	/** Non-zero while there are unread private messages: red dot on the Mine tab. */
	public static int showMyPrivateMsgRedDot = 0;

	/** Extra (String "0".."3") of ActivityUtils.startMainActivity: the tab to show. */
	public static final String EXTRA_TAB = "main_tab";
	/** Extra (boolean) of ActivityUtils.startMainActivity: the interest list was just saved. */
	public static final String EXTRA_PREFERENCE_CHANGED = "preference_changed";

	public static final int TAB_FIND = 0;
	public static final int TAB_CATEGORY = 1;
	public static final int TAB_DOWNLOAD = 2;
	public static final int TAB_MINE = 3;

	private static final String TAG_FIND = "main_find";
	private static final String TAG_DOWNLOAD = "main_download";

	private static final int[] TAB_IDS = {R.id.root_tab_1, R.id.root_tab_2, R.id.root_tab_3, R.id.root_tab_4};
	private static final int[] TAB_TITLES = {R.string.app_name, R.string.home_root_tab_2,
			R.string.home_root_tab_3, R.string.home_root_tab_4};

	private final RadioButton[] mTabs = new RadioButton[TAB_IDS.length];
	private int mCurTab = -1;
	private FrameLayout mClientLayout;
	private TextView mTitleText;
	private View mMineTip;

	private FindFragment mFindFragment;
	private DownloadFragment mDownloadFragment;
	private MainCategory mMainCategory;
	private MineView mMineView;

	private AlertDialog mExitDialog;

	private final BroadcastReceiver mPreferenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mFindFragment != null) {
				mFindFragment.PreferenceChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		initManagers();
		initTitle();
		initTabs();
		initPlayState();

		registerAppReceiver(mPreferenceReceiver, new IntentFilter(PreferenceKeeper.ACTION_PREFERENCE_CHANGE));
		// Card removal reaches the play screen through this shared receiver.
		IntentFilter sdFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		sdFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		sdFilter.addDataScheme("file");
		registerAppReceiver(SDCardBroadcastReceiver.getInstance(), sdFilter);

		changeTab(TAB_FIND);
		handleIntent(getIntent());
	}

	/** From API 33 a receiver must say whether other apps may reach it (34 enforces it). */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * The application has set up storage and channel ids; the player, the download queue and the
	 * channel data live from here on.
	 */
	private void initManagers() {
		SolteTroApplication.gChannelManager = ChannelManager.getInstance(getApplicationContext());
		SolteTroApplication.gPlayManager = PlayManager.getInstance();
		SolteTroApplication.gDownloadManager = DownloadManager.getInstance();
		// Getui's service: its pushed messages reach GeTuiPushReceiver
		if (!SolteTroApplication.mRunningPushManager) {
			SolteTroApplication.mRunningPushManager = true;
			PushManager.getInstance().initialize(getApplicationContext());
		}
	}

	private void initTitle() {
		mTitleText = (TextView) findViewById(R.id.home_title_tv);
		findViewById(R.id.title_right_img_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivity(SolteTroMainActivity.this,
						new Intent(SolteTroMainActivity.this, SearchEditActivity.class));
			}
		});
		// The menu icon is the base class's title-menu button (id title_right_icon_2); the whole
		// menu area passes its taps on to it.
		final View menuIcon = findViewById(R.id.title_right_icon_2);
		menuIcon.setOnClickListener(this);
		findViewById(R.id.rl_ulhelp_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuIcon.performClick();
			}
		});
		// This is the home screen: no "back to home" entry in its menu.
		mCurActivityHideMenu.add(R.id.menu_back_home);
	}

	private void initTabs() {
		mClientLayout = (FrameLayout) findViewById(R.id.client_layout);
		mMineTip = findViewById(R.id.iv_mine_tip);
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			mTabs[i] = (RadioButton) findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeTab(index);
				}
			});
		}
		// Fragments the system kept across a restart are reused rather than added twice.
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(TAG_FIND);
		if (f instanceof FindFragment) {
			mFindFragment = (FindFragment) f;
			mFindFragment.setSelectIndex(0);
		}
		f = fm.findFragmentByTag(TAG_DOWNLOAD);
		if (f instanceof DownloadFragment) {
			mDownloadFragment = (DownloadFragment) f;
		}
	}

	/**
	 * Shows one tab's content and hides the others. Fragments and views are made on first use.
	 */
	public void changeTab(int tab) {
		if (tab < TAB_FIND || tab > TAB_MINE) {
			return;
		}
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setChecked(i == tab);
		}
		mTitleText.setText(TAB_TITLES[tab]);
		if (tab == mCurTab) {
			return;
		}
		mCurTab = tab;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (tab == TAB_FIND && mFindFragment == null) {
			mFindFragment = new FindFragment();
			mFindFragment.setSelectIndex(0);
			ft.add(R.id.client_layout, mFindFragment, TAG_FIND);
		}
		if (tab == TAB_DOWNLOAD && mDownloadFragment == null) {
			mDownloadFragment = new DownloadFragment();
			ft.add(R.id.client_layout, mDownloadFragment, TAG_DOWNLOAD);
		}
		showFragment(ft, mFindFragment, tab == TAB_FIND);
		showFragment(ft, mDownloadFragment, tab == TAB_DOWNLOAD);
		ft.commitAllowingStateLoss();

		if (tab == TAB_CATEGORY) {
			if (mMainCategory == null) {
				// The list starts loading as it is made.
				mMainCategory = new MainCategory(this, null, 0);
				mClientLayout.addView(mMainCategory, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				mMainCategory.refreshData();
			}
		}
		if (tab == TAB_MINE && mMineView == null) {
			mMineView = new MineView(this);
			mClientLayout.addView(mMineView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mMainCategory != null) {
			mMainCategory.setVisibility(tab == TAB_CATEGORY ? View.VISIBLE : View.GONE);
		}
		if (mMineView != null) {
			mMineView.setVisibility(tab == TAB_MINE ? View.VISIBLE : View.GONE);
			if (tab == TAB_MINE) {
				mMineView.onResume();
			}
		}
	}

	private static void showFragment(FragmentTransaction ft, Fragment f, boolean show) {
		if (f == null) {
			return;
		}
		if (show) {
			ft.show(f);
		} else {
			ft.hide(f);
		}
	}

	public int getCurTab() {
		return mCurTab;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Acts on the extras the launcher, alarms and notifications send, then drops them so a
	 * recreated activity does not act twice.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String tab = intent.getStringExtra(EXTRA_TAB);
		if (tab != null) {
			intent.removeExtra(EXTRA_TAB);
			changeTab(CommUtils.convert2int(tab));
		}
		if (intent.getBooleanExtra(EXTRA_PREFERENCE_CHANGED, false)) {
			intent.removeExtra(EXTRA_PREFERENCE_CHANGED);
			if (mFindFragment != null) {
				mFindFragment.PreferenceChanged();
			}
		}
		if (intent.getBooleanExtra("conflict", false)) {
			intent.removeExtra("conflict");
			showConflictDialog();
		}
		if (intent.getBooleanExtra("start_goto_main", false)) {
			intent.removeExtra("start_goto_main");
			// The start-up radio (player menu 设为开机电台), when on, plays instead of the restored last item.
			RadioListData rib = CommUtils.getRadioData();
			if (SettingManager.getInstance().isDefualtEnable() && rib != null) {
				PlayManager.getInstance().play(rib, 0, this);
			}
			startActivity(new Intent(this, Welcome.class));
			overridePendingTransition(0, 0);
		}
		if (intent.getBooleanExtra("StartPlayActivity", false)) {
			if (intent.getBooleanExtra("FirstTab", false)) {
				changeTab(TAB_FIND);
			}
			Serializable data = intent.getSerializableExtra("StartPlayData");
			int index = intent.getIntExtra("StartPlayIndex", 0);
			intent.removeExtra("StartPlayActivity");
			intent.removeExtra("StartPlayData");
			intent.removeExtra("StartPlayIndex");
			intent.removeExtra("FirstTab");
			if (data instanceof BaseListData) {
				ActivityUtils.startPlayActivity(this, (BaseListData) data, index, null, true);
			} else {
				// An alarm has already started playback: just show the player.
				ActivityUtils.startPlayActivity(this, null, -1, null);
			}
		}
		Serializable room = intent.getSerializableExtra("StartLiveRoomData");
		if (room instanceof GetChatRoomConData) {
			intent.removeExtra("StartLiveRoomData");
			ActivityUtils.startLiveRoom(this, (GetChatRoomConData) room);
		}
	}

	/**
	 * The chat server signed this account in elsewhere: sign out here and say so.
	 */
	private void showConflictDialog() {
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout();
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.main_conflict_title)
				.setMessage(R.string.main_conflict_message)
				.setPositiveButton(R.string.main_conflict_ok, null)
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SolteTroApplication.isFromWelcome == 0) {
			// The Welcome page has just closed over this screen.
			SolteTroApplication.isFromWelcome = -1;
		}
		updateMineRedDot();
		if (mMineView != null && mCurTab == TAB_MINE) {
			mMineView.onResume();
		}
	}

	private void updateMineRedDot() {
		boolean show = showMyPrivateMsgRedDot != 0;
		mMineTip.setVisibility(show ? View.VISIBLE : View.GONE);
		if (mMineView != null) {
			mMineView.showMyPrivateMsgRedDot(show);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mMenuPopWindow != null && mMenuPopWindow.isShowing()) {
				mMenuPopWindow.dismiss();
			} else {
				showExitDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void unregisterAppReceiver(BroadcastReceiver receiver) {
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	private void showExitDialog() {
		if (mExitDialog != null && mExitDialog.isShowing()) {
			return;
		}
		mExitDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.exit)
				.setMessage(R.string.exit_message)
				.setPositiveButton(R.string.app_exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommUtils.exitApp(SolteTroMainActivity.this);
					}
				})
				.setNegativeButton(R.string.main_exit_cancel, null)
				.create();
		mExitDialog.show();
	}

	@Override
	protected void onDestroy() {
		unregisterAppReceiver(mPreferenceReceiver);
		unregisterAppReceiver(SDCardBroadcastReceiver.getInstance());
		if (mMineView != null) {
			mMineView.onDestroy();
		}
		if (mExitDialog != null && mExitDialog.isShowing()) {
			mExitDialog.dismiss();
		}
		super.onDestroy();
	}
}
