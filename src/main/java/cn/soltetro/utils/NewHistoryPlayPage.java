/*
 * Keeps a newest-first list of at most 30 play-history entries, saved as one serialized list in
 * historyPlay.dat, with each entry's whole playlist object saved to its own .dat file in the
 * history folder. The constructor loads that list and drops any entry whose file no longer loads
 * as a known list type, deleting the file and rewriting the list if anything was dropped.
 * addRecord builds an entry from the list's current item, removes older entries with the same id,
 * inserts the new one at the front, evicts the oldest, and saves the list, the playlist and a
 * prePlay.dat copy. getBaseListData reads a playlist back by position, and removeRecord and
 * clearRecord delete files along with entries.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RecordListData;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class NewHistoryPlayPage {
	/**
	 * Index 0 is the newest entry; loading and removeRecord replace this list object rather than
	 * change it in place.
	 */
	public ArrayList<HistoryPlayData> mData;

	/**这里定义最多存储的条数**/
	private final int MaxRecord = 30;

	//历史数据的保存路径
	public String savePath = null;
	//历史数据的文件夹
	public String folderPath = SolteTroApplication.gFileFolderHistoryPlay
			+ File.separator;

	public NewHistoryPlayPage() {
		mData = new ArrayList<HistoryPlayData>();
		if (SolteTroApplication.gFileFolderHistoryPlay == null
				|| SolteTroApplication.gFileFolderHistoryPlay.equals("")) {
			// folderPath is rebuilt below because the field initializer ran before this call could
			// prepare the folder.
			CommUtils.InitSD();// 初始化SD卡目录
		}
		folderPath = SolteTroApplication.gFileFolderHistoryPlay + File.separator;
		savePath = SolteTroApplication.gFileFolderHistoryPlay + File.separator
				+ "historyPlay.dat";
		Object data = ObjectUtils.loadObjectData(savePath);
		if (data != null) {
			// Assumes the stored object is the ArrayList written by saveObjectData; any other type
			// throws ClassCastException here or when an element is read.
			mData = (ArrayList<HistoryPlayData>) data;
		}
		boolean isDirty = false;
		// i only advances when an entry is kept, because remove(i) shifts the next entry into slot
		// i; with three entries and the first unreadable, i stays 0 and the former second entry is
		// checked next.
		for (int i = 0; i < mData.size();) {
			HistoryPlayData hd = mData.get(i);
			// An entry is kept only when its file loads as one of the four list classes that
			// getListDataFromPath accepts.
			BaseListData listData = getListDataFromPath(hd.type, hd.filePath);
			if (listData == null) {
				mData.remove(i);
				deleteFile(hd.filePath);
				isDirty = true;
				continue;
			} else {
				i ++;
			}
		}
		// The list is rewritten only when something was pruned, so opening the history normally
		// causes no write.
		if (isDirty) {
			ObjectUtils.saveObjectData(mData, savePath);
		}
	}

	/**淘汰掉之前保存的录音和回播下载的数据**/
	private void filterData() {
		// The iterator's remove keeps the loop valid while record entries are dropped.
		Iterator<HistoryPlayData> sListIterator = mData.iterator();
		while (sListIterator.hasNext()) {
			HistoryPlayData listData = sListIterator.next();
			if (listData.type.equals("record")) {
				deleteFile(listData.filePath);
				sListIterator.remove();
			}
		}
	}
	/**添加历史记录，添加后该条记录会在最上面地一条，可以把iData关联的数据存放到本地**/
	public void addRecord(BaseListData iData) {
		if (iData == null) {
			return;
		}
		/**不保存RadioDetailsPageData对象，过滤掉**/
		if(iData instanceof RadioDetailsPageData){
			return;
		}

		// Radio, on-demand and chapter items are told apart by the current item's class, but
		// records are told apart by the list's class.
		GeneralBaseData data = iData.getCurPlayData();

		HistoryPlayData hd = new HistoryPlayData();
		if (data instanceof RadioData) {
			if (!CommUtils.isFromSrvRadio(data.id)) {// 自定义电台
				hd.id = data.id;
				hd.name = data.name;
				hd.subText = "自定义电台";
				hd.time = -1;
				hd.isHaveDetail = false;
				hd.type = "radio";
				hd.logo = data.logo;
			} else {
				RadioData rd = (RadioData) data;
				// A null or empty program list is filled from the album's program data, which
				// changes the RadioData that getCurPlayData returned.
				if ((rd.programList == null) || (rd.programList != null && rd.programList.size() <= 0)) {
					if (rd.album != null) {
						rd.programList = rd.album.programDatas;
					}
				}
				// With an album id the entry is keyed by the album, so playing another program of
				// the same album replaces the earlier entry through removeSame.
				if (rd.album != null && !TextUtils.isEmpty(((AlbumData)rd.album).id)){
					hd.logo = ((AlbumData)rd.album).logo;
					hd.id = ((AlbumData)rd.album).id;
					hd.subText = "上次听到：" + rd.getProgramName();
					hd.name = rd.getProgramName();
				}else {
					hd.logo = rd.logo;
					hd.id = rd.id;
					hd.subText = "上次听到：" + rd.name;
					hd.name = rd.name;
				}
				hd.time = -1;
				hd.isHaveDetail = true;
				hd.type = "radio";
				NewLogUtils.i("zxg","","historyData:" + hd.toString());
			}

		} else if (data instanceof AodData) {
			// indexOf returning 0 means the URL starts with http; any other URL, such as a local
			// file path, is treated as a download.
			if (data.url.indexOf("http") == 0) { //只有点播数据，而且url为http的验证为非下载数据
				PlayPosLog playPosLog = new PlayPosLog();
				hd.id = data.id;
				hd.name = data.name;
				hd.subText = "点播";
				hd.time = playPosLog.getPosTime(data);
				hd.isHaveDetail = true;
				hd.type = "aod";
				hd.logo = data.logo;
			} else {
				/**下载的点播解析其所在父目录的名字**/
				String albumName = getDownLoadAlubmName(data.url);
				if(!albumName.equals("")){
					hd.name = albumName;
				}else {
					hd.name = data.name;
				}
				PlayPosLog playPosLog = new PlayPosLog();
				hd.id = data.id;
				hd.subText = data.name;
				hd.time = playPosLog.getPosTime(data);
				hd.isHaveDetail = false;
				hd.type = "aod";
				hd.isDownLoad = true;
				hd.logo = data.logo;
			}
		} else if (data instanceof ChaptersData) {
			PlayPosLog playPosLog = new PlayPosLog();
			// Assumes the chapter's album is non-null and is an AlbumData.
			hd.id = ((AlbumData)((ChaptersData) data).album).id;
			hd.name = ((AlbumData)((ChaptersData) data).album).name;
			hd.subText = "上次听到："+((ChaptersData) data).name;
			hd.time = playPosLog.getPosTime(data);
			hd.isHaveDetail = true;
			hd.type = "album";
			hd.logo = ((AlbumData)((ChaptersData) data).album).logo;
			if(TextUtils.isEmpty(hd.logo) && iData instanceof AlbumChaptersListData){
				hd.logo = ((AlbumData)((AlbumChaptersListData)iData).album).logo;
			}
		} else if (iData instanceof RecordListData) {
			RecordItemBean record = ((RecordListData) iData).getCurRecordItemBean();
			// An empty playbackPath means a local recording; fileName must contain an underscore,
			// because parts[1] is read.
			if(record.playbackPath.equals("")){
				PlayPosLog playPosLog = new PlayPosLog();
				hd.id = "";
				String[] parts = record.fileName.split("_");
				hd.name="录音 "+parts[1];
				hd.subText = parts[0];
				hd.time = playPosLog.getPosTime(data);
				hd.isHaveDetail = false;
				hd.type = "record";
			}else{
				hd.isDownLoad = true;
				PlayPosLog playPosLog = new PlayPosLog();
				hd.id = "";
				// A path of more than two parts is named after its parent folder, for example
				// /a/b/c.mp3 gives b; shorter paths fall back to the parts of fileName.
				String[] value = record.playbackPath.split(File.separator);
				String[] parts = record.fileName.split("_");
				if(value.length > 2){
					int len = value.length - 2;
					hd.subText = record.fileName;
					hd.name =value[len];
				}else {
					hd.name = "回播下载 " + parts[1];
					hd.subText = parts[0];
				}

				hd.time = playPosLog.getPosTime(data);
				hd.isHaveDetail = false;
				hd.type = "record";
			}
		}

		// For type aod, name a/b and id 7 this gives aod_a_b_7_.dat; separators are replaced so
		// the file stays in the history folder, and a null name becomes the text null.
		hd.filePath = folderPath + hd.type + "_"
				+ String.valueOf(hd.name).replace(File.separator, "_") + "_" + hd.id
				+ "_.dat";

		// This must run before the insert, or the new entry would match itself by id and be
		// removed.
		removeSame(hd);

		mData.add(0, hd);

		if (mData.size() > MaxRecord) {
			deleteFile(mData.get(mData.size() - 1).filePath);
			mData.remove(mData.size() - 1);
		}

		if (mData.size() > 0) {
			ObjectUtils.saveObjectData(mData, savePath);
			// The whole list object is saved, so getBaseListData can restore the full playlist and
			// not only one item.
			ObjectUtils.saveObjectData(iData, hd.filePath);
			String prePlayPath = SolteTroApplication.gFilePath
					+ File.separator + "prePlay.dat";
			NewLogUtils.d("KSZ5", "", "prePlayPath=" + prePlayPath);
			// prePlay.dat is overwritten on every call and always holds the most recently added
			// list.
			ObjectUtils.saveObjectData(iData, prePlayPath);
		}
	}

	/**删除指定的文件**/
	private void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**根据指定下标删除记录**/
	public void removeRecord(ArrayList<Boolean> isDelete){
		ArrayList<HistoryPlayData> tempData = new ArrayList<HistoryPlayData>();
		/**得到准备删除数据的清单**/
		for (int i = 0; i < isDelete.size() && i < mData.size(); i ++) {
			if (isDelete.get(i) == false) {
				/**不删除的继续放在数组里**/
				tempData.add(mData.get(i));
			} else {
				/**删除的则直接删除文件**/
				deleteFile(mData.get(i).filePath);
			}
		}

		/**将不需要删除的清单拷贝回去**/
		mData = tempData;
		ObjectUtils.saveObjectData(mData, savePath);

	}



	public void clearRecord() {
		// savePath lies inside folderPath, so the empty list just saved is within the path passed
		// to deleteFileOrPath.
		mData.clear();
		ObjectUtils.saveObjectData(mData, savePath);
		FileUtils.deleteFileOrPath(folderPath);
	}

	/**删除与之前数据相同的记录**/
	public void removeSame(HistoryPlayData data) {
		Iterator<HistoryPlayData> sListIterator = mData.iterator();
		while (sListIterator.hasNext()) {
			HistoryPlayData listData = sListIterator.next();
			// Entries match on id alone; a null id matches nothing, while the empty id given to
			// records matches every earlier record entry.
			if (data.id != null && data.id.equals(listData.id)) {
				deleteFile(listData.filePath);
				sListIterator.remove();
			}
		}
	}

	public BaseListData getBaseListData(int index) {
		// An index past the end returns null; a negative index throws from ArrayList.get.
		if (index < mData.size())
			return getListData(mData.get(index).type, mData.get(index).filePath);
		return null;
	}

	/**根据历史页面返回HistoryPlayData对应的BaseListData**/
	private BaseListData getListData(String type, String savePath) {
		BaseListData listData = null;
		// The result is null when loading returns null or an object outside the four list classes.
		Object data = ObjectUtils.loadObjectData(savePath);
		if (data != null) {
			if (data instanceof RadioListData) {
				listData = (RadioListData) data;
			} else if (data instanceof AodListData) {
				listData = (AodListData) data;
			} else if (data instanceof AlbumChaptersListData) {
				listData = (AlbumChaptersListData) data;
			} else if (data instanceof RecordListData) {
				listData = (RecordListData) data;
			}
		}
		return listData;
	}

	/**通过播放地址向上寻找parent的目录名称 针对下载的音频判断**/
	private String getDownLoadAlubmName(String dataPath){
		// A path with two or fewer parts, or an exception such as a null path, yields the empty
		// string, which addRecord treats as no album name.
		try {
			String s[] = dataPath.split(File.separator);
			if (s.length > 2) {
				return s[s.length - 2];
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The constructor uses this static form to check each entry's file.
	 */
	public static  BaseListData getListDataFromPath(String type, String savePath) {
		BaseListData listData = null;
		Object data = ObjectUtils.loadObjectData(savePath);
		if (data != null) {
			if (data instanceof RadioListData) {
				listData = (RadioListData) data;
			} else if (data instanceof AodListData) {
				listData = (AodListData) data;
			} else if (data instanceof AlbumChaptersListData) {
				listData = (AlbumChaptersListData) data;
			} else if (data instanceof RecordListData) {
				listData = (RecordListData) data;
			}
		}
		return listData;
	}
}
