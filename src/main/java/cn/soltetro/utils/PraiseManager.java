/*
 * Keeps a process-wide list of PraiseData loaded from praise.dat in the play-history folder. The
 * whole list is written back after each add or delete that changes it.
 */
package cn.soltetro.utils;

import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * 点赞管理类
 */
public class PraiseManager {
	/**
	 * Created lazily by getInstance. setInstance can replace it or set it to null; after null, the
	 * next getInstance reloads from the file.
	 */
	private static PraiseManager gInstance = null;

	public String folderPath = SolteTroApplication.gFileFolderHistoryPlay
			+ File.separator;

	public ArrayList<PraiseData> mData = new ArrayList<PraiseData>();

	private PraiseManager() {
		String savePath = SolteTroApplication.gFileFolderHistoryPlay
				+ File.separator + "praise.dat";
		Object data = ObjectUtils.loadObjectData(savePath);
		if(data != null){
			// The stored object is cast to the list type without checking its elements.
			mData = (ArrayList<PraiseData>) data;
		}else{
			mData = new ArrayList<PraiseData>();
		}
	}

	public static PraiseManager getInstance() {
		if (gInstance == null) {
			gInstance = new PraiseManager();
		}
		return gInstance;
	}

	public static void setInstance(PraiseManager Instance) {
		gInstance = Instance;
	}
	
	public void saveData(){
		String savePath = SolteTroApplication.gFileFolderHistoryPlay
				+ File.separator + "praise.dat";
		ObjectUtils.saveObjectData(mData, savePath);
	}
	
	public void addPraise(PraiseData praiseData){
		// contains uses PraiseData.equals, so that method decides what counts as a duplicate. The
		// file is rewritten only when the list changes.
		if(!mData.contains(praiseData)){
			mData.add(praiseData);
			saveData();
		}
	}
	
	public boolean isHavePraise(PraiseData praiseData){
		return mData.contains(praiseData);
	}
	
	public void deletPeraise(PraiseData praiseData){
		if(mData.contains(praiseData)){
			mData.remove(praiseData);
			saveData();
		}
	}
}
