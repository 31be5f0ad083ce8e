/*
 * Wraps either a finished download (FileUtils.FileData) or one still in progress (DownloadData)
 * behind the LocalFileUtils interface. The type field picks which of the two objects every method
 * reads. Callers must set type and the matching data object before use; the other object may stay
 * null. delMySelf removes the file or folder on disk first, then tells the chosen data object to
 * remove its own record.
 */
package cn.privilin.cloudfm.downloadmanager;

import android.text.TextUtils;

import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LocalFileUtils;

import java.io.File;
import java.io.Serializable;

public class DownFile implements LocalFileUtils, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Values for type; any value other than LOADING is treated as finished.
	 */
	public static final int FINISHLOAD = 0;  // 完成的下载
	public static final int LOADING = 1;   // 正在下载的 
	private FileUtils.FileData fileData;   //已完成下载的列表
	private DownloadData downloadData;  // 下载中列表
	
	/**
	 * Defaults to 0, which is FINISHLOAD.
	 */
	private int type;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public FileUtils.FileData getFileData() {
		return fileData;
	}
	public void setFileData(FileUtils.FileData fileData) {
		this.fileData = fileData;
	}
	public DownloadData getDownloadData() {
		return downloadData;
	}
	public void setDownloadData(DownloadData downloadData) {
		this.downloadData = downloadData;
	}
	@Override
	public void setIsDelete(boolean isDelete) {
		if(type == LOADING){
			downloadData.mIsDelete = isDelete;
		}else{
			fileData.mIsDelete = isDelete;
		}
	}
	@Override
	public boolean getIsDelete(){
		// Reads the flag from the same object that setIsDelete writes to, chosen by type.
		return type == LOADING ? downloadData.mIsDelete : fileData.mIsDelete;
	}
	@Override
	public String getPath() {
		return type == LOADING ? downloadData.getSavePath() : fileData.filePath;
	}
	@Override
	public String getName() {
		String name = "";
		if(type == LOADING){
			// An in-progress item with no save path yet falls back to its stored name; otherwise
			// the last path segment is used, so "/x/y/song.mp3" gives "song.mp3".
			if(TextUtils.isEmpty(getPath())){
				name = downloadData.name;
			}else{
				String str[] = getPath().split(File.separator);
				name = str[str.length - 1];
			}
		}else{
			// A finished item takes its name from the data object, and "没有" is shown when that
			// object is null.
			name = fileData != null ? fileData.fileName : "没有";
		}
		return name;
	}
	@Override
	public void delMySelf() {
        //先删除文件， 或 文件夹  再删除数据库
		File f = new File(getPath());
		if(f.exists()){
			if(f.isDirectory()){
				if(type == LOADING){
				}
                //如果是文件夹
                File list[] = f.listFiles();
                // listFiles returns null when the folder cannot be read, so an empty or unreadable
                // folder is deleted directly.
                if(list == null || list.length == 0){
					f.delete();
					return;
				}
				// Children are deleted one level deep before the folder itself, since File.delete
				// only removes empty directories.
				for(int i = 0 ; i < list.length ; i++){
					list[i].delete();
				}
                f.delete();
			}else{
				f.delete();
				File ext = new File(getPath() + ".info");
				if(ext.exists()){
					ext.delete();
				}
			}
		}
		// The record is removed even when nothing was found on disk, so a missing file still
		// clears its entry.
		if(type == LOADING){
			downloadData.delMyself();
		}else{
			fileData.delMySelf();
		}
	}
}
