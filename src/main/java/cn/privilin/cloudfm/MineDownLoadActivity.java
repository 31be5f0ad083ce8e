/*
 * Hosts a two-page download screen: page 0 holds finished album downloads and page 1 items still
 * downloading, as the per-page accessibility texts show. The tabs, the pager and a half-width
 * sliding underline stay in step, and every page change ends edit mode. The edit bar's delete and
 * select-all act on the current page's fragment, while exitEditState resets both fragments.
 * onCreate also fills a storage bar comparing the download folder's size with free space, inside a
 * panel that initView hides. After onDestroy clears the fragments, the public refresh and result
 * methods skip their work.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadPositonManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.widget.FoolSeekBar;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 用户的下载列表
 * 
 */
public class MineDownLoadActivity extends BaseSecondFragmentActivity {

	/**
	 * Request and result codes; onActivityResult forwards a result to downFra1 only when it
	 * carries both MORE_REQUEST and MORE_RESOULT.
	 */
	public static final int MORE_REQUEST = 198;
	public static final int MORE_RESOULT = 199;

	private ViewPager mPager;
	private RadioGroup radGroup;

	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	private Button delete_btn;// 删除
	private RelativeLayout playbar_layout, edit_bar;
	private CheckBox select_check;// 全选

	private DownLondFragment_Child2 downFra2;

	private DownLondFragment_Child1 downFra1;

	/**
	 * Both fields hold size strings formatted by CommUtils.convertFileSizeFromDouble, starting at
	 * "0".
	 */
	private String totalStorage = "0";
	private String soltetroStorage = "0";
	private RelativeLayout progressRl;// 内存管理总布局
	private FoolSeekBar seekBar;
	private TextView progressTxt;// 内存管理

	/**
	 * Any message, whatever its content, selects every item on page 1 unless the activity is
	 * finishing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!MineDownLoadActivity.this.isFinishing()) {
				downFra2.select(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.DebugLog("Welcome.onCreate " + this);
		super.onCreate(savedInstanceState);
		addHandler(handler);
		setContentView(R.layout.activity_download);

		mCurActivityHideMenu.add(R.id.menu_download_manager);
		mCurActivityHideMenu.add(R.id.menu_account);
		mCurActivityHideMenu.add(R.id.menu_my_integral);
		initTitleBar();
		initPlayState();
		// initView must run first: it finds mPager, the edit-bar controls and seekBar, which
		// initViewPager, initLiestener and the storage code below use.
		initView();
		initViewPager();
		initLiestener();

		// 剩余内存
		DownLoadPositonManager dm = new DownLoadPositonManager();
		totalStorage = CommUtils.convertFileSizeFromDouble(CommUtils
				.getAvailableInternalMemorySize(dm.getPath()));// 获取可用内存

		// AnyRadio内存
		File file = new File(FileUtils.getDownloadPath());
		// With no download folder, soltetroStorage stays "0", so progress is 0.
		if (file.exists()) {
			double sizeAlbum = CommUtils.getDocumentSize(file);
			soltetroStorage = CommUtils.convertFileSizeFromDouble(sizeAlbum);
		}

		// seekBar最大值
		if (!"".equals(totalStorage)) {
			// The maximum is free plus used space, so progress shows the download folder's share
			// of the total; for example, "2048" free and "100" used give a max of 2148 and
			// progress 100.
			seekBar.setMax(CommUtils.convert2int(totalStorage)
					+ CommUtils.convert2int(soltetroStorage));
		}

		// seekBar前进显示值
		if (!"".equals(soltetroStorage)) {
			seekBar.setProgress(CommUtils.convert2int(soltetroStorage));
		}

		if (!"".equals(totalStorage) && !"".equals(soltetroStorage)) {// 内存管理显示信息

			// With those values the text reads 占用100M/可用2048M.
			progressTxt.setText("占用" + soltetroStorage + "M/可用" + totalStorage
					+ "M");
		}
	}

	private void initView() {
		// 设置Title
		setTitle(R.string.activty_title_download);
		mPager = (ViewPager) findViewById(R.id.mPager);
		radGroup = (RadioGroup) findViewById(R.id.tabGroup);
		
		playbar_layout = (RelativeLayout) findViewById(R.id.playbar_layout);
		edit_bar = (RelativeLayout) findViewById(R.id.edit_bar);
		select_check = (CheckBox) findViewById(R.id.select_check);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		progressRl = (RelativeLayout) findViewById(R.id.progress);
		// The storage panel starts hidden; onCreate still fills the bar and text inside it.
		progressRl.setVisibility(View.GONE);
		seekBar = (FoolSeekBar) findViewById(R.id.sb_progress_indicator);
		progressTxt = (TextView) findViewById(R.id.progressTxt);

		edit_bar.setVisibility(View.GONE);
		// Places the underline under page 0 before the pager has an adapter; this first call also
		// finds mSelBg.
		startAnimation(0);
	}

	private void initLiestener() {
		CommUtils.changeViewTabPagerSpeedScroll(mPager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Page 0's texts refer to album content and page 1's to items still downloading.
				if (arg0 == 0) {
					setContentDescription("批量删除专辑下载");
					delete_btn.setContentDescription("删除所选专辑内容");
					select_check.setContentDescription("选择所有专辑内容");
				} else {
					delete_btn.setContentDescription("删除所选下载中内容");
					setContentDescription("批量删除下载中的内容");
					select_check.setContentDescription("选择所有下载中内容");
				}
				startAnimation(arg0);
				((RadioButton) radGroup.getChildAt(arg0)).setChecked(true);
				// Switching pages always ends edit mode, so no selection carries over to the other
				// page.
				exitEditState();
			}
		});

		// The edit bar's buttons act on the list of the current page.
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitEditState();
			}
		});
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPager.getCurrentItem() == 0) {
					downFra1.delete();
				} else {
					downFra2.delete();
				}
			}
		});
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				if (mPager.getCurrentItem() == 0) {
					// Checking always selects all; unchecking clears items only when all were
					// selected, so updateSelectCheck(false) from code leaves a partial selection
					// alone.
					if (checked || downFra1.isAllSelect()) {
						downFra1.select(checked);
					}
				} else if (checked || downFra2.isAllSelect()) {
					downFra2.select(checked);
				}
			}
		});

		radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tabBtn0:
					mPager.setCurrentItem(0, true);
					break;
				case R.id.tabBtn1:
					mPager.setCurrentItem(1, true);
					break;
				}
			}
		});

	}

	private int mSelectIndex = -1;
	private View mSelBg;
	private int offSelBg;

	private synchronized void startAnimation(int index) {
		if (mSelectIndex == -1) {
			mSelectIndex = 0;
		}
		// w is fixed at half the screen width for the two tabs; 1080 px gives 540, so going from
		// page 0 to 1 moves the underline from offSelBg to offSelBg + 540.
		int w = CommUtils.getScreenWidth() / 2;
		TranslateAnimation ta = new TranslateAnimation(offSelBg + mSelectIndex
				* w, offSelBg + index * w, 0, 0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		// Finds the underline on the first call only and sizes it to half the screen minus
		// offSelBg on each side.
		if (mSelBg == null) {
			mSelBg = (View) findViewById(R.id.tab_bg_view);
			ViewGroup.LayoutParams lp = mSelBg.getLayoutParams();
			lp.width = CommUtils.getScreenWidth() / 2 - offSelBg * 2;
		}
		mSelBg.startAnimation(ta);
		mSelectIndex = index;

	}

	private void initViewPager() {
		downFra1 = new DownLondFragment_Child1();
		downFra2 = new DownLondFragment_Child2();

		fragmentList.add(downFra1);
		fragmentList.add(downFra2);

		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(),
				this, fragmentList);
		mPager.setAdapter(adapter);
		// A limit of 2 keeps both fragments instantiated, so exitEditState and the edit-bar
		// actions can call either fragment whichever page is showing.
		mPager.setOffscreenPageLimit(fragmentList.size());
		mPager.setCurrentItem(0);
	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, Activity mActivity,
				ArrayList<Fragment> list) {
			super(fm);
			fragmentList = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	public void updateSelectCheck(boolean checked) {
		select_check.setChecked(checked);
	}

	/**
	 * Resets both fragments, not just the current one, because a page change calls this after the
	 * page has already switched.
	 */
	public void exitEditState() {
		playbar_layout.setVisibility(View.VISIBLE);
		edit_bar.setVisibility(View.GONE);
		downFra1.edite(false);
		downFra2.edite(false);
		updateSelectCheck(false);
	}

	public void refreshLoading() {
		if (downFra2 != null) {
			downFra2.refreshListData();
		}
	}

	@Override
	protected void onDestroy() {
		clearData();
		super.onDestroy();
	}

	/**
	 * Empties the list the adapter reads and detaches the adapter from the pager; setting the
	 * fragments to null then makes refreshLoading, refreshFinishCount and onActivityResult skip
	 * their work.
	 */
	private void clearData() {
		if (fragmentList != null) {
			fragmentList.clear();
			if (mPager != null) {
				mPager.removeAllViews();
				mPager.setAdapter(null);
			}
		}
		downFra1 = null;
		downFra2 = null;

	}

	public void inToEdit() {
		// setEdit's result is the new state: true shows the edit bar, false falls back to
		// exitEditState.
		boolean edit = mPager.getCurrentItem() == 0 ? downFra1.setEdit() : downFra2.setEdit();
		if (edit) {
			playbar_layout.setVisibility(View.GONE);
			edit_bar.setVisibility(View.VISIBLE);
		} else {
			exitEditState();
		}
	}

	public void refreshFinishCount() {
		if (downFra1 != null) {
			downFra1.refreshList();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == MORE_RESOULT && requestCode == MORE_REQUEST) {
			if (downFra1 != null) {
				downFra1.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
