/*
 * Shows three swipeable lists for one dj_ID: dynamics on page 0, chapters on page 1 and albums on
 * page 2. onCreateView inflates the root once, builds the tabs and pager, and 500 ms later calls
 * refresh, which starts three page loaders that all report back through the shared handler.
 * Handler message codes route each result to a refresh*List method, which merges the loader data
 * into that page's adapter and shows or hides the page's empty image. Tab clicks and swipes both
 * end in startAnimation, so mSelectIndex and the tab styling stay in step with the pager. The play
 * callback is registered in onActivityCreated and removed in onDestroyView, and only re-notifies
 * the chapter adapter.
 */
package cn.privilin.cloudfm;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DJAlbumListPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetDJChaptersListPage;
import cn.soltetro.protocol.GetDjDynamicsPage;
import cn.soltetro.protocol.InterfaceSearchAll;
import cn.soltetro.protocol.UpDjAlbumData;
import cn.soltetro.protocol.UpGetDjDynamicsPageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.CommonListAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 主播详情页底部列表：动态、节目、专辑
 */
public class DetailDjListFragment extends BaseFragment implements View.OnClickListener, InterfaceSearchAll, PlayManager.IPlayInfoChangeCallback {

	/**
	 * Number of pager pages; it sizes the adapter's slot lists and is the offscreen limit, so once
	 * built, all three pages stay attached.
	 */
	private static final int PAGE_COUNT = 3;
	private ImagePagerAdapter adapter;
	/**
	 * Inset in pixels (10dp) on each side of the selected-tab background; it is set in
	 * onCreateView before iniUI reads it.
	 */
	private int offSelBg;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 添加播放信息变化的回调接口
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
	}

	@Override
	public void onDestroyView() {
		// Unregistered before super so PlayManager stops notifying this fragment once its views go
		// away.
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Recomputed on every call and before iniUI, because iniUI's width calculation uses it.
		offSelBg = CommUtils.dip2px(getActivity(), 10);
		// mRootView survives view recreation, so inflation, UI setup and the first load run only
		// once per fragment instance.
		if (mRootView == null) {

			mRootView = inflater.inflate(R.layout.fragment_detail_bottom_dj, container, false);
			iniUI();
			initAdapter();

			// dj_ID is read when the runnable fires, so setID must have run within these 500 ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh(dj_ID);
				}
			}, 500);

		}
		// A cached root may still hang on the old container and must be detached before it is
		// returned again.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		// Re-applies the saved tab highlight and pager position, e.g. after the view is recreated.
		changePage(mSelectIndex);
		return mRootView;
	}

	private void initAdapter() {
		albumAdapter = new CommonListAdapter(getActivity());
		developmentsAdapter = new CommonListAdapter(getActivity());
		developmentsAdapter.setSearchMoreOnClick(this);
		chapersAdapter = new CommonListAdapter(getActivity());
		chapersAdapter.setSearchMoreOnClick(this);
		// The same handler is given to DownloadManager, so its messages also arrive in
		// dispatchMessage below.
		DownloadManager.getInstance().setUiHandler(handler);
	}

	public void setID(String id){
		dj_ID = id;
	}

	/**
	 * Starts all three loads for id. The dynamics and album loaders are created once and reused,
	 * but the chapters loader is rebuilt on every call.
	 */
	private void refresh(String id) {
		UpGetDjDynamicsPageData upData = new UpGetDjDynamicsPageData();
		upData.djd = id;
		upData.pno = "1";
		upData.pse = "20";
		if (djDynamicsPage == null) {
			djDynamicsPage = new GetDjDynamicsPage(upData, handler);
			djDynamicsPage.setShowWaitDialogState(false);
			// Runs only when the loader is first created, to show any data it already holds; later
			// results arrive through the handler.
			refreshDevelopmentList();
		}
		djDynamicsPage.refresh(upData);

		UpDjAlbumData upDjAlbumData = new UpDjAlbumData();
		upDjAlbumData.djd = id;
		if (djAlbumListPage == null) {
			djAlbumListPage = new DJAlbumListPage("", upDjAlbumData, handler, null);
			djAlbumListPage.setShowWaitDialogState(false);
		}
		refreshAlbumList();
		djAlbumListPage.refresh(upDjAlbumData);

		djChaptersListPage = new GetDJChaptersListPage(null, null, handler, null);
		djChaptersListPage.setShowWaitDialogState(false);
		refreshChaptersList();
		djChaptersListPage.refresh(id, "1");

		// Reported once per refresh, though three loads start; only the dynamics codes report
		// onLoadingOver.
		if (onLoadingListener != null) {
			onLoadingListener.onStartLoading();
		}
	}

	/**
	 * 刷新章节
	 */
	private void refreshChaptersList() {
		// The first result is adopted as the list object itself. Later results drop the current
		// last entry, then append new items; e.g. 21 items become 20 before merging.
		if (djChaptersListPage != null && djChaptersListPage.mData != null) {
			if (chapterListData == null) {
				chapterListData = djChaptersListPage.mData;
			} else {
				if (chapterListData.size() > 0){
					chapterListData.remove(chapterListData.size()-1);
				}
				mergeListData(chapterListData, djChaptersListPage.mData);
			}
			chapersAdapter.setDjChaptersList(chapterListData);
			chapersAdapter.notifyDataSetChanged();
		}
		if(iv_nothing_ch != null){
			// Runs even when no data has arrived, so chapersAdapter must already exist from
			// initAdapter.
			iv_nothing_ch.setVisibility(chapersAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Accumulated chapters; this same list is handed to PlayManager when a row is clicked.
	 */
	private ArrayList<GeneralBaseData> chapterListData;

	private ArrayList<GeneralBaseData> developmentsListData;

	private CommonListAdapter developmentsAdapter;
	private CommonListAdapter chapersAdapter;
	private DJAlbumListPage djAlbumListPage;
	private GetDJChaptersListPage djChaptersListPage;
	private GetDjDynamicsPage djDynamicsPage;
	private String dj_ID;

	private void refreshDevelopmentList() {

		if (djDynamicsPage != null && djDynamicsPage.mData != null){

			// When the loader's nextPage is "1" or "2", the accumulated list is cleared so the
			// result replaces it instead of being appended.
			if (djDynamicsPage.nextPage.equals("2") || djDynamicsPage.nextPage.equals("1")){
				if (developmentsListData != null){
					developmentsListData.clear();
				}
			}
			// After a clear the size is 0, so the else branch adopts the loader's list; e.g. a
			// 40-item list is dropped and the new 20-item list is taken.
			if (developmentsListData != null && developmentsListData.size() > 0){
				mergeListData(developmentsListData, djDynamicsPage.mData);
			}else{
				developmentsListData = djDynamicsPage.mData;
			}

			developmentsAdapter.setDjDevelopmentsList(developmentsListData, djDynamicsPage.hasNext);
			developmentsAdapter.notifyDataSetChanged();
		}
		if(iv_nothing_dy != null){
			iv_nothing_dy.setVisibility(developmentsAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Appends each mergeData item not already in sourceData, keeping order. contains uses equals,
	 * so duplicates within mergeData are also added once; the cost is size of sourceData times
	 * size of mergeData.
	 */
	private void mergeListData(ArrayList<GeneralBaseData> sourceData, ArrayList<GeneralBaseData> mergeData){

		int size = mergeData.size();
		for (int i=0; i<size; i++){
			GeneralBaseData data = mergeData.get(i);
			if (!sourceData.contains(data)){
				sourceData.add(data);
			}
		}
	}
	/**
	 * 刷新专辑列表
	 */
	private void refreshAlbumList(){

		// Albums are replaced wholesale, not merged; a null or empty result leaves the previous
		// list in the adapter.
		if (djAlbumListPage != null && djAlbumListPage.mData != null && djAlbumListPage.mData.size() > 0) {
			albumAdapter.setGeneralBaseDataList(djAlbumListPage.mData, 33);
			albumAdapter.notifyDataSetChanged();
		}
		if(iv_nothing_album != null){
			iv_nothing_album.setVisibility(albumAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * 根视图
	 */
	private View mRootView;

	/**
	 * Each block is guarded by an empty or null check, so a repeated call adds no buttons,
	 * listeners or pager setup.
	 */
	private void iniUI() {

		// 添加按钮并设置监听
		if (mBtList.size() == 0) {
			TextView curTV;
			// Walks the numeric id range from tab_bt_1 to tab_bt_3; ids not found under the root
			// are skipped.
			for (int i = R.id.tab_bt_1; i <= R.id.tab_bt_3; i++) {
				curTV = (TextView) mRootView.findViewById(i);
				if (curTV != null) {
					mBtList.add(curTV);
					curTV.setBackgroundColor(Color.TRANSPARENT);
					curTV.setOnClickListener(this);
				}
			}
		}

		// 选中的背景图，设置宽度
		if (mSelBg == null) {
			mSelBg = mRootView.findViewById(R.id.tab_bg_view);
			ViewGroup.LayoutParams params = mSelBg.getLayoutParams();
			// One tab's width minus the inset on both sides; e.g. a 1080 px screen, 3 tabs and a
			// 30 px inset give 360 - 60 = 300 px.
			params.width = CommUtils.getScreenWidth() / mBtList.size() - offSelBg * 2;
		}

		if (mViewPager == null) {
			mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
			// ViewPager缓存左右的页面数
			mViewPager.setOffscreenPageLimit(PAGE_COUNT);
			adapter = new ImagePagerAdapter();
			mViewPager.setAdapter(adapter);

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int index) {
					// Keeps the tab highlight in step when the user swipes instead of clicking.
					startAnimation(index);
				}

				@Override
				public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int index) {
				}
			});
			CommUtils.changeViewTabPagerSpeedScroll(mViewPager);
		}
	}

	// 选中的背景
	private View mSelBg;

	// 导航按钮
	private ArrayList<TextView> mBtList = new ArrayList<TextView>();
	private int mSelectIndex = 0;

	// 每一页的内容
	private ViewPager mViewPager;

	/**
	 * Slides the background from the old tab's x to the new tab's x and restyles the tab text;
	 * with itemWidth 360 and inset 30, moving from 0 to 2 goes from 30 to 750, and fillAfter holds
	 * it there.
	 */
	synchronized private void startAnimation(int index) {
		// -1 is treated as tab 0 for the starting x.
		if (mSelectIndex == -1) {
			mSelectIndex = 0;
		}

		// Uses a fixed divisor of 3, not mBtList.size().
		int itemWidth = CommUtils.getScreenWidth() / 3;
		TranslateAnimation animation = new TranslateAnimation(offSelBg + mSelectIndex * itemWidth, offSelBg + index * itemWidth, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		mSelBg.startAnimation(animation);
		mSelectIndex = index;
		TextView curTv = null;
		for (int i = 0; i < mBtList.size(); i++) {
			curTv = mBtList.get(i);
			if (i == mSelectIndex) {
				// 选中项加粗并高亮
				curTv.getPaint().setFakeBoldText(true);
				float size = getResources().getDimension(R.dimen.tab_text_hl_font);

				curTv.setTextColor(getResources().getColor(R.color.tab_sel));
			} else {
				curTv.getPaint().setFakeBoldText(false);
				float size = getResources().getDimension(R.dimen.tab_text_font);
				curTv.setTextColor(getResources().getColor(R.color.tab_def));
			}
		}
	}

	/**
	 * Needs mViewPager from iniUI; it is called from onCreateView and onClick.
	 */
	public void changePage(int index) {
		startAnimation(index);
		mViewPager.setCurrentItem(index, true);
	}

	@Override
	public void onClick(View v) {
		// 切换tab
		int index = 0;
		switch (v.getId()) {
			case R.id.tab_bt_1:
				// Each tab click also logs a statistics event before switching.
				StatService.onEvent(v.getContext(), "entry_home_by_clk_nav_tab", "通过点击标底部导航签栏进入首页", 1);
				index = 0;
				break;
			case R.id.tab_bt_2:
				StatService.onEvent(v.getContext(), "entry_radio_cat_by_clk_nav_tab", "通过点击底部导航标签栏进入电台分类页", 1);
				index = 1;
				break;
			case R.id.tab_bt_3:
				StatService.onEvent(v.getContext(), "entry_audio_cat_by_clk_nav_tab", "通过点击底部导航标签栏进入点播分类页", 1);
				index = 2;
				break;
		}
		changePage(index);
	}
	/**
	 * 页面适配器类
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Pre-fills both lists with PAGE_COUNT nulls so set(position, ...) works by index and null
		 * means not built yet.
		 */
		private ImagePagerAdapter() {
			views = new ArrayList<View>();
			listViews = new ArrayList<ListView>();
			for (int i = 0; i < PAGE_COUNT; i++) {
				views.add(null);
				listViews.add(null);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
			// Clears only the view slot, so instantiateItem rebuilds that page; the listViews
			// entry is kept.
			views.set(position, null);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		/**
		 * 获取当前List
		 */
		protected ListView getCurListView(int index){
			// Returns null for a page that hasn't been instantiated yet.
			return listViews.get(index);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built lazily, one per position, each with its own adapter and an empty
			// image whose click retries the full refresh.
			View v = views.get(position);
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				v = inflater.inflate(R.layout.layout_listview_nothing, null);
				ListView listView = (ListView) v.findViewById(R.id.listView);
				if (position == 0){
					iv_nothing_dy = (ImageView)v.findViewById(R.id.iv_nothing);
					System.out.print(">>>>>>>>>>>>>>>>!11");
					iv_nothing_dy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							refresh(dj_ID);
						}
					});
					listView.setAdapter(developmentsAdapter);
				}else if (position == 1){
					iv_nothing_ch = (ImageView)v.findViewById(R.id.iv_nothing);
					iv_nothing_ch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							refresh(dj_ID);
						}
					});
					listView.setAdapter(chapersAdapter);
					// Plays the shared chapterListData starting at the clicked row; each item must
					// be a ChaptersData for the cast to work.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

							AlbumChaptersListData item = new AlbumChaptersListData();
							item.album = ((ChaptersData) chapterListData.get(position)).album;
							item.mList = chapterListData;
							PlayManager.getInstance().play(item, position, view.getContext());
						}
					});
				}else if (position == 2){
					iv_nothing_album = (ImageView)v.findViewById(R.id.iv_nothing);
					iv_nothing_album.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							refresh(dj_ID);
						}
					});
					listView.setAdapter(albumAdapter);
				}else{
					listView.setAdapter(null);
				}
				listViews.set(position, listView);
				views.set(position, v);
			}
			// The page view itself is the key object, matched by isViewFromObject.
			container.addView(v, 0);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives.
			return null;
		}

		private ArrayList<View> views;
		private ArrayList<ListView> listViews;
	}

	/**
	 * Each loader has its own codes: two refresh the page's list and one marks failure, while 1001
	 * only re-notifies the chapter adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// super runs first, so the message's normal handling happens before the switch.
			super.dispatchMessage(msg);
			switch (msg.what) {
				// 动态加载完成
				case 12300:
				case 12302:
				{
					refreshDevelopmentList();
					if (onLoadingListener != null) {
						onLoadingListener.onLoadingOver(true);
					}
					break;
				}
				// 专辑加载完成
				case 230:
				case 232:

					refreshAlbumList();
					break;
				// 节目加载完成
				case 2630:
				case 2632:
					refreshChaptersList();
					break;
				case 1001:
				{
					if (chapersAdapter != null){
						chapersAdapter.notifyDataSetChanged();
					}
					break;
				}
				// 动态加载失败
				case 12301:
				{
					if(iv_nothing_dy != null){
						// arg1 of -99999 picks the load-error picture and any other value the
						// no-content one; the image stays hidden if rows already exist.
						iv_nothing_dy.setImageResource(msg.arg1==-99999?R.drawable.load_error:R.drawable.icon_nomessage);
						iv_nothing_dy.setVisibility(developmentsAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
					}
					if (onLoadingListener != null) {
						onLoadingListener.onLoadingOver(false);
					}
					break;
				}
				// 专辑加载失败
				case 231:
				{
					if(iv_nothing_album != null){
						iv_nothing_album.setImageResource(msg.arg1==-99999?R.drawable.load_error:R.drawable.icon_nomessage);
						iv_nothing_album.setVisibility(albumAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
					}
					break;
				}
				// 节目加载失败
				case 2631:
				{
					if(iv_nothing_ch != null){
						iv_nothing_ch.setImageResource(msg.arg1==-99999?R.drawable.load_error:R.drawable.icon_nomessage);
						iv_nothing_ch.setVisibility(chapersAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
					}
					break;
				}
			}
		}
	};

	@Override
	public void onSearchMoreClick(View widget, String url) {

		if(mViewPager.getCurrentItem() == 0){

			if (djDynamicsPage.hasNext) {
				UpGetDjDynamicsPageData upData = new UpGetDjDynamicsPageData();
				upData.djd = dj_ID;
				upData.pse = "20";
				upData.pno = djDynamicsPage.nextPage;
				djDynamicsPage.refresh(upData);
			}
		}else if(mViewPager.getCurrentItem() == 1){
			djChaptersListPage.refresh(dj_ID, djChaptersListPage.nextPage);
		}
	}

	@Override
	public void playInfoChanged() {
		if (chapersAdapter != null){
			chapersAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void playIndexChanged() {
		if (chapersAdapter != null){
			chapersAdapter.notifyDataSetChanged();
		}
	}

	private ImageView iv_nothing_dy;

	private ImageView iv_nothing_ch;

	private ImageView iv_nothing_album;

	private CommonListAdapter albumAdapter;

	/**
	 * 初始化一个显示当前空布局
	 */
	private LinearLayout initNothingView(int pos) {
		LinearLayout footLayout = new LinearLayout(getActivity());
		footLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		footLayout.setGravity(Gravity.CENTER);
		ImageView iv_nothing = new ImageView(getActivity());
		iv_nothing.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		CommUtils.setImageViewResource(iv_nothing, R.drawable.icon_nomessage);
		iv_nothing.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		switch (pos) {
			case 0:
				iv_nothing_dy = iv_nothing;
				break;
			case 1:
				iv_nothing_ch = iv_nothing;
				break;
			case 2:
				iv_nothing_album = iv_nothing;
				break;

			default:
				break;
		}
		footLayout.addView(iv_nothing);
		return footLayout;
	}

	/**
	 * Gets a start on each refresh but an end only from dynamics results.
	 */
	private IUIInterface.OnLoadingListener onLoadingListener;

	public void setOnLoadingListener(IUIInterface.OnLoadingListener onLoadingListener) {
		this.onLoadingListener = onLoadingListener;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-notifies the chapter adapter on resume so its rows are redrawn.
		if (chapersAdapter != null){
			chapersAdapter.notifyDataSetChanged();
		}
	}

	public ListView getCurList(){
		// Returns a new detached ListView before the pager adapter exists; otherwise the result
		// may be null if the selected page isn't built.
		return adapter !=null ? adapter.getCurListView(mSelectIndex) : new ListView(getActivity());
	}

	private int defaultListHeight = -1;		// listView默认高度
}
