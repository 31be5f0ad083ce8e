/*
 * Shows the downloaded programs under the current download folder as a list, with a mode for
 * picking entries to delete. refreshList loads the folder's entries into mFileList, builds
 * mAodListData from the same entries, and hands the list to the adapter. Tapping opens a
 * subfolder, goes back up, or starts playback; long press asks the listener to toggle edit mode.
 * While editing, taps flip each entry's mIsDelete flag. delete() then checks for an entry that is
 * playing, asks for confirmation, removes the files and their download records, and leaves edit
 * mode. mListener is optional and is null-checked before each use.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.FileUtils.FileData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.downloadmanager.DownloadData;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.BaseFragment;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DownloadFragment_BackPlay extends BaseFragment {
	
	/**
	 * Empty-state view, shown whenever the current folder yields no entries.
	 */
	private LinearLayout failLayout;
	
	public DownloadFragment_BackPlay() {
		
	}
	
	/**
	 * The listener is told about edit-mode changes, selection counts and deletions; the
	 * no-argument constructor leaves it null.
	 */
	public DownloadFragment_BackPlay(OnEditListener listener) {
		mListener = listener;
	}
	
	/**
	 * Replaced by a new list on every refresh and set to null in onDestroy, so code that keeps a
	 * reference may hold an old list.
	 */
	public ArrayList<FileData> mFileList = new ArrayList<FileData>();
	private String mCurPath;
	/**
	 * Built from mFileList on each refresh so that playback can be started at an index into the
	 * same entries.
	 */
	private AodListData mAodListData = new AodListData();
	
	private boolean mIsOperate;
	private ListView mListView = null;
	public DownLond_Adapter1 mDownload_adapter1 = null;
	
	private OnEditListener mListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.download_fragment_child1, null);
		mListView = (ListView) mView.findViewById(R.id.download_list1);
		failLayout = (LinearLayout)mView.findViewById(R.id.failLayout);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The adapter is created here, before refreshList runs, because refreshList calls the
		// adapter and would fail if it were still null.
		super.onActivityCreated(savedInstanceState);
		
		if (mFileList.size() > 0) {
			failLayout.setVisibility(View.GONE);
		}else {
			failLayout.setVisibility(View.VISIBLE);
		}
		
		mDownload_adapter1 = new DownLond_Adapter1(getActivity(), mFileList);

		mListView.setAdapter(mDownload_adapter1);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ImageView mImageView = (ImageView) arg1.findViewById(R.id.select_button);
				// The position indexes mFileList directly, which matches the adapter only while
				// both hold the same list.
				FileData fd = mFileList.get(arg2);
				if (mIsOperate) {
					// Back-navigation rows can never be selected, so taps on them are ignored in
					// edit mode.
					if (fd.isBackPath) {
					}else {
						if (fd.mIsDelete) {
							mImageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(mImageView, R.drawable.page_6_12);
							fd.mIsDelete = false;
						}else {
							mImageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(mImageView, R.drawable.page_6_11);
							fd.mIsDelete = true;
						}
						
						// The select-all state and the count are recomputed from the whole list
						// after each toggle, not adjusted by one.
						if (isAllSelect()) {
							updateSelectCheck(true);
						} else {
							updateSelectCheck(false);
						}
						
						updateSelectCount(getSelectCount());
						mDownload_adapter1.setDownloadFileList(mFileList);
						mDownload_adapter1.notifyDataSetChanged();
					}
				}else {
					// Outside edit mode the tap navigates or plays instead of changing the
					// selection.
					if (arg2 < mFileList.size()) {
						onItemonClick(fd, arg2, arg1);
					}else {
						LogUtils.DebugLog("Magina data is empty!");
					}
				}
			}

		});
		
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (mListener != null) {
					// A long press on any row toggles edit mode through the listener; nothing
					// happens when no listener is set.
					mListener.setEditState(!isEdit());
				}
				return true;
			}
		});
		
		mCurPath = FileUtils.getProgramDownloadPath();
		refreshList();
	}
	
	// 点击item事件处理
	private void onItemonClick(FileData fd,int mPosition, View view){
		// Folders go up or open a subfolder screen, and plain files start playback.
		if (fd.isPath) {
			if (fd.isBackPath) {
				String mString = fd.filePath;
				// The path is kept up to and including its last separator, so "/a/b/c" becomes
				// "/a/b/".
				String mBackString = mString.substring(0, mString.lastIndexOf(File.separator) + 1);
				refreshList(mBackString);
			}else {
				DownLoadRecordManager.getInstance().deleteAlbumShow(fd.filePath);
				ActivityUtils.startMineProgramDownLoadMoreActivity(getActivity(), fd.fileName,fd.filePath);
			}
		}else {
			ActivityUtils.startPlayActivity(getActivity(), mAodListData, getAodListIndex(fd), view,true);
		}
	}
	
	/**
	 * 获取在AodListData中的索引
	 */
	private int getAodListIndex(FileData fd){
		// Falls back to 0 when no entry's url matches, so playback then starts at the first item.
		int result = 0;
		for (int i = 0; i < mAodListData.mList.size(); i++) {
			if (((GeneralBaseData) mAodListData.mList.get(i)).url.equals(fd.filePath)) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	public void edite(boolean isOperate) {
		if (mIsOperate != isOperate) {
			// The old mode is still false only when edit mode is being switched on, so each newly
			// entered edit session starts with nothing selected.
			if (!mIsOperate) {
				select(false);
			}
			mIsOperate = isOperate;
			mDownload_adapter1.setIsEdite(isOperate);
			mDownload_adapter1.notifyDataSetChanged();
		}
	}
	
	/**
	 * True as soon as any entry is not a back-navigation row; an empty or null list gives false.
	 */
	public Boolean isCanEdit(){
		boolean result = false;
		if (mFileList != null && mFileList.size() > 0) {
			for (int i = 0; i < mFileList.size(); i++) {
				if (!mFileList.get(i).isBackPath) {
					result = true;
				}
			}
		}else {
			result = false;
		}
		return result;
	}
	
	public void select(boolean flag){
		if (flag) {
			for (FileData iterable_element : mFileList) {
				// Select-all marks every entry except back-navigation rows.
				iterable_element.mIsDelete = !iterable_element.isBackPath;
			}
		}else {
			for (FileData iterable_element : mFileList) {
				iterable_element.mIsDelete = false;
			}
		}
		
		if (isAllSelect()) {
			updateSelectCheck(true);
		} else {
			updateSelectCheck(false);
		}
		
		updateSelectCount(getSelectCount());
		mDownload_adapter1.notifyDataSetChanged();
	}
	
	// 刷新列表
	public void refreshList() {
		refreshList(mCurPath);
	}
	
	public void refreshList(String aPath) {
		mCurPath = aPath;
		// The adapter gets the new list below; without that call it would keep showing the old
		// entries.
		mFileList = FileUtils.getProgramFileList(aPath,true);
		if (mFileList.size() > 0) {
			failLayout.setVisibility(View.GONE);
		}else {
			failLayout.setVisibility(View.VISIBLE);
		}
		
		mAodListData = AodListData.convertListData(mFileList);
		mDownload_adapter1.setDownloadFileList(mFileList);
		mDownload_adapter1.notifyDataSetChanged();
	}
	
	// 删除
	public void delete() {
			
			// Captured now so that the confirm button works on the same list even if mFileList is
			// replaced before the user answers.
			final ArrayList<FileData> currentList = mFileList;
			
			if(!isHaveDelete(currentList)){
				CommUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.mypage_nodata_edit_album));
				return;
			}
			
			String title = "提示";
			String message = "";
			
			if (currentList.size() > 0) {
				
				boolean isContentPlay = false;
				String fileName = "";
				String url = PlayManager.getInstance().getPlayUrl();
				for (int i = 0; i < currentList.size(); i++) {
					String filePath = currentList.get(i).filePath;
					// A slash is appended so the path can be compared with the playing URL's
					// folder, which keeps its trailing separator.
					filePath = filePath + "/";

					int pos = url.lastIndexOf(File.separator);
					String fileFloder = url.substring(0, pos + 1);//本地文件夹地址

					// Stops at the first selected entry whose folder holds the playing URL;
					// getPlayFileName then looks inside that folder for the exact file.
					if (currentList.get(i).mIsDelete && filePath.equals(fileFloder))// 删除
					{
						String name = getPlayFileName(currentList.get(i).filePath,url);
						if (!name.equals("")) {
							isContentPlay = true;
							fileName = name;
						}
						break;
					}
				}
				
				// Deletion is blocked only when a selected folder holds the playing file and the
				// player reports state 4.
				if (isContentPlay &&PlayManager.getInstance().getPlayState() == 4) {
					Toast.makeText(getActivity(), "《" + getDeleteExtraName(fileName) + "》" + "正在播放,请先停止播放再删除", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				//判断有么有还在下载的文件
				if (isHaveLoading()) {
					message = "是否要删除该下载";
				}
				else {
					message = "是否要删除该下载";
				}
				
			} else {
				CommUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.mypage_nodata_edit_album));
				return;
			}
			
			new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Each selected entry is deleted from disk and also removed from the
							// download records.
							for (int i = 0; i < currentList.size(); i++) {
								if (currentList.get(i).mIsDelete) {
									FileUtils.deleteFileOrPath(currentList.get(i).filePath);
									DownLoadRecordManager.getInstance().deleteAlbumShow(currentList.get(i).filePath);
									//从记录文件中剔除
									DownLoadRecordManager.getInstance().deleteAlbumRecord(currentList.get(i).filePath);
								}
							}
							if (currentList.size() != 0) {
								LogUtils.ShowToast(getActivity(), getString(R.string.Select_Del_Success),Toast.LENGTH_LONG);
							}
							// If listing the current folder gives null, the folder is removed and
							// the view moves to its parent, cut at the last separator.
							if (new File(mCurPath).listFiles() == null) {
								new File(mCurPath).delete();
								int pos = mCurPath.lastIndexOf(File.separator);
								refreshList(mCurPath.substring(0,pos+1));
								select(true);
							}else {
								refreshList();
							}
							
							//更新下载页面
							if (getActivity() instanceof MineDownLoadActivity) {
								((MineDownLoadActivity)getActivity()).refreshLoading();
							}
							
							if (mListener != null) {
								mListener.onDel();
							}
							exitEditState();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
	}
	
	/**
	 * 判断有么有正在下载的文件
	 */
	private Boolean isHaveLoading(){
		boolean isHave = false;
		
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list1 = dm.getFileList();
		
		ArrayList<FileData> currentList = mFileList;
		
		// The outer loop stops at the first selected entry that matches a task in the download
		// manager.
		for (int i = 0; i < currentList.size()&&!isHave; i++) {
			if (currentList.get(i).mIsDelete) {
				for (int j = 0; j < list1.size(); j++) {
					DownloadData downloadData = list1.get(j);
					String programDownloadPath = FileUtils.getProgramDownloadPath();
					programDownloadPath = programDownloadPath+downloadData.saveFloder;
					// A task's folder is the download root plus its saveFloder, and it is compared
					// with the entry path plus a separator.
					if (programDownloadPath.equals(currentList.get(i).filePath + File.separator)) {
						isHave = true;
						break;
					}
				}
			}
		}
		
	
		return isHave;
	}
	
	private boolean isHaveDelete(ArrayList<FileData> currentList){
		for (int i = 0; i < currentList.size(); i++) {
			if(currentList.get(i).mIsDelete){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		// Drops the adapter and empties the list when the fragment is destroyed; the null checks
		// in isAllSelect and getSelectCount cover calls made after this.
		super.onDestroy();
		if (mListView != null) {
			mListView.setAdapter(null);
		}
		if (mFileList != null) {
			mFileList.clear();
			mFileList = null;
		}
	}
	
	/**
	 * Returns true only when edit mode is switched on; switching it off, or failing to switch it
	 * on because there is nothing to edit, returns false.
	 */
	public boolean setEdit(){
		boolean result = false;
		if(!mIsOperate){
			if(isCanEdit()){
				edite(true);
				result = true;
			}else{
				Context context = getActivity();
				if(context != null)
					Toast.makeText(context, "没有可编辑文件", Toast.LENGTH_SHORT).show();
			}
		}else{
			edite(false);
		}
		return result;
	}
	
	public boolean isEdit(){
		return mIsOperate;
	}
	
	/**
	 * True when every entry that is not a back-navigation row is selected, so an empty list or one
	 * with only back rows also gives true.
	 */
	public boolean isAllSelect(){
		if (mFileList == null) {
			return false;
		}
		boolean result = true;
		for (int i = 0; i < mFileList.size(); i++) {
			if(!mFileList.get(i).mIsDelete){
				if (!mFileList.get(i).isBackPath) {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Counts selected entries while skipping back-navigation rows, the same rule isAllSelect uses.
	 */
	public int getSelectCount(){
		int result = 0;
		if (mFileList != null) {
			for (int i = 0; i < mFileList.size(); i++) {
				if(mFileList.get(i).mIsDelete){
					if (!mFileList.get(i).isBackPath) {
						result++;
					}
				}
			}
		}
		return result;
	}
	
	
	
	public void updateSelectCheck(boolean isSelected) {
		
	}
	
	public void updateSelectCount(int count) {
		if (getActivity() != null && getActivity() instanceof MineDownLoadActivity) {
		}
		if (mListener != null) {
			mListener.setSelectCount(count);
		}
	}
	
	public void exitEditState() {
		// Both the host activity and the listener are told to leave edit mode.
		if (getActivity() != null && getActivity() instanceof MineDownLoadActivity) {
			((MineDownLoadActivity)getActivity()).exitEditState();
		}
		if (mListener != null) {
			mListener.setEditState(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}
	
private String getDeleteExtraName(String name){//剔除后缀名
	try {
		// "song.mp3" gives "song"; a name without a dot makes lastIndexOf return -1, the substring
		// throws, and the name is returned unchanged.
		return name.substring(0,name.lastIndexOf("."));
	} catch (Exception e) {
		e.printStackTrace();
	}
	return name;
	}
	
	public String getPlayFileName(String filePath,String url){
		File f = new File(filePath);
		   // Only a directory can yield a name; a plain file or a missing path gives "".
		   if (f.isFile()) {
			    String fileName = "";	
				return fileName;
		   }
		   if (f.isDirectory()) {
			    String fileName = "";	
			   File[] files = f.listFiles();
			    if(files == null)
			    	return fileName;
			    for (int i = 0; i < files.length; i++) {
				        // Matches by absolute path, so the URL has to be a full local path for any
				        // child to be found.
				        if(files[i].getAbsolutePath().equals(url)){
				         fileName = files[i].getName();
				         break;
				        }
			    }
			    return fileName;
		   }
		return "";
	}
	
	public int getTotalCount() {
		int num = 0;
		if (mFileList != null && mFileList.size() > 0) {
			for (FileData fileData : mFileList) {
				// Adds up each entry's fileCount rather than the number of rows.
				num += fileData.fileCount;
			}
		}
		return num;
	}
}
