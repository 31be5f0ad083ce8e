/*
 * Builds the settings screen: onCreate fills a SettingListViewAdapter with rows, putting a type 2
 * entry after each setting, and shows it in the list. The handler is registered with PlayManager
 * so that timer messages 104 and 105 rewrite the timer row's text through updataStopTimeText.
 * onActivityResult turns a picked timer option into a PlayManager call. The exit row is added only
 * when a user is logged in.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

/**
 * 设置页面
 */
public class MineSettingActivity extends BaseSecondFragmentActivity {

	ListView listView = null;

	private SettingListViewAdapter manageListViewAdapter;

	private SettingManager settingManager = SettingManager.getInstance();

	/**
	 * Row layout codes 0 to 5 handed to the adapter; the calls below also pass the literal 2,
	 * which equals LAYOUT_TYPE3, and 6, which none of these constants hold.
	 */
	public final int LAYOUT_TYPE1 = 0;
	public final int LAYOUT_TYPE2 = 1;
	public final int LAYOUT_TYPE3 = 2;
	public final int LAYOUT_TYPE4 = 3;
	public final int LAYOUT_TYPE5 = 4;
	public final int LAYOUT_TYPE6 = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.DebugLog("Welcome.onCreate " + this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mCurActivityShowMenu.add(R.id.menu_exit);
		PlayManager.getInstance().addHandler(handler, false);
		initTitleBar();
		setTitle(R.string.activty_title_setting);
		manageListViewAdapter = new SettingListViewAdapter(this, this);
		listView = (ListView) findViewById(R.id.setting_listView);
		listView.setDivider(null);
		manageListViewAdapter.add(LAYOUT_TYPE1,
				getString(R.string.net_remind), R.drawable.icon_set_h,
				R.drawable.icon_set_l, 2);
		manageListViewAdapter.add(2, "", 0, 0);
		manageListViewAdapter.add(LAYOUT_TYPE1,
				getString(R.string.enable_push), R.drawable.icon_set_h,
				R.drawable.icon_set_l, 22);
		manageListViewAdapter.add(2, "", 0, 0);
		manageListViewAdapter.add(6, "定时关闭", R.drawable.setting_right,
				R.drawable.setting_right, 28, "");
		manageListViewAdapter.add(2, "", 0, 0);
		manageListViewAdapter.add(LAYOUT_TYPE4,
				getString(R.string.download_position), R.drawable.setting_right,
				R.drawable.setting_right, 25);
		manageListViewAdapter.add(2, "", 0, 0);
		manageListViewAdapter.add(6, "清除缓存", R.drawable.setting_right,
				R.drawable.setting_right, 29, "");
		manageListViewAdapter.add(2, "", 0, 0);
		manageListViewAdapter.add(LAYOUT_TYPE4, getString(R.string.fankui),
				R.drawable.setting_right, R.drawable.setting_right, 18);
		manageListViewAdapter.add(2, "", 0, 0);
		manageListViewAdapter.add(LAYOUT_TYPE4, "常见问题", R.drawable.setting_right,
				R.drawable.setting_right, SettingListViewAdapter.PROBLEM);
		manageListViewAdapter.add(2, "", 0, 0);
		manageListViewAdapter.add(LAYOUT_TYPE4, "兴趣偏好", R.drawable.setting_right,
				R.drawable.setting_right, SettingListViewAdapter.More_Pre_Set);
		manageListViewAdapter.add(2, "", 0, 0);
		// The update row's trailing text is the currentVersion string followed by
		// SolteTroApplication.gVersionInfo.
		String version = getString(R.string.currentVersion)
				+ SolteTroApplication.gVersionInfo;
		manageListViewAdapter.add(6, "检测更新", R.drawable.setting_right,
				R.drawable.setting_right, 13, version);
		manageListViewAdapter.add(2, "", 0, 0);
		manageListViewAdapter.add(LAYOUT_TYPE4, "关于我们",
				R.drawable.setting_right, R.drawable.setting_right, 10);
		manageListViewAdapter.add(2, "", 0, 0);
		// Logged-out users get no exit row; when a user is logged in, a second type 2 entry
		// follows the one above, and the exit row comes after it.
		if (UserManager.getInstance().isLogin()) {
			manageListViewAdapter.add(2, "", 0, 0);
			manageListViewAdapter.add(LAYOUT_TYPE6,
					getString(R.string.setting_exit), R.drawable.setting_right,
					R.drawable.setting_right, 14);
		}
		listView.setCacheColorHint(0);
		listView.setScrollingCacheEnabled(false);
		listView.setAlwaysDrawnWithCacheEnabled(true);
		listView.setAdapter(manageListViewAdapter);
	}

	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Both timer codes share one formatting path; msg.obj is turned into a string before
			// it is formatted.
			switch (msg.what) {
			case 104:
				updataStopTimeText("" + msg.obj);
				break;
			case 105:
				updataStopTimeText("" + msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Formats a remaining-time value for the adapter's timer row, and does nothing while the
	 * adapter returns no TextView for that row. Empty, "01" and "-1" clear the text. A value
	 * without a colon gets an "00:" prefix, padded to two digits, so "7" becomes "00:07" and "45"
	 * becomes "00:45"; "12:30" is shown unchanged.
	 */
	private void updataStopTimeText(String data) {
		TextView tv = manageListViewAdapter.getTimerTextView();
		if (tv != null) {
			if (!TextUtils.isEmpty(data) && !data.equals("01") && !data.equals("-1")) {
				if (!data.contains(":")) {
					if (data.length() == 1) {
						data = "00:0" + data;
					} else {
						data = "00:" + data;
					}
				}
				tv.setText(data);
			} else {
				tv.setText("");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // A null Intent, or one without a result extra (read as -1), changes nothing. Options 0
		 // to 4 set the stop timer to 10, 20, 30, 60 and 90 times 60. Option 5 cancels the pending
		 // timer check and clears the row's text.
		 if (data != null) {
			 int pos = data.getIntExtra("result", -1);
			 switch(pos) {
			 case 0:
				 PlayManager.getInstance().setTimerStop(600);
				 break;
			 case 1:
				 PlayManager.getInstance().setTimerStop(20 * 60);
				 break;
			 case 2:
				 PlayManager.getInstance().setTimerStop(30 * 60);
				 break;
			 case 3:
				 PlayManager.getInstance().setTimerStop(60 * 60);
				 break;
			 case 4:
				 PlayManager.getInstance().setTimerStop(90 * 60);
				 break;
			 case 5:
				 PlayManager.getInstance().removeCheckTimerStopMessage();
				 updataStopTimeText("");
				 break;
			 default:
				 break;
			 }
		 }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the rows each time the screen returns to the foreground, so every row is redrawn
		// from the adapter's current state.
		manageListViewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Added in onCreate; PlayManager would go on posting timer labels to this closed screen.
		PlayManager.getInstance().removeHandler(handler);
		super.onDestroy();
	}
}
