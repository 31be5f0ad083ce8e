/*
 * Builds a batch-download screen for one album: the album's chapters are listed with check boxes,
 * and the checked ones are sent to DownloadManager. onCreate reads the URL and id extras and
 * starts loadCacheData on a worker thread. That method walks the album page by page and records
 * each page request, with its row count, in cacheList. Its completion message reaches mHandler,
 * which builds the list and then re-requests each recorded page in order through mPage. Replies
 * (what 200/201/202) replace that page's slice of the shared mChaptersListData. Download results
 * come back to the same handler as message codes.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.ExtraInterface;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.downloadmanager.DownloadData;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import java.util.ArrayList;

public class AlbumDownLoadControlActivity extends BaseSecondFragmentActivity{

	private ListView mListView;
	private TextView btn_download,select_count;
	private ImageView load_error;
	private CheckBox cb_selAll;
	AlbumDownLoadControlAdapter mAdapter;
	/**
	 * Worker that runs the first full load; initIntent creates it once and starts it.
	 */
	private Thread recListView;
	
	private TextView add_msg;
   	private LinearLayout moreLayout;
	
	/**
	 * Set from the first page whose album has a non-empty introduction; its sort_by then becomes
	 * csb for later page requests.
	 */
	private AlbumData album;
	
	// 集数网络接口
	private AlbumDetailsPage mPage;
	// 集数列表数据
	private AlbumChaptersListData mChaptersListData;
	// 要获取的集数缓存列表
	private ArrayList<UploadAlbumData> cacheList = new ArrayList<UploadAlbumData>();
	// 当前加载的集数项
	private int refreshIndex = -1;

	/**
	 * Message codes handled by mHandler; 1 is posted by loadCacheData when its worker finishes,
	 * whether or not the load succeeded.
	 */
	protected static final int MsgWhatLoadCacheCompleted = 1;
	protected static final int MsgWhatInitIntro = 2;
	/**
	 * ADD_Down only shows a toast; the DownLoad_* codes are posted by addLoadThread from the
	 * result of addNoToast (1, -1, -10, -11), and any other result posts nothing.
	 */
	private final int ADD_Down = 100;
    private final int DownLoad_OK = 0;
    private final int DownLoad_Had = 2;
    private final int DownLoad_No_SDcard = 3;
    private final int DownLoad_No_Space = 5;
    protected static final int MsgWhatLoadCacheCompleted_CSB = 4;
    /**
     * Sort key sent with every page request; it stays empty until an album with sort_by has been
     * read.
     */
    private String csb = "";
    
	// 所需要的参数
	private String id;
	/**
	 * Filled from the S_URL and S_ID extras in initIntent and reused for every page request.
	 */
	private String url;
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";
	
	/**
	 * Passed to mPage through setExtraInterface with Index; the handler acts on 200/201/202 only
	 * when msg.arg2 equals that same Index.
	 */
	private class ExtraParam implements ExtraInterface {
		private int index;
		
		public ExtraParam(int index) {
			this.index = index;
		}
		@Override
		public int getExtra() {
			return index;
		}
		
	}
	
	/**
	 * Tag matched against msg.arg2; no shown code changes it from 0.
	 */
	private int Index = 0;
    
	/**
	 * Unregisters the handler that onCreate gave to DownloadManager through setUiHandler, so
	 * download events stop reaching a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null){
			DownloadManager.getInstance().removeHandler(mHandler);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHandler(mHandler);
		setContentView(R.layout.activity_album_download_control);
		
 		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle(R.string.activty_title_batchload);
		initSelcet();

		// Must exist before initIntent, which writes the album id and refresh URL into it and
		// starts the worker that appends rows to it.
		mChaptersListData = new AlbumChaptersListData();

		initIntent(getIntent());
    	initListener();
    	
		DownloadManager.getInstance().setUiHandler(mHandler);
	}

	/**
	 * Binds the select-all box, the count label, the download button and the error image;
	 * initListener depends on these fields being set first.
	 */
	private void initSelcet() {
		cb_selAll = (CheckBox) findViewById(R.id.cb_selAll);
		select_count = (TextView) findViewById(R.id.tv_tip);
		btn_download = (TextView) findViewById(R.id.btn_download);
		load_error = (ImageView) findViewById(R.id.load_err);
		CommUtils.setCacheImageResource(load_error, R.drawable.load_error);
		btn_download.setText("下载");
	}

	private void initListener() {
		load_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load_error.setVisibility(View.GONE);
				// The load fills the list data off the UI thread, so the rows and the more
				// button stay off until its completion sets a new adapter.
				mListView.setAdapter(null);
				add_msg.setVisibility(View.GONE);
				new Thread(){
					public void run() {
						loadCacheData();
					};
				}.start();
			}
		});
		
		cb_selAll.setContentDescription("选择所有节目");
		// Unchecking clears the selection only when every row is selected. The handler's
		// setChecked(false) after a partial selection therefore keeps the rows the user picked.
		cb_selAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0,
					boolean arg1) {
				if (mAdapter != null) {
                   if (arg1) {
                	   cb_selAll.setContentDescription("取消全选");
                		   mAdapter.selectAll(true);
           				   mAdapter.upDateSelectCount();
           				   mAdapter.notifyDataSetChanged();
				} else if (mAdapter.isSelectAll()) {
					cb_selAll.setContentDescription("选择所有节目");
                    mAdapter.selectAll(false);
                    mAdapter.upDateSelectCount();
     				mAdapter.notifyDataSetChanged();
				}
				}

			}
		});
		btn_download.setContentDescription("下载已选节目");
		// Requires at least one checked row. On mobile data, while the data_flow_download_tip
		// preference is still true, a confirm dialog is shown first; confirming sets the
		// preference to false so later downloads skip the prompt.
		btn_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(isHaveLoad()){
					if ((CommUtils.isDataFlowConnect(getApplicationContext()) && PrefUtils
							.getPrefBoolean(AlbumDownLoadControlActivity.this,
									"data_flow_download_tip", true))) {
						ConfirmDialog dialog = new ConfirmDialog(AlbumDownLoadControlActivity.this);
						dialog.setContent("是否确认使用移动流量下载");
						dialog.setOnCancelListener("取消", null);
						dialog.setOnConfirmListener("确认",
								new CustomDialogInterface.onConfirmListener() {

									@Override
									public void onClick(View v) {
										PrefUtils
										.setPrefBoolean(
												v.getContext(),
												"data_flow_download_tip",
												false);
										showWaitDialog("正在添加到下载队列,请稍后");
										addLoadThread();
									}
								});
						dialog.show();
					} else {
						showWaitDialog("正在添加到下载队列,请稍后");
						addLoadThread();
					}
				}else{
					Toast.makeText(arg0.getContext(), "请选择要下载的内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		setContentDescription("专辑列表反序加载");
	}

	/**
	 * Runs on every load-completion message. getFooterViewsCount keeps the footer, moreLayout and
	 * add_msg from being created twice, but the adapter is rebuilt each time.
	 */
	private void initView() {
    	mListView = (ListView) findViewById(R.id.listView);

		if(mListView.getFooterViewsCount() == 0){
			View footView = LayoutInflater.from(this).inflate(R.layout.bottom_item_addmore, null);
			mListView.addFooterView(footView);
			moreLayout = (LinearLayout) footView.findViewById(R.id.moreLayout);
			add_msg = (TextView) footView.findViewById(R.id.add_msg);
			// Loads the next page: the request uses moreData.id, or "1" when there is none, and
			// becomes the only cacheList entry, with refreshIndex 0. No count is assigned, so with
			// a zero count the reply is appended after de-duplication rather than replacing a
			// slice.
			add_msg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(mPage != null){
						add_msg.setVisibility(View.GONE);
						UploadAlbumData uploadAlbumData = new UploadAlbumData();
						uploadAlbumData.amd = id;
						uploadAlbumData.csb = csb;
						if(mChaptersListData.moreData != null){
							uploadAlbumData.pno = ((MoreData)mChaptersListData.moreData).id;
						}else{
							uploadAlbumData.pno = "1";
						}
						refreshIndex = 0;
						cacheList.clear();
						// Drops queued replies that refer to the old cacheList, so they cannot be
						// applied against the new one-entry list.
						mHandler.removeCallbacksAndMessages(null);
						cacheList.add(uploadAlbumData);
						mPage.refresh(cacheList.get(refreshIndex));
					}
				}
			});
		}
		
        mAdapter = new AlbumDownLoadControlAdapter(this, mChaptersListData, cb_selAll, select_count, mListView);
        mListView.setAdapter(mAdapter);
        // The adapter's work is paused while the list scrolls and resumed once it is idle.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// 当不滚动时,重新启动
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {			// 空闲状态
					if (mAdapter != null) {
						mAdapter.pauseWork(false);
					}
				} else {
					if (mAdapter != null) {
						mAdapter.pauseWork(true);
					}
				}

			}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Work also resumes at the top or bottom edge, e.g. first 10, visible 5, total
					// 15 gives 10 + 5 == 15.
					if ((firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0)
							|| (firstVisibleItem == 0)) {
							if (mAdapter != null) {
								mAdapter.pauseWork(false);
						}
					}
				}
			});
    }
	
	/**
	 * Without extras the method only logs. No load starts, so initView never runs and mListView
	 * stays null.
	 */
	private void initIntent(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {
			url = b.getString(S_URL);
			id = b.getString(S_ID);
			mChaptersListData.album.id = id;
			mChaptersListData.refreshUrl = url;

			LogUtils.DebugLog("请传入正确的参数：" + url + " " + id);
			if(recListView == null){
				recListView = new Thread(){
					public void run() {
						loadCacheData();
					};
				};
			}
			recListView.start();
		} else {
			LogUtils.DebugLog("请传入正确的参数：" + url + " " + id);
		}
	}

	/**
	 * 加载所有的缓存数据
	 */
	private void loadCacheData() {
		// Runs on a worker thread. Each AlbumDetailsPage is built with a null handler and its
		// mData is read right away, starting from page "1".
		try {
			UploadAlbumData uploadAlbumData = new UploadAlbumData();
			uploadAlbumData.pno = "1";
			uploadAlbumData.amd = id;
			uploadAlbumData.csb = csb;
			// The loop ends on an empty page, on no moreData, or when the next page number is not
			// above the current one (pno "3" with more id "3" stops). This keeps a repeated page
			// number from looping forever.
			while (true) {
				AlbumDetailsPage page = new AlbumDetailsPage(url, uploadAlbumData, null, null, true);
				
				if(page.mData.size() <= 0 || page.mData.get(0).mData.mList.size() <= 0) {
					break;
				}
				
				AlbumChaptersListData list = page.mData.get(0).mData;
				if (album == null && !TextUtils.isEmpty(list.album.introduction)) {
					album = list.album;
					csb = album.sort_by;
					mChaptersListData.album = album;
				}
				// count records how many rows this page added, so getPos can later find the slice
				// to replace when the page is fetched again.
				uploadAlbumData.count = list.mList.size();
				mChaptersListData.mList.addAll(list.mList);
				mChaptersListData.moreData = list.moreData;
				cacheList.add(uploadAlbumData);
				if(list.moreData == null) {
					// 当前已加载完成
					break;
				} else if (CommUtils.convert2int(((MoreData)list.moreData).id) <= CommUtils.convert2int(uploadAlbumData.pno)) {
					// 加载页码在减少
					LogUtils.d("albumInfo", "更多的页码小于当前页面，退出循环 moreData: " + ((MoreData)list.moreData).id + " " + uploadAlbumData.pno);
					break;
				} else {
					uploadAlbumData = new UploadAlbumData();
					uploadAlbumData.amd = id;
					uploadAlbumData.csb = csb;
					uploadAlbumData.pno = ((MoreData)list.moreData).id;
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		if(mHandler != null){
			mHandler.sendEmptyMessage(MsgWhatLoadCacheCompleted);
		}
		
	}/**
	 * 加载所有的缓存数据
	 */
	private void loadCacheData_CSB() {
		// Same page walk as loadCacheData, except that finding the album does not change csb, and
		// it finishes with MsgWhatLoadCacheCompleted_CSB.
		try {
			UploadAlbumData uploadAlbumData = new UploadAlbumData();
			uploadAlbumData.pno = "1";
			uploadAlbumData.amd = id;
			uploadAlbumData.csb = csb;
			while (true) {
				AlbumDetailsPage page = new AlbumDetailsPage(url, uploadAlbumData, null, null, true);
				
				if(page.mData.size() <= 0 || page.mData.get(0).mData.mList.size() <= 0) {
					break;
				}
				
				AlbumChaptersListData list = page.mData.get(0).mData;
				if (album == null && !TextUtils.isEmpty(list.album.introduction)) {
					album = list.album;
					mChaptersListData.album = album;
				}
				uploadAlbumData.count = list.mList.size();
				mChaptersListData.mList.addAll(list.mList);
				mChaptersListData.moreData = list.moreData;
				cacheList.add(uploadAlbumData);
				if(list.moreData == null) {
					// 当前已加载完成
					break;
				} else if (CommUtils.convert2int(((MoreData)list.moreData).id) <= CommUtils.convert2int(uploadAlbumData.pno)) {
					// 加载页码在减少
					LogUtils.d("albumInfo", "更多的页码小于当前页面，退出循环 moreData: " + ((MoreData)list.moreData).id + " " + uploadAlbumData.pno);
					break;
				} else {
					uploadAlbumData = new UploadAlbumData();
					uploadAlbumData.amd = id;
					uploadAlbumData.csb = csb;
					uploadAlbumData.pno = ((MoreData)list.moreData).id;
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		if(mHandler != null){
			mHandler.sendEmptyMessage(MsgWhatLoadCacheCompleted_CSB);
		}
		
	}

	/**
	 * With add false it only updates the footer and redraws. With add true it merges mPage's first
	 * result into mChaptersListData.
	 */
	public void initChapterList(boolean add) {
		if (add && mPage.mData.size() > 0) {
			
			AlbumChaptersListData data = mPage.mData.get(0).mData;
			// 更新更多消息
			if(refreshIndex == cacheList.size() - 1) {
				mChaptersListData.moreData = data.moreData;
				mAdapter.notifyDataSetChanged();
			}
			
			if (!TextUtils.isEmpty(data.album.introduction)) {
				album = data.album;
				mChaptersListData.album = album;
				mAdapter.notifyDataSetChanged();
			}

			// Replaces the old rows for this page: with counts [20, 20] and refreshIndex 1, pos is
			// 20. Up to 20 rows are removed from index 20 and the new rows are inserted there.
			if (refreshIndex >= 0 && refreshIndex < cacheList.size()) {
				// 移除重复项
				UploadAlbumData d = cacheList.get(refreshIndex);
				int pos = getPos();
				if (pos >= 0 && d.count > 0) {
					LogUtils.d("albumInfo", "remove begin: start: " + pos + " count: " + d.count + " size: " + (mChaptersListData.mList.size()));
					for (int i = 0; i < d.count; i++) {
						// Stops removing once the list is shorter than pos plus the rows already
						// removed, so a shrunken list does not throw.
						if(mChaptersListData.mList.size() > pos)
							mChaptersListData.mList.remove(pos);
					}
					LogUtils.d("albumInfo", "remove end: start: " + pos + " count: " + d.count + " size: " + (mChaptersListData.mList.size()));
					addData2List(data, mChaptersListData, pos);
					
					// 重新获取网络的个数
					d.count = data.mList.size();
				} else {
					addData2List(data, mChaptersListData, -1);
					
					// 重新获取网络的个数
					d.count = data.mList.size();
				}
			} else {
				// With no active refresh cycle (refreshIndex -1 or past the end), rows are
				// appended after de-duplication.
				addData2List(data, mChaptersListData, -1);
			}
		}
		if(mChaptersListData.moreData != null) {
			moreLayout.setVisibility(View.VISIBLE);
		} else {
			moreLayout.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Picks up the album's sort_by after each reply, so the next footer request sends the current
	 * sort key.
	 */
	private void initCSB(){
		if(album != null){
			csb = album.sort_by;
		}
	}

	/**
	 * 计算当前数据开始移除的位置
	 */
	private int getPos() {
		// Sums the counts of the pages before refreshIndex: counts 20, 20, 15 with refreshIndex 2
		// give 40. refreshIndex -1, or one not below cacheList.size(), gives 0.
		int pos = 0;
		if (refreshIndex < cacheList.size()) {
			for (int i = 0; i < refreshIndex; i++) {
				pos += cacheList.get(i).count;
			}
		}
		return pos;
	}

	/**
	 * 将src的数据不重复的添加到dst列表中
	 */
	private void addData2List(AlbumChaptersListData src,
			AlbumChaptersListData dst,int pos) {
		// Each src row is compared by equals with every dst row, and rows already present are
		// skipped. New rows go to consecutive slots from pos (20, 21, …), keeping their order;
		// index counts only real insertions. A pos of -1 or beyond the end appends.
		int index = 0;
		for (int i = 0; i < src.mList.size(); i++) {
			boolean find = false;
			for (int j = 0; j < dst.mList.size(); j++) {
				if (src.mList.get(i).equals(dst.mList.get(j))) {
					find = true;
					break;
				}
			}
			if (!find) {
				if(pos >= 0 && (pos + index) <= dst.mList.size()){
					dst.mList.add(pos + index,src.mList.get(i));
					index ++ ;
				}else{
					dst.mList.add(src.mList.get(i));
				}
			}
		}
	}
	
    /**
     * Created as a field of the activity, so it runs on the main thread. Messages arriving after
     * finish() are ignored.
     */
    public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(AlbumDownLoadControlActivity.this.isFinishing())
				return;
		    	switch(msg.what){
		    	// After merging a reply it fetches the next cached page. After the last one it
		    	// resets refreshIndex to -1 and clears cacheList, so later footer replies take the
		    	// append path.
		    	case 200:
	    		case 202:
	    			LogUtils.d("MSG_WHAT_DATA_NOT_CHANGE");
	    			if(msg.arg2 == Index){
	    				load_error.setVisibility(View.GONE);
	    				initChapterList(true);
	    				initCSB();
	    				add_msg.setVisibility(View.VISIBLE);
	    				// 开始加载下一个
	    				if(refreshIndex < cacheList.size() - 1) {
	    					++refreshIndex;
	    					mPage.refresh(cacheList.get(refreshIndex));
	    				} else {
	    					refreshIndex = -1;
	    					cacheList.clear();
	    				}
	    				mAdapter.notifyDataSetChanged();
	    				if(mAdapter.isSelectAll()){
	    					cb_selAll.setChecked(true);
	    				}else{
	    					cb_selAll.setChecked(false);
	    				}
	    				
	    			}
	    			break;
		    	// Failure reply: the error image appears only when no rows exist, and the footer
		    	// is shown again so the user can retry.
		    	case 201:
	    			if(msg.arg2 == Index){
	    				if(mChaptersListData == null || mChaptersListData.mList.size() == 0){
	    					load_error.setVisibility(View.VISIBLE);
	    				}else{
			    			load_error.setVisibility(View.GONE);
	    				}
		    			add_msg.setVisibility(View.VISIBLE);
	    			}
	    			break;
			// Builds the list, shows the gathered rows, then refreshes the cached pages from index
			// 0 through a handler-bound mPage. If nothing was gathered, a page-1 entry is added so
			// a fetch still happens. The footer click checks mPage against null because mPage is
			// set only here.
			case MsgWhatLoadCacheCompleted:
			{
				LogUtils.d("MsgWhatLoadCacheCompleted");
				initView();
				initChapterList(false);
				if (cacheList.size() == 0) {
					UploadAlbumData uploadAlbumData = new UploadAlbumData();
					uploadAlbumData.pno = "1";
					uploadAlbumData.amd = id;
					uploadAlbumData.csb = csb;
					cacheList.add(uploadAlbumData);
				}
		
				refreshIndex = 0;
				mPage = new AlbumDetailsPage(url, cacheList.get(refreshIndex),
						mHandler, AlbumDownLoadControlActivity.this, true);
				mPage.setExtraInterface(new ExtraParam(Index));
				mPage.setShowWaitDialogState(false);
				mPage.refresh(cacheList.get(refreshIndex));
				
				if(mChaptersListData.mList.size() > 0){
				}
				mAdapter.clearDeleteState();
		        mAdapter.notifyDataSetChanged();
		
		
			}
				break;
			case MsgWhatLoadCacheCompleted_CSB:
			{
				LogUtils.d("MsgWhatLoadCacheCompleted_CSB");
				initView();
				initChapterList(false);
				if (cacheList.size() == 0) {
					UploadAlbumData uploadAlbumData = new UploadAlbumData();
					uploadAlbumData.pno = "1";
					uploadAlbumData.amd = id;
					uploadAlbumData.csb = csb;
					cacheList.add(uploadAlbumData);
				}
		
				refreshIndex = 0;
				mPage = new AlbumDetailsPage(url, cacheList.get(refreshIndex),
						mHandler, AlbumDownLoadControlActivity.this, true);
				mPage.setExtraInterface(new ExtraParam(Index));
				mPage.setShowWaitDialogState(false);
				mPage.refresh(cacheList.get(refreshIndex));
				
				if (mChaptersListData.mList.size() > 0) {
				}
				mAdapter.clearDeleteState();
		        mAdapter.notifyDataSetChanged();
		
		
			}
			break;
			case ADD_Down:
				CommUtils.showToast(AlbumDownLoadControlActivity.this, "全部添加到下载任务");
				break;
                
                // Each download result hides the wait dialog shown by the download button before
                // its toast.
                case DownLoad_OK:
                	hideWaitDialog();
                	CommUtils.showToast(AlbumDownLoadControlActivity.this, "添加到下载列表");
                	mAdapter.clearDeleteState();
                	mAdapter.notifyDataSetChanged();
                    break;
                case DownLoad_Had:
                	
                	hideWaitDialog();
                	CommUtils.showToast(AlbumDownLoadControlActivity.this, "您已下载过此专辑");
                	mAdapter.clearDeleteState();
                	mAdapter.notifyDataSetChanged();
                    break;
                case DownLoad_No_SDcard:
                	hideWaitDialog();
                	CommUtils.showToast(AlbumDownLoadControlActivity.this, "请插入SD卡");
                	mAdapter.clearDeleteState();
                	mAdapter.notifyDataSetChanged();
                	break;
                case DownLoad_No_Space:
                	hideWaitDialog();
                	CommUtils.showToast(AlbumDownLoadControlActivity.this, "存储空间不足");
                	mAdapter.clearDeleteState();
                	mAdapter.notifyDataSetChanged();
                	break;
				
			// msg.obj is expected to be a DownloadData. The chapter with the same id gets
			// downloadState 0. A failed cast or a null id is caught and printed, and the adapter
			// still redraws.
			case 1001:
				try {
					if(mChaptersListData != null)
					{
						DownloadData dd = (DownloadData)msg.obj;
						for(int i = 0; i < mChaptersListData.mList.size(); i++)
						{
							ChaptersData cData = (ChaptersData) mChaptersListData.mList.get(i);
							if(cData.id.equals(dd.id))
							{
								cData.downloadState = 0;
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}

	        		break;
			}
		    	
		    };
	};


	private void addLoadThread() {
		final DownloadManager manager = DownloadManager.getInstance();
		final ArrayList<GeneralBaseData> downList = new ArrayList<GeneralBaseData>();
		
		
		// The isDelete flags line up by index with mChaptersListData.mList; flags beyond the list
		// size are skipped. The list is built here on the main thread, so the worker never reads
		// adapter state.
		ArrayList<Boolean> isDelete = mAdapter.getIsDelete();
		for (int i = 0; i < isDelete.size(); i++) {
			if (isDelete.get(i)
					&& mChaptersListData.mList.size() > i) {
				downList.add(mChaptersListData.mList.get(i));
			}
			
		}
		new Thread() {
			public void run() {
				super.run();
				
                int isadd = manager.addNoToast(downList,AlbumDownLoadControlActivity.this);
                if(isadd == 1)
                {
                	mHandler.sendEmptyMessage(DownLoad_OK);
                }
                else if(isadd == -1)
                {
                	mHandler.sendEmptyMessage(DownLoad_Had);
                }
                else if(isadd == -10)
                {
                	mHandler.sendEmptyMessage(DownLoad_No_SDcard);
                }
                else if(isadd == -11)
                {
                	mHandler.sendEmptyMessage(DownLoad_No_Space);
                }
			}
		}.start();
	}
	
	/**
	 * 是否有选择下载项
	 */
	public boolean isHaveLoad(){
		
		// Returns false when the list has not been built yet, and true as soon as any row flag is
		// set.
		boolean ishave = false;
		if(mAdapter == null){
			return ishave;
		}
		ArrayList<Boolean> isDelete = mAdapter.getIsDelete();
		for(int i = 0; i < isDelete.size(); i++){
			if(isDelete.get(i)){
				ishave = true;
				break;
			}
		}
		
		return ishave;
	}

}
