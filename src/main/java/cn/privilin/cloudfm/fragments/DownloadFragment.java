/*
 * Hosts three pages in a ViewPager under three tab labels with a sliding highlight. Page 0 counts
 * playback files, page 1 audio files, and page 2 the download manager's in-progress list. The
 * child pages receive this fragment in their constructors and call back through OnEditListener to
 * toggle edit mode, sync the select-all box and refresh counts. An edit bar swaps in for the
 * file-count bar while the current page is in edit mode. Changing pages always leaves edit mode,
 * and the storage line is recomputed on resume and after downloads finish.
 */
package cn.privilin.cloudfm.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadPositonManager;
import cn.soltetro.widget.FoolSeekBar;
import cn.privilin.cloudfm.DownLondFragment_Child1;
import cn.privilin.cloudfm.DownLondFragment_Child2;
import cn.privilin.cloudfm.DownloadFragment_BackPlay;
import cn.privilin.cloudfm.OnEditListener;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载fragment
 */
public class DownloadFragment extends android.support.v4.app.Fragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		OnEditListener, CompoundButton.OnCheckedChangeListener {
	protected static final String TAG = "DownloadFragment";
	private View mRootView;
	private ViewPager mViewPage;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	
	/**
	 * edit_bar holds select-all, cancel and delete and shows during edit mode; edit_bar2 holds the
	 * edit button and file count otherwise.
	 */
	private RelativeLayout edit_bar, edit_bar2;
	private DownloadFragment_BackPlay downFragPlayBackPlay;
	private DownLondFragment_Child1 downFra1;
	private DownLondFragment_Child2 downFra2;
	private Button mEditBtn, mCancelBtn, mDelBtn;
	private TextView mFileCount;
	private FoolSeekBar seekBar;
	private String totalStorage = "0"; // 总存储
	private String soltetroStorage = "0"; // 本应用下载占用的存储
	private CheckBox select_check;
	private TextView progressTxt;
	private View mSelBg;
	private int mSelectIndex = -1;

	private int offSelBg;

	private ArrayList<TextView> mBtList = new ArrayList<TextView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and initUI run only once per instance; later calls detach the kept
		// view from its old parent, since a view with a parent cannot be added to another.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_download, container,
					false);
			initUI(mRootView);
		}
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}

	/**
	 * Finishes the delayed select-all on the download page; the message is removed whenever the
	 * box is unchecked, so a pending select cannot fire afterwards.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			downFra2.select(true);
		};
	};

	/**
	 * An empty size string is treated as unavailable, and each part is updated on its own. If the
	 * download folder is missing, soltetroStorage keeps its previous value ("0" at first).
	 */
	private void updateSizeView() {
		DownLoadPositonManager dm = new DownLoadPositonManager();
		totalStorage = CommUtils.convertFileSizeFromDouble(CommUtils
				.getAvailableInternalMemorySize(dm.getPath()));
		File file = new File(SolteTroApplication.gFilePath + "download/");
		if (file.exists()) {
			soltetroStorage = CommUtils.convertFileSizeFromDouble(CommUtils
					.getDocumentSize(file));
		}
		if (!"".equals(totalStorage) && !"".equals(soltetroStorage))
			progressTxt.setText("占用" + soltetroStorage + "M/可用" + totalStorage
					+ "M");
		if (!"".equals(totalStorage))
			seekBar.setMax(CommUtils.convert2int(totalStorage));
		if (!"".equals(soltetroStorage))
			seekBar.setProgress(CommUtils.convert2int(soltetroStorage));

	}

	private synchronized void startAnimation(int index) {
		if (mSelectIndex == -1) {
			mSelectIndex = 0;
		}
		// Each tab gets an equal share: on a 1080px screen with three pages the highlight moves
		// 360px per step, from offSelBg + 360 * old to offSelBg + 360 * new.
		int w = CommUtils.getScreenWidth()/ mFragmentList.size();
		TranslateAnimation ta = new TranslateAnimation(offSelBg + w * mSelectIndex, offSelBg + w * index, 0, 0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		mSelBg.startAnimation(ta);
		mSelectIndex = index;
		
		for (int i = 0; i < mBtList.size(); i++) {
			TextView curTv = 	mBtList.get(i);
			if (i == mSelectIndex) {
				curTv.getPaint().setFakeBoldText(true);
				getResources().getDimension(R.dimen.tab_text_hl_font);
				curTv.setTextColor(getResources().getColor(R.color.tab_sel));
			} else {
				curTv.getPaint().setFakeBoldText(false);
				getResources().getDimension(R.dimen.tab_text_font);
				curTv.setTextColor(getResources().getColor(R.color.tab_def));
			}
		}
	}

	
	private void initUI(View view) {
		offSelBg = CommUtils.dip2px(getActivity(), 15);
		if (mBtList.size() == 0) {
			// Relies on the three tab ids being consecutive in R; an id with no view in this
			// layout is skipped.
			for (int i = R.id.downloadFragment_rb_0; i <= R.id.downloadFragment_rb_2; i++) {
				TextView iv = (TextView) view.findViewById(i);
				if (iv != null) {
					mBtList.add(iv);
					iv.setBackgroundResource(R.drawable.btn_bg);
					iv.setOnClickListener(this);
				}
			}
		}
		if (mSelBg == null) {
			mSelBg = view.findViewById(R.id.tab_bg_view);
			ViewGroup.LayoutParams lp = mSelBg.getLayoutParams();
			// The highlight is one tab's width minus offSelBg on both sides, for example 1080 / 3
			// - 2 * 45 = 270 on a 3x screen.
			lp.width = CommUtils.getScreenWidth() / mBtList.size()  - offSelBg *2;
		}
		mViewPage = (ViewPager) view.findViewById(R.id.downloadFragment_vp);
		mViewPage.setOnPageChangeListener(this);
		CommUtils.changeViewTabPagerSpeedScroll(mViewPage);

		downFragPlayBackPlay = new DownloadFragment_BackPlay(DownloadFragment.this);
		downFra1 = new DownLondFragment_Child1(DownloadFragment.this);
		downFra2 = new DownLondFragment_Child2(DownloadFragment.this);
		mFragmentList.add(downFragPlayBackPlay);
		mFragmentList.add(downFra1);
		mFragmentList.add(downFra2);
		MyPagerAdapter adapter = new MyPagerAdapter(getActivity()
				.getSupportFragmentManager(), getActivity(), mFragmentList);
		mViewPage.setAdapter(adapter);
		// A limit of 2 with three pages keeps every page alive, so the child fields always point
		// at live pages.
		mViewPage.setOffscreenPageLimit(2);
		mViewPage.setCurrentItem(0);
		// Must follow filling mFragmentList, because startAnimation divides the screen width by
		// its size.
		startAnimation(0);
		seekBar = (FoolSeekBar) view.findViewById(R.id.sb_progress_indicator);
		edit_bar = (RelativeLayout) view.findViewById(R.id.edit_bar);
		edit_bar2 = (RelativeLayout) view.findViewById(R.id.edit_bar2);
		mEditBtn = (Button) edit_bar2.findViewById(R.id.edit_btn);
		mCancelBtn = (Button) edit_bar.findViewById(R.id.cancel_btn);
		mDelBtn = (Button) edit_bar.findViewById(R.id.delete_btn);
		mCancelBtn.setOnClickListener(this);
		mDelBtn.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mFileCount = (TextView) edit_bar2.findViewById(R.id.file_count);
		select_check = (CheckBox) edit_bar.findViewById(R.id.select_check);
		progressTxt = (TextView) view.findViewById(R.id.progressTxt);
		select_check.setOnCheckedChangeListener(this);
		// Needs mViewPage and mFileCount, so it runs after both are found.
		updateFileCount();
	}

	/**
	 * Each child's setEdit reports whether it entered edit mode; the bars are swapped only when it
	 * did.
	 */
	public void inToEdit() {
		if (mViewPage.getCurrentItem() == 0) {
			if (downFragPlayBackPlay.setEdit()) {
				edit_bar.setVisibility(View.VISIBLE);
				edit_bar2.setVisibility(View.GONE);
			}

		} else if (mViewPage.getCurrentItem() == 1) {
			if (downFra1.setEdit()) {
				edit_bar.setVisibility(View.VISIBLE);
				edit_bar2.setVisibility(View.GONE);
			}

		} else {
			if (downFra2.setEdit()) {
				edit_bar2.setVisibility(View.GONE);
				edit_bar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unchecking the box here also runs the select_check listener when it was checked, cancelling
	 * any pending delayed select.
	 */
	public void exitEditState() {
		downFragPlayBackPlay.edite(false);
		downFra1.edite(false);
		downFra2.edite(false);
		setIsSelectAll(false);
		setSelectCount(0);
		updateFileCount();
		edit_bar.setVisibility(View.GONE);
		edit_bar2.setVisibility(View.VISIBLE);
	}

	private void updateFileCount() {
		if (mViewPage.getCurrentItem() == 0) {
			mFileCount.setText("共" + downFragPlayBackPlay.getTotalCount()
					+ "个回播文件");
		} else if (mViewPage.getCurrentItem() == 1) {
			mFileCount.setText("共" + downFra1.getTotalCount() + "个音频文件");
		} else {
			// The third page's count comes straight from the DownloadManager's file list rather
			// than from its child.
			mFileCount.setText("共" + DownloadManager.getInstance().getFileList().size() + "个文件正在下载");
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		updateSizeView();
		// Re-reads storage and re-highlights the current page each time the fragment returns to
		// the foreground.
		startAnimation(mViewPage.getCurrentItem());
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		System.out.println("lzf " + this.getClass().getSimpleName()
				+ " onDestroy is called.");
		super.onDestroy();
	}

	/**
	 * Returns the prebuilt page instances by position, so getItem never creates new fragments.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, Activity mActivity,
				ArrayList<Fragment> list) {
			super(fm);
			fragmentList = list;

		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Delete acts only on the page currently shown.
		case R.id.delete_btn:
			if (mViewPage.getCurrentItem() == 0) {
				downFragPlayBackPlay.delete();
			} else if (mViewPage.getCurrentItem() == 1) {
				downFra1.delete();
			} else {
				downFra2.delete();
			}
			break;
		case R.id.cancel_btn:
			exitEditState();
			break;
		case R.id.edit_btn:
			inToEdit();
			break;
		case R.id.downloadFragment_rb_0:
			// Tab labels switch pages with smooth scrolling; a real page change then reaches
			// onPageSelected, which moves the highlight.
			mViewPage.setCurrentItem(0, true);
			break;
		case R.id.downloadFragment_rb_1:
			try {
				mViewPage.setCurrentItem(1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.downloadFragment_rb_2:
			mViewPage.setCurrentItem(2, true);
			break;
		}
	}

	private void clearData() {
		if (mViewPage != null) {
			mFragmentList.clear();
			if (mViewPage != null) {
				mViewPage.removeAllViews();
				mViewPage.setAdapter(null);
			}
		}

		downFragPlayBackPlay = null;
		downFra1 = null;
		downFra2 = null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.downloadFragment_rb_0:
			mViewPage.setCurrentItem(0, true);
			break;
		case R.id.downloadFragment_rb_1:
			mViewPage.setCurrentItem(1, true);
			break;
		case R.id.downloadFragment_rb_2:
			mViewPage.setCurrentItem(2, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Leaving edit mode on every page change keeps a selection made on one page from carrying
		// to another.
		startAnimation(position);
		exitEditState();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.select_check:
			if (isChecked) {
				if (mViewPage.getCurrentItem() == 0) {
					select_check.setContentDescription("取消全选回播内容");
					downFragPlayBackPlay.select(true);
				} else if (mViewPage.getCurrentItem() == 1) {
					downFra1.select(true);
					select_check.setContentDescription("取消全选专辑内容");
				} else {
					// The download page pauses its downloads first and is selected 500ms later
					// through handler.
					downFra2.pause();
					select_check.setContentDescription("取消全选下载中内容");
					// select after a short delay so pausing can finish first
					handler.sendEmptyMessageDelayed(0, 500);
				}
			} else {
				handler.removeMessages(0);
				if (mViewPage.getCurrentItem() == 0) {
					// Deselecting only when the page reports everything selected leaves a partial
					// selection in place when the box is unchecked.
					if (downFragPlayBackPlay.isAllSelect()) {
						select_check.setContentDescription("选择所有回播内容");
						downFragPlayBackPlay.select(false);
					}

				} else if (mViewPage.getCurrentItem() == 1) {
					if (downFra1.isAllSelect()) {
						select_check.setContentDescription("选择所有专辑内容");
						downFra1.select(false);
					}
				} else {
					if (downFra2.isAllSelect()) {
						select_check.setContentDescription("选择所有下载中内容");
						downFra2.select(false);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void setIsSelectAll(boolean checked) {
		select_check.setChecked(checked);
	}

	@Override
	public void setSelectCount(int count) {
	}

	@Override
	public void setEditState(boolean isEdit) {
		if (isEdit) {
			inToEdit();
		} else {
			exitEditState();
		}
	}

	@Override
	public void refreshFinishCount() {
		if (downFragPlayBackPlay != null)
			downFragPlayBackPlay.refreshList();
		if (downFra1 != null) {
			downFra1.refreshList();

		}
		updateFileCount();
		updateSizeView();
	}

	public void destroyMe() {
		// Detaching the adapter lets the pager release its pages.
		mViewPage.setAdapter(null);

	}

	@Override
	public void onDel() {
		// Reloads only the download page's data after a deletion.
		if (downFra2 != null) {
			downFra2.refreshListData();
		}
	}
}
