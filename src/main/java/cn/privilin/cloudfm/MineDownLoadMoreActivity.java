/*
 * Lists the downloaded audio files of one folder, whose path and title come from the launching
 * Intent's extras. Tapping a row plays that file; in edit mode, taps mark rows, and the marked
 * files can be deleted after a confirmation dialog. The folder is first read on a background
 * thread, and the Handler built in the constructor then hands the new list to the adapter.
 * mFileList and each entry's mIsDelete flag are the state shared by the row listener, the
 * select-all checkbox, select, isAllSelect and delete. Leaving through the title back button or
 * the back key returns the folder path to the caller as the activity result.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.FileUtils.FileData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import java.io.File;
import java.util.ArrayList;

public class MineDownLoadMoreActivity extends BaseSecondFragmentActivity implements PlayManager.IPlayInfoChangeCallback
{
	public static final String Title = "Title";
	public static final String FoldPaht = "FoldPaht";
	
	public ArrayList<FileData> mFileList = new ArrayList<FileData>();
	private AodListData mAodListData = new AodListData();
	public DownLond_Adapter1 mDownload_adapter1 = null;
	private ListView listView;
	private boolean isEditState = false;
	private RelativeLayout edit_bar;
	private CheckBox select_check;
	private Button delete_btn, cancel_btn;
	private TextView useSpace_tv;
	private LinearLayout edit_ll;
	private String titleText, foldPath = "";
	private boolean order = true;
	
	// 以下处理ui异步处理
	private Handler mHandler;
	private final int InitDataOK = 101;
		
	public MineDownLoadMoreActivity()
	{
		// The Handler is bound to the looper of the thread that constructs the activity, so
		// handleMessage touches the views there and not on the loader thread; every message is
		// treated as "load finished".
		mHandler = new Handler(){   
		    public void handleMessage(Message msg) {   
		    	super.handleMessage(msg);
				// A load can finish after the user has left, so a finishing activity is not
				// updated.
				if(isFinishing())
		    		return;
				hideWaitGIF();
				if(mDownload_adapter1 != null)
				{
					// initData assigns a new list object, so the adapter must be handed the new
					// reference; notifyDataSetChanged alone would keep drawing the old list.
					mDownload_adapter1.setDownloadFileList(mFileList);
					mDownload_adapter1.notifyDataSetChanged();
				}
		    }   			
		}; 
	}
			
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addHandler( mHandler );
		setContentView(R.layout.activity_downloadmore); 
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
		initTitleBar();
		initWaitGIF();
		initPlayState();
		
		// initView must run before initIntent, which writes to select_check and useSpace_tv;
		// initIntent must run before initlistAdapter, which needs foldPath for the album logo.
		initView();
		initIntent();
		//获取节目数据
		initlistAdapter();
		initDataByThread(true);
		
	}
	
	private void initlistAdapter()
	{
		mDownload_adapter1 = new DownLond_Adapter1(this,mFileList);
		
		AlbumMessageData data = AlbumMessageData.getMessage(foldPath);
		// A folder with a stored, non-empty logo gets that image on its rows.
		if(data != null && !data.logo.equals(""))
		{
			mDownload_adapter1.setLogo(data.logo);
		}
		listView.setAdapter(mDownload_adapter1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
					
					// The row's own select icon is switched at once, so the mark shows without
					// waiting for a full redraw.
					ImageView imageView = (ImageView) view.findViewById(R.id.select_button);
					
						
					FileData data = mFileList.get(position);
					if(isEditState)
					{ // 在编辑状态下只用于多选
						
						// Back-path entries are never markable, so select-all and counts ignore
						// them.
						if(!data.isBackPath){// 是返回的TextView,不能编辑
							
							if(data.mIsDelete){
								imageView.setVisibility(View.VISIBLE);
								CommUtils.setViewBackgroundResource(imageView,R.drawable.page_6_12);
								data.mIsDelete = false;
							}else{
								imageView.setVisibility(View.VISIBLE);
								CommUtils.setViewBackgroundResource(imageView,R.drawable.page_6_11);
								data.mIsDelete = true;
							}
							if(isAllSelect())
							{ // 全部选中
								// Checking the box fires its listener, which runs select(true);
								// unchecking it here leaves other marks alone, because that
								// listener clears marks only when all were selected.
								updateSelectCheck(true);
							}else{
								updateSelectCheck(false);
							}
							
							mDownload_adapter1.setDownloadFileList(mFileList);
							mDownload_adapter1.notifyDataSetChanged();
						}
						
					}else{
						if(position < mFileList.size())
						{
							// The file's download record is removed before playback starts;
							// getAodListIndex maps the tapped file to its index in the converted
							// play list.
							DownLoadRecordManager.getInstance().deleteRecord(data.filePath);
							ActivityUtils.startPlayActivity(
									MineDownLoadMoreActivity.this,
									mAodListData, getAodListIndex(data), view, true);
							LogUtils.d("download to play2 "+mAodListData.programName);
						}else{
							LogUtils.DebugLog("Magina data is empty!");
						}
					}
				}
		});
	}
	
	/**
	 * The parameter shadows the field; only the value passed in decides the sort order of this
	 * load.
	 */
	private void initDataByThread(final boolean order){
		new Thread(){
			public void run()
			{
				super.run();
				initData(order);
				mHandler.sendEmptyMessage(InitDataOK);
			}
		}.start();
	}
	
	/**
	 * Both fields are replaced, not refilled, so any holder of the old lists must be given the new
	 * ones.
	 */
	private void initData(Boolean order){
		mFileList = FileUtils.getFileList(foldPath,order);
		mAodListData = AodListData.convertListData(mFileList);
	}
	
	private void initIntent(){
		Bundle bundle = getIntent().getExtras();
		titleText = bundle.getString(Title);
		foldPath = bundle.getString(FoldPaht);
		if(titleText != null)
		{
			select_check.setContentDescription("选择所有专辑" + titleText +"列表");
			setTitle(titleText);
		}
		// The summary line needs foldPath, so it is drawn only after the extras are read.
		showFileSize(foldPath);
	}
	
	/**
	 * Lists the folder twice, once for the item count and once to sum sizes in megabytes; nothing
	 * is shown if the folder no longer exists.
	 */
	public void showFileSize(String foldPath) {
		File file = new File(foldPath);
		if(file.exists()){
			useSpace_tv.setText("共" + FileUtils.getFileList(foldPath, order).size() + "个节目，" +
			"占用" + CommUtils.getFileListSize(FileUtils.getFileList(foldPath, order)) + "M");
		}
		
	}
	
	private void initView()
	{
		
		//标题一键编辑 取消界面控件
		listView = (ListView) findViewById(R.id.listView);
		edit_bar = (RelativeLayout)findViewById(R.id.edit_bar);
		select_check = (CheckBox)findViewById(R.id.select_check);
		delete_btn = (Button)findViewById(R.id.delete_btn);
		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		useSpace_tv = (TextView)findViewById(R.id.tv_useSpace);
		edit_ll = (LinearLayout)findViewById(R.id.ll_edit);
		edit_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// The content description is set to the action that the next tap will perform.
				if(!isEditState)
				{	
					MineDownLoadMoreActivity.this.setContentDescription("退出编辑状态");					
					edite(true);
					edit_bar.setVisibility(View.VISIBLE);
				}else{
					MineDownLoadMoreActivity.this.setContentDescription("进行批量删除");					
					edite(false);
					edit_bar.setVisibility(View.GONE);
					updateSelectCheck(false);
				}
					
			}
		});
		//删除按钮
		delete_btn.setContentDescription("删除所选专辑内容");
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				delete();
	        }
		});
		//取消编辑状态按钮
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitEditState();
			}
		});
		//全选CheckBox按钮
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if(isChecked){
					select_check.setContentDescription("取消全选");
					select(true);
				}else{
					// Unchecking clears every mark only when all rows were marked; an uncheck
					// forced by deselecting one row keeps the other marks.
					if(isAllSelect()){
						select_check.setContentDescription("选择所有专辑" + titleText + "列表");
						select(false);
					}
				}				
			}		
		});
	}
	/*
	 * 编辑下载列表
	 */
	public void edite(boolean isOperate){
		
		// Does nothing if the mode doesn't change; entering edit mode first clears stale marks so
		// no earlier selection is deleted by accident.
		if(isEditState != isOperate){
			if (!isEditState) {
				select(false);
			}
			isEditState = isOperate;
			mDownload_adapter1.setIsEdite(isOperate);
			mDownload_adapter1.notifyDataSetChanged();
		}
	}
	
	// 全选下载列表数据
	public void select(boolean isAll){
		
		// Back-path entries always stay unmarked, even under select-all.
		if (isAll) {
			for(FileData fileData : mFileList){
				fileData.mIsDelete = !fileData.isBackPath;
			}
		}else{
			for(FileData fileData : mFileList){
				fileData.mIsDelete = false;
			}
		}
		if(isAllSelect())
		{ // 全部选中
			updateSelectCheck(true);
		}else{
			updateSelectCheck(false);
		}
		
		mDownload_adapter1.notifyDataSetChanged();
	}
	
	/**
	 * Returns true when every non-back entry is marked, so a list holding only back entries, or no
	 * entries, counts as all selected. Example: [back, A marked, B unmarked] gives false.
	 */
	public boolean isAllSelect(){

		boolean allSelect = true;					
		if (mFileList != null) {
			for (int i = 0; i < mFileList.size(); i++) {
				if(!(mFileList.get(i).mIsDelete) && !mFileList.get(i).isBackPath  ){
					allSelect = false;
				}
			}
		}else {
			allSelect = false;
		}
		return allSelect;	
	}
	
	public void updateSelectCheck(boolean checked){
		select_check.setChecked(checked);
	}
	
	public int getSelectCount(){

		int num = 0;
		
		if (mFileList != null) {
			for (int i = 0; i < mFileList.size(); i++) {
				if(mFileList.get(i).mIsDelete && !mFileList.get(i).isBackPath){
					num ++;
				}
			}
		}
		return num;	
	}
	
	/**
	 * Finds the play-list entry whose url equals the file path; falls back to 0 when none matches.
	 */
	private int getAodListIndex(FileData fileData)
	{
		for(int i =0 ;i< mAodListData.mList.size();i++)
		{
			if(mAodListData.mList.get(i).url.equals(fileData.filePath))
				return i;
		}
		return 0;
	}
	
	/**
	 * fileList is the same object as mFileList, so the flags changed here are the ones the adapter
	 * shows.
	 */
	public void delete() {
		ArrayList<FileData> fileList;
		fileList = mFileList;
		if(isHaveDelete(fileList)){
			if(fileList.size() > 0){
				String url = PlayManager.getInstance().getPlayUrl();
				int index = 0;
				//用于知道正在收听的单集是否被删除
				boolean isShowT = false;
				// The first marked file that is the one now playing is unmarked and remembered; it
				// is kept, and a "listening, delete failed" toast is shown instead.
				for(int i=0;i<fileList.size();i++){
					String currentUrl = fileList.get(i).filePath;
					if(fileList.get(i).mIsDelete && currentUrl.equals(url)){
						index = i;
						isShowT = true;
						fileList.get(index).mIsDelete = false;
						break;
					}
				}
				// If the playing file was the only mark, no dialog opens: the user sees the toast
				// and edit mode ends.
				if(isHaveDelete(fileList)){
					ConfirmDialog dialog = new ConfirmDialog(MineDownLoadMoreActivity.this);
					dialog.setContent("是否确认删除");
					dialog.setOnCancelListener("取消", null);
					final boolean isShowT1 = isShowT;
					dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {
						@Override
						public void onClick(View v) {
							for (int i = 0; i < fileList.size(); i++) {							
								if (fileList.get(i).mIsDelete) {
									FileData fileData = fileList.get(i);
									// Each marked file is taken out of the active play list,
									// deleted from disk and dropped from the download records, in
									// that order.
									checkIsPlayList(fileData);
									FileUtils.deleteFileOrPath(fileList.get(i).filePath);
									DownLoadRecordManager.getInstance().deleteRecord(fileList.get(i).filePath);
								}
							}	
							// The success toast appears only when the playing file was not among
							// the marks; otherwise the failure toast follows below.
							if(fileList.size() != 0 && !isShowT1){
								LogUtils.ShowToast(MineDownLoadMoreActivity.this, getString(R.string.Select_Del_Success), 1);
							}
							//删除完专辑更新列表
							if(order){
							initData(true);
							}else{
								initData(false);
							}
							mDownload_adapter1.setDownloadFileList(mFileList);
							mDownload_adapter1.notifyDataSetChanged();
							exitEditState();
							if (isShowT1) {
								Toast.makeText(MineDownLoadMoreActivity.this, "节目收听中，删除失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog.show();
				}else{
					if (isShowT) {
						Toast.makeText(MineDownLoadMoreActivity.this, "节目收听中，删除失败", Toast.LENGTH_SHORT).show();
						exitEditState();
					}
				}
			}
		}
	}

	/**
	 * 若正在播放的本地列表中含有该文件，将其从播放列表中移除
	 */
	protected void checkIsPlayList(FileData fileData) {
		// Acts only when the current play URL is a local file and the play list is an AodListData;
		// it removes the first entry whose name and url both match.
		if (CommUtils.isLocalFile(PlayManager.getInstance().getPlayUrl())) {
			BaseListData listData = PlayManager.getInstance().getPlayListData();
			if (listData instanceof AodListData) {
				for (GeneralBaseData data : listData.mList) {
					if (data instanceof AodData) {
						AodData aodData = (AodData) data;
						if (TextUtils.equals(fileData.fileName, aodData.name) && TextUtils.equals(fileData.filePath, aodData.url)) {
							PlayManager.getInstance().getPlayListData().mList.remove(data);
							// The loop stops right after the removal, so the for-each iterator is
							// never advanced over a list that has just changed.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * True if any entry is marked; back entries count too, though select never marks them.
	 */
	private boolean isHaveDelete(ArrayList<FileData> fileList){
		boolean This = false;
		for(int i=0;i<fileList.size();i++){
			if(fileList.get(i).mIsDelete){
				This = true;
				break;
			}
		}
		return This;
	}
	/*
	 * 退出编辑状态
	 */
	public void exitEditState(){
		
		edit_bar.setVisibility(View.GONE);
		edite(false);
		updateSelectCheck(false);
		// The size line is recomputed because files may just have been deleted.
		showFileSize(foldPath);
	}

	/**
	 * Rows are redrawn whenever the player reports new play info.
	 */
	public void playInfoChanged() {
		if (mDownload_adapter1!=null) {
			mDownload_adapter1.notifyDataSetChanged();
		}		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters from the PlayManager singleton so it stops calling back into the destroyed
		// activity.
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
	}

	@Override
	public void playIndexChanged() {
		if (mDownload_adapter1 != null) {
			mDownload_adapter1.notifyDataSetChanged();
		}		
	}
		
	/**
	 * Cuts the name at its last dot, so "a.mp3" gives "a"; with no dot, substring(0, -1) throws,
	 * the exception is caught and the name is returned unchanged.
	 */
	private String getDeleteExtraName(String fileName){
		
		try {
			fileName = fileName.substring(0,fileName.lastIndexOf("."));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
	
	private void exitLogic()
	{
		// The caller receives the folder path with result code MineDownLoadActivity.MORE_RESOULT.
		Intent intent=new Intent();
		intent.putExtra(FoldPaht, foldPath);
        setResult(MineDownLoadActivity.MORE_RESOULT, intent);  
        NewLogUtils.d("KSZ3", "", "setResult");
        finish();
        // The slide-out transition is set after finish so the screen leaves to the right.
        overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);	
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.title_left_img:
			exitLogic();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key is consumed (result stays true), and leaving goes through exitLogic so
			// the result is set.
			exitLogic();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
		
	}	
}
