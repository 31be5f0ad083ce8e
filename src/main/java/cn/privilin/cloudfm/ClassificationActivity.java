/*
 * Shows the albums of one category passed in the launching intent under DATA, with optional tag
 * tabs and a sort bar above the list. onCreate builds the title bar, sort fragment, list view and
 * bottom container before initData, which needs title2Fragment, adapter and waitLayout to exist.
 * Tag and album requests go through GetTagsPage and AlbumListPage, which report back via the
 * shared handler. Its message codes refresh the tabs, fill the adapter, hide the wait view and
 * choose the empty or error image. Tab changes start a new album request, while sort changes only
 * re-sort the data already loaded.
 */
package cn.privilin.cloudfm;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.soltetro.protocol.AlbumListData;
import cn.soltetro.protocol.AlbumListPage;
import cn.soltetro.protocol.GetTagsPage;
import cn.soltetro.protocol.UpAlbumListData;
import cn.soltetro.protocol.UpGetTagsData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.fragments.ClassificationTitle2Fragment;
import cn.privilin.cloudfm.fragments.ClassificationTitleFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

public class ClassificationActivity extends BaseFragmentActivity {

	/**
	 * Intent extra key under which initData expects a serialized AlbumListData.
	 */
	public final static String DATA = "base_data";
	private ListView listView;
	private GetTagsPage getTagsPage;
	private AlbumListPage albumListPage;
	private ClassificationTitleFragment titleFragment;
	private ClassificationTitle2Fragment title2Fragment;
	private ClassificationListAdapter adapter;
	private AlbumListData albumListData;
	private View waitLayout;

	private View bottomLayout;
	private ImageView iv_nothing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classification);
		init();
		initPlayState();
		initSubTitle();
		initListView();
		initBottomView();
		// Must stay last: it uses title2Fragment, adapter, waitLayout and iv_nothing, which the
		// calls above create.
		initData();
	}

	private void initData() {
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			albumListData = (AlbumListData) bd.getSerializable(DATA);
			// Title falls back from name to tag to a fixed caption.
			if (!TextUtils.isEmpty(albumListData.name)) {
				setTitle(albumListData.name);
			} else if (!TextUtils.isEmpty(albumListData.tag)) {
				setTitle(albumListData.tag);
			} else {
				setTitle("专辑列表");
			}
			//判断是否需要显示tab导航栏
			if(albumListData.with_category_title){
				// initTabTitle runs first because refreshTags calls refreshTabTitle, which uses
				// titleFragment before checking it for null.
				initTabTitle();
				refreshTags();
			}
			// The first list load always uses the tag from the intent, whether or not tabs are
			// shown.
			refreshListData(albumListData.tag);
			//判断二级排序状态
			if(!TextUtils.isEmpty(albumListData.order)){
				// Any non-empty order other than "hot" maps to SORT_MOST. For example, "hot" gives
				// 2 and anything else gives 3. The same value checks the sort bar and sets the
				// adapter's mode.
				int pos = TextUtils.equals(albumListData.order, "hot") ? ClassificationListAdapter.SORT_HOT : ClassificationListAdapter.SORT_MOST;
				title2Fragment.check(pos);
				adapter.setCurSortMode(pos);
			}
		}
	}
	
	
	/**
	 * 获取标签
	 */
	private void refreshTags() {
		// Request parameters: resource type "album" and the category id from the intent.
		UpGetTagsData up = new UpGetTagsData();
		up.rtp = "album";
		up.tid = albumListData.id;
		// The tags page is created once and reused. On creation the tabs are filled from whatever
		// mData it already holds, and message 1200 fills them again when the request finishes.
		if (getTagsPage == null) {
			getTagsPage = new GetTagsPage(null, up, handler, null, true);
			getTagsPage.setShowWaitDialogState(false);
			refreshTabTitle();
		}
		getTagsPage.refresh(up);
	}
	
	
	
	private void refreshTabTitle(){
		// Sets the default position before handing over the tag list, so it reflects the current
		// tags.
		titleFragment.setDefaultPos(getDeaultTagsPos());
		if(titleFragment != null){
			titleFragment.refresh(getTagsPage.mData);
			if(!TextUtils.isEmpty(getTagsPage.type_name)){
			}
		}
	}
	
	/**
	 * 获取默认选中tag的位置，从 getTagsPage 里面计算
	 */
	private int getDeaultTagsPos() {
		// Defaults to the first tab. The result is 0 when no tag name equals albumListData.tag,
		// and also when reading mData throws, since the exception is only printed. For example,
		// tags [A, B, C] with tag "B" give 1.
		int ret = 0;
		try {
			for (int i = 0; i < getTagsPage.mData.size(); i++) {
				if (TextUtils.equals(getTagsPage.mData.get(i).name, albumListData.tag)) {
					ret = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private void refreshListData(String tag) {
		UpAlbumListData up = new UpAlbumListData();
		up.tid = albumListData.id;
		up.tag = tag;
		up.ord = albumListData.order;
		// A new page is made on each call, so the handler's case 250 always reads the most
		// recently requested tag's data.
		albumListPage = new AlbumListPage(null, up, handler, null, true);
		albumListPage.setShowWaitDialogState(false);
		// Shows any data the new page already holds before the request completes.
		if (albumListPage.mData != null) {
			adapter.refresh(albumListPage.mData);
		}
		// Shows the wait view and hides the empty image until the handler reports an outcome.
		waitLayout.setVisibility(View.VISIBLE);
		iv_nothing.setVisibility(View.GONE);
		albumListPage.refresh(up);
	}

	private void initBottomView() {
		// Puts the list layout inflated in initListView into the fragment3 container, so
		// initListView must run first.
		FrameLayout bottom = (FrameLayout) findViewById(R.id.fragment3);
		bottom.removeAllViews();
		bottom.addView(bottomLayout);
	}

	private void initSubTitle() {
		// Guard keeps a single sort fragment attached.
		if (title2Fragment == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			title2Fragment = new ClassificationTitle2Fragment();
			title2Fragment.setListener(new ClassificationTitle2Fragment.onTitleCheckListener() {

				@Override
				public void onCheck(int pos) {
					if(adapter != null){
						adapter.setCurSortMode(pos);
						// Re-sorts a fresh copy of the current page data in the new mode, with no
						// new request. The empty image appears only when the list is empty and no
						// load is in progress.
						adapter.refresh(albumListPage.mData);
						listView.setSelectionAfterHeaderView();
						iv_nothing.setVisibility(adapter.getCount() <= 0 && waitLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
					}
				}
			});
			ft.replace(R.id.fragment2, title2Fragment);
			ft.commitAllowingStateLoss();
		}
	}

	private void initTabTitle() {
		if(titleFragment == null){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			titleFragment = new ClassificationTitleFragment();
			titleFragment.init(new ClassificationTitleFragment.onTabChangeListener() {
	
				@Override
				public void onchanged(String name, int pos) {
					adapter.refresh(null);
					refreshListData(name);
					titleFragment.changeTo(pos);
				}
			});
			ft.replace(R.id.fragment1, titleFragment);
			ft.commitAllowingStateLoss();
		}
	}

	private void init() {
		initTitleBar();
		setTitle("分类");
		waitLayout = findViewById(R.id.waitLayout);
	}

	private void initListView() {
		// Inflated without a parent; initBottomView attaches it later.
		bottomLayout = LayoutInflater.from(this).inflate(R.layout.layout_listview_nothing, null);
		listView = (ListView) bottomLayout.findViewById(R.id.listView);
		iv_nothing = (ImageView) bottomLayout.findViewById(R.id.iv_nothing);
		// Starts with the load-error icon; the handler swaps it for the no-message icon on some
		// results.
		iv_nothing.setImageResource(R.drawable.load_error);
		iv_nothing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断是否需要显示tab导航栏
				if(albumListData.with_category_title){
					initTabTitle();
					refreshTags();
				}
				refreshListData(albumListData.tag);
				//判断二级排序状态
				if(!TextUtils.isEmpty(albumListData.order)){
					int pos = TextUtils.equals(albumListData.order, "hot") ? ClassificationListAdapter.SORT_HOT : ClassificationListAdapter.SORT_MOST;
					title2Fragment.check(pos);
					adapter.setCurSortMode(pos);
				}
			}
		});
		
		
		listView.setFastScrollAlwaysVisible(false);
		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setVerticalScrollBarEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setFadingEdgeLength(0);
		listView.setSelected(false);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_bg)));
		// 16dp divider converted to pixels for this device.
		listView.setDividerHeight(CommUtils.dip2px(this, 16.0f));
		adapter = new ClassificationListAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Receives result codes from both pages; all branches run on the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// The superclass dispatch runs first, then the code is handled below.
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 标签获取完成
			case 1200:
				refreshTabTitle();
				break;
			// 专辑列表获取成功
			case 250:
				// Success: the adapter copies and sorts the page data; the empty image shows only
				// if no rows result.
				adapter.refresh(albumListPage.mData);
				waitLayout.setVisibility(View.GONE);
				iv_nothing.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				break;
			case 252: {
				// Same as success, except the list is not refilled and the no-message icon is
				// used.
				waitLayout.setVisibility(View.GONE);
				iv_nothing.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				iv_nothing.setImageResource(R.drawable.icon_nomessage);
				break;
			}
			case 251: {
				waitLayout.setVisibility(View.GONE);
				iv_nothing.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				// arg1 == -99999 selects the load-error icon; any other arg1 shows the no-message
				// icon.
				if (msg.arg1 == -99999) {
					iv_nothing.setImageResource(R.drawable.load_error);
				} else {
					iv_nothing.setImageResource(R.drawable.icon_nomessage);
				}
				break;
			}
			default:
				break;
			}
		}

	};
	
	
	

}
