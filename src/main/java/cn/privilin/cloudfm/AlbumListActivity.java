/*
 * Lists albums for one category or tag. onCreate reads an AlbumListData from the intent and
 * requests an AlbumListPage, and mHandler reacts to its results by filling the list or showing the
 * retry view. Tapping the title fetches the album tags once through GetTagsPage and toggles a
 * panel that lays them out three per row. Tapping a tag makes it the current tag and title and
 * requests the list again.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumListData;
import cn.soltetro.protocol.AlbumListPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.protocol.GetTagsData;
import cn.soltetro.protocol.GetTagsPage;
import cn.soltetro.protocol.UpAlbumListData;
import cn.soltetro.protocol.UpGetTagsData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.SettingManager;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 
 * 专辑列表页
 *
 */
public class AlbumListActivity extends BaseSecondFragmentActivity {

	public static final String S_DATA = "DATA";
	
	private ListView listview;
	private View failLayout;
	private LinearLayout layout_classify;
	
	//数据
	private AlbumListData mAlbumListData;
	private AlbumListPage mPage;
	private GetTagsPage mGetTagsPage;//分类页
	
	//适配器
	private CommonListAdapter adpater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the handler with the base activity before any page request is made with it.
		addHandler(mHandler);
		setContentView(R.layout.activity_albumlist);

		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		initWaitGIF();
		initPlayState();
		
		initData();
		InitView();
	}
	
	/**
	 * Once the tag panel is built, no further tag request is sent. The GetTagsPage is created on
	 * first use and reused, with its wait dialog turned off.
	 */
	private void refreshClassifyData(String id, String tag){
		if(!isInitClassifyView){
			UpGetTagsData up = new UpGetTagsData();
			up.rtp = id;
			up.tid = tag;
			if(mGetTagsPage == null){
				mGetTagsPage = new GetTagsPage(null, null, mHandler, this, false);
				mGetTagsPage.setShowWaitDialogState(false);
			}
			mGetTagsPage.refresh(up);
		}
	}

	private void initData(){
		Bundle b = getIntent().getExtras();
		
		if (b != null) {
			mAlbumListData =(AlbumListData) b.getSerializable(S_DATA);
			// The title becomes tappable, opening the tag panel, only when the list has a name.
			if(!TextUtils.isEmpty(mAlbumListData.name)){
				setTitle(mAlbumListData.name);
				mTitleView.setOnClickListener(this);
			}else{
				setTitle("专辑列表");
			}
			refresh();
		}
	}
	
	private void InitView() {
		layout_classify = (LinearLayout)findViewById(R.id.layout_classify);
		listview = (ListView) findViewById(R.id.listview);
		CommUtils.initListView(listview);
		failLayout = (View) findViewById(R.id.failLayout);
		// 实现手势滑动时不加载图片，停止滑动时加载
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// Retry hides the failure view, shows the wait animation and requests the same list again.
		failLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				failLayout.setVisibility(View.GONE);
				showWaitGIF();
				refresh();
			}
		});
	}

	/**
	 * Set after the first successful build so later tag results do not rebuild the panel.
	 */
	private boolean isInitClassifyView = false;
	private void initClassifyView(){
		if(isInitClassifyView){
			return;
		}
		ArrayList<GetTagsData> data = mGetTagsPage.mData;
		if(data != null && data.size() > 0){
			// Drops the first tag from the page's own data before laying out the rest.
			data.remove(0);
			//一行显示三个tag，算出显示多少行
			int itemCount = data.size() / 3 + (data.size() % 3 > 0 ? 1 : 0);
			layout_classify.removeAllViews();
			for(int i = 0; i < itemCount; i++){
				GetTagsData tag1 = data.get(i * 3);
				GetTagsData tag2 = null;
				GetTagsData tag3 = null;
				if(data.size() > i * 3 + 1){
					tag2 = data.get(i * 3 + 1);
				}
				if(data.size() > i * 3 + 2){
					tag3 = data.get(i * 3 + 2);
				}
				View layout = LayoutInflater.from(this).inflate(R.layout.layout_item_classify, null);
				
				TextView tv1 = (TextView)layout.findViewById(R.id.layout_item_classify_tv1);
				tv1.setText(tag1.text);
				// The tag text is stored as the view tag; onClick reads it back to choose the new
				// tag.
				tv1.setTag(tag1.text);
				tv1.setVisibility(View.VISIBLE);
				tv1.setOnClickListener(this);
				if(tag2 != null){
					TextView tv2 = (TextView)layout.findViewById(R.id.layout_item_classify_tv2);
					tv2.setText(tag2.text);
					tv2.setOnClickListener(this);
					tv2.setVisibility(View.VISIBLE);
					tv2.setTag(tag2.text);
					layout.findViewById(R.id.line_1).setVisibility(View.VISIBLE);
					
					// The third cell is filled only when the second exists, and each separator is
					// shown together with the cell after it.
					if(tag3 != null){
						TextView tv3 = (TextView)layout.findViewById(R.id.layout_item_classify_tv3);
						tv3.setText(tag3.text);
						tv3.setVisibility(View.VISIBLE);						
						layout.findViewById(R.id.line_2).setVisibility(View.VISIBLE);
						tv3.setTag(tag3.text);
						tv3.setOnClickListener(this);
					}
					
				}
				layout_classify.addView(layout);
			}
			isInitClassifyView = true;
		}
		
	}
	private void initListView() {
		ArrayList<GeneralBaseData> tdatas = mPage.mData;
		//电台类型的数据按设置筛选
		if(mPage.mData.get(0).type == 2){
			boolean showAll = SettingManager.getInstance().isAvailableChannel();
			tdatas = GeneralListPage.getRadioListByShowAll(tdatas, showAll);
		}
		// The adapter is created once and attached to the list; later results only replace its
		// data.
		if (adpater == null) {
			adpater = new CommonListAdapter(this);
			listview.setAdapter(adpater);
		}
		adpater.setGeneralBaseDataList(tdatas, 6);
		// The click handler keeps the filtered list, so positions match what the adapter shows;
		// clicks at or past its size are ignored.
		final ArrayList<GeneralBaseData> shownData = tdatas;
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 < shownData.size()) {
					shownData.get(arg2).onClick(arg1);
				}
			}
		});
	}
	
	/**
	 * 刷新数据
	 */
	private synchronized void UpData(){
		// For an empty result the list is cleared (once an adapter exists) and a toast is shown.
		if (mPage == null || mPage.mData == null || mPage.mData.size() == 0) {
            if (adpater != null) {
            	ArrayList<GeneralBaseData> tdatas = new ArrayList<GeneralBaseData>();
                adpater.setGeneralBaseDataList(tdatas, 6);
            }
            CommUtils.showToast(this, "没有相应数据");
        } else {
			// With data present, the failure view is hidden, the list is rebuilt and the title
			// switches to the current tag if one is set.
			failLayout.setVisibility(View.GONE);
			initListView();
			
			if(mAlbumListData != null && !TextUtils.isEmpty(mAlbumListData.tag)){
				setTitle(mAlbumListData.tag);
			}
        }
	}
	
	
	public void refresh() {
		UpAlbumListData upData = new UpAlbumListData();
		// The request is built from the current list data, so a changed tag takes effect on the
		// next call. A new page object replaces mPage each time, and its results come back through
		// mHandler.
		upData.tid = mAlbumListData.id;
		upData.tag = mAlbumListData.tag;
		upData.ord = mAlbumListData.order;
		mPage = new AlbumListPage(mAlbumListData.url, upData, mHandler, null, false);
		mPage.setShowWaitDialogState(false);
		mPage.refresh(upData);
	}

	@Override
	protected void onDestroy() {
		// Data is cleared before the base class tears down.
		clearData();
		super.onDestroy();
	}

	private void clearData() {
		if(mPage != null){
			// Empties the page data, passes the empty list to the adapter, then detaches the
			// adapter from the list.
			mPage.mData.clear();
		}
		if (adpater != null) {
			adpater.setGeneralBaseDataList(mPage.mData, 6);
		}
		listview.setAdapter(null);
	}
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped.
			if(AlbumListActivity.this == null || AlbumListActivity.this.isFinishing()){
				return;
			}
			switch (msg.what) {
			// Both of these messages hide the wait animation and rebuild the list from mPage.
			case 250:
			case 252:
				hideWaitGIF();
				UpData();
				break;
			// 标签获取完成
			case 1200:
				initClassifyView();
				break;
			case 251:
				hideWaitGIF();
				// The retry view appears only when nothing is loaded; a list that is already shown
				// stays visible.
				if(mPage == null || mPage.mData.size() == 0){
					failLayout.setVisibility(View.VISIBLE);
				}else{
					failLayout.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.title_left_img:
			titleLeftOnClick(v);
			break;
		case R.id.sec_title_tv:
			// The title asks for the album tags and shows or hides their rows.
			refreshClassifyData("album", mAlbumListData.id);
			changeClassifyShowState();
			break;

		case R.id.layout_item_classify_tv1:
		case R.id.layout_item_classify_tv2:
		case R.id.layout_item_classify_tv3:
			// The chosen tag becomes both the request tag and the title name, then the list is
			// requested again and the panel is toggled closed.
			String s = (String) v.getTag();
			mAlbumListData.tag = s;
			((AlbumListData)mAlbumListData).name = s;
			setTitle(((AlbumListData)mAlbumListData).name);
			refresh();
			changeClassifyShowState();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the tag panel between visible and gone; the title tap and tag taps both go through
	 * here.
	 */
	private void changeClassifyShowState() {
		if(layout_classify.getVisibility() == View.VISIBLE){
			layout_classify.setVisibility(View.GONE);
		}else{
			layout_classify.setVisibility(View.VISIBLE);
		}
	}

}
