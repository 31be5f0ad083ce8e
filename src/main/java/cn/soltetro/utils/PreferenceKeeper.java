/*
 * Keeps one ordered list of PreferenceData, held by a singleton and stored in a file in the app
 * folder. getLastPos treats the leading run of TypeCollectRadio items as the selected part, and
 * new or re-flagged items are inserted right after that run. On construction, if no stored list
 * exists, one is built from the recommendation protocol's title entries plus two fixed entries,
 * ids 10001 and 10002. Later changes go through updateList, saveData(list) or the two toggle
 * methods. Their writes are debounced through a Handler that saves five seconds after the last
 * change.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceKeeper {
	
	public static final String ACTION_PREFERENCE_CHANGE = "action.preference.change";
	private String mPath = "";
	
	/**
	 * destroyInstance only drops this reference, so the next getInstance builds a new keeper and
	 * reloads the list from the file.
	 */
	private static PreferenceKeeper smKeeper = null;
	private ArrayList<PreferenceData> mList = null;
	/**
	 * Each change cancels any pending save and schedules a new one this many milliseconds later.
	 */
	private static final long mDelayTime = 5000;
	private static final int MSG_WHAT_DELAY = 1000;
	
	private PreferenceKeeper(){
		mPath = SolteTroApplication.gFileFolder + File.separator + "_preference_";
		init();
	}
	
	/**
	 * The file is read only while mList is null. Afterwards the same list object is returned, so
	 * callers share it. A failed load is printed and leaves an empty list.
	 */
	public ArrayList<PreferenceData> getData(){
		try {
			if (mList == null) {
				// With no file stored yet the list stays null, and the null check below leaves an
				// empty list.
				mList = (ArrayList<PreferenceData>) CommUtils.loadObjectData(mPath);
				for (int i = 0;mList != null && i < mList.size();i++) {
					LogUtils.d("Prekeeper getdata " + mList.get(i).name + "--" + mList.get(i).type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mList == null) {
			mList = new ArrayList<PreferenceData>();
		}
		return mList;
	}
	
	public static PreferenceKeeper getInstance(){
		if (smKeeper == null) {
			smKeeper = new PreferenceKeeper();
		}
		return smKeeper;
	}

	public static void destroyInstance()
	{
		if (smKeeper != null)
		{
			smKeeper = null;
		}
	}
	
	public void updateList(ArrayList<PreferenceData> list){
		// With nothing held yet, the incoming list becomes the held list, so the merge below runs
		// against that same object.
		if (mList == null) {
			saveData(list);
		}
		for (int i = 0;i < mList.size();i++) {
			LogUtils.d("Prekeeper updateList " + mList.get(i).name + "--" + mList.get(i).type);
		}
		// Merges by id: names of known ids are refreshed and new ids inserted after the selected
		// run, ids missing from the incoming list are dropped, the run is topped up, and a save is
		// scheduled.
		if (list != null && list.size() > 0) {
			addToList(list);
			removeOldData(list);
			checkList();
			delaySaveData();
		}
	}

	/**
	 * If the selected run ends before index 7, the items after it up to index 7 are switched to
	 * TypeCollectRadio. Example: a run ending at 4 in a ten-item list flags indexes 5, 6 and 7.
	 */
	private void checkList() {
		if (mList != null) {
			int num = getLastPos();
			if (num < 7) {
				for (int i = num + 1;i < mList.size();i++) {
					if(i<8){
						mList.get(i).type = PreferenceData.TypeCollectRadio;
					}
				}
			}
		}
	}
	
	private ArrayList<PreferenceData> removeOldData(ArrayList<PreferenceData> list){
		if (list == null) {
			return mList;
		}
		// Items are collected first and removed after the loop, because removing inside the
		// for-each would throw ConcurrentModificationException.
		ArrayList<PreferenceData> rlist = new ArrayList<PreferenceData>();
		for (PreferenceData data1 : mList){
			boolean needRv = true;
			for (PreferenceData data2 : list) {
				if (data2.id.equals(data1.id)) {
					needRv = false;
					break;
				}
			}
			if (needRv) {
				rlist.add(data1);
				LogUtils.d("test111 remove " +data1.name +" -- " +data1.id);
			}
		}
		mList.removeAll(rlist);
		return mList;
	}
	
	private ArrayList<PreferenceData> addToList(ArrayList<PreferenceData> list){
		if (list == null || list.size() <= 0) {
			return mList;
		}
		ArrayList<PreferenceData> addList = new ArrayList<PreferenceData>();
		// New items are flagged TypeCollectRadio and inserted together right after the selected
		// run, in their incoming order. Known ids only take the new name and keep their type and
		// position. Example: with a run at 0 to 2, two new items go to 3 and 4.
		for (PreferenceData add : list) {
			boolean isHave = false;
			for (PreferenceData old : mList) {
				if (old.id.equals(add.id)) {
					isHave = true;
					old.name = add.name;
					break;
				}
			}
			if (!isHave) {
				add.type = PreferenceData.TypeCollectRadio;
				addList.add(add);
			}
		}
		mList.addAll(getLastPos() + 1, addList);
		return mList;
	}
	
	/**
	 * Returns the index before the first item that is not TypeCollectRadio. It returns size − 1
	 * when every item is, and -1 when the list is null, empty or starts with another type.
	 */
	public int getLastPos(){
		int pos = -1;
		if (mList != null) {
			pos = mList.size() - 1;
			for (int i = 0;i < mList.size();i++) {
				if (mList.get(i).type != PreferenceData.TypeCollectRadio) {
					pos =  i - 1;
					break;
				}
			}
		}
		return pos;
	}
	
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so the keeper must be created
	 * on a thread that has one. Delayed saves run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_DELAY:
				saveData();
				break;
			}
		}
		
	};
	
	private void delaySaveData(){
		mHandler.removeMessages(MSG_WHAT_DELAY);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_DELAY, mDelayTime);
	}
	
	/**
	 * Replaces the held list with the given one, tops up the selected run and schedules a save. A
	 * null list is ignored.
	 */
	public void saveData(ArrayList<PreferenceData> list) {
		if (list != null) {
			mList = list;
			checkList();
			for (int i = 0;i < mList.size();i++) {
				LogUtils.d("Prekeeper savedata " + mList.get(i).name + "--" + mList.get(i).type);
			}
			delaySaveData();
		}
	}
	
	/**
	 * Writes at once. Called from the Handler and from init.
	 */
	private void saveData(){
		CommUtils.saveObjectData(mList, mPath);
	}

	public ArrayList<PreferenceData> getTestData(Context context) {
		if (mList != null) {
			return mList;
		}
		String[] strs = context.getResources().getStringArray(R.array.preference_content);
		ArrayList<PreferenceData> list = new ArrayList<PreferenceData>();
		for (int i = 0;i < strs.length;i++) {
			PreferenceData data = new PreferenceData();
			data.id = Integer.toString(i);
			// The first eight entries, indexes 0 to 7, get type 1, the value of TypeCollectRadio.
			// Ids are the index as text.
			data.type = i <= 7 ? 1 : 0;
			data.name = strs[i];
			list.add(data);
		}
		updateList(list);
		return list;
	}
	
	/**
	 * 初始化偏好列表，本地没有数据时由推荐数据生成
	 */
	private void init(){
		// The recommendation data is read first but used only when getData yields an empty list.
		// The generated list is then saved at once, without the delay.
		UpRecommendTripleData utd = new UpRecommendTripleData();
		RecommendTripleProtocol tp = new RecommendTripleProtocol(null, utd, null, null);
		ArrayList<RecomBaseData> recomData = tp.mData.dataList;
		ArrayList<PreferenceKeeper.PreferenceData> list = getData();
		if (list == null || list.size() <= 0) {
			ArrayList<PreferenceKeeper.PreferenceData> pkList = createPerferenceListData(recomData);
			mList = pkList;
			saveData();
		}
	}
	
	private PreferenceData getData(String id){
		// Linear search by id. Returns null when no entry has that id.
		for (PreferenceData data : mList) {
			if (data.id.equals(id)) {
				return data;
			}
		}
		return null;
	}
	
	public void setAblumOrderType(boolean isCheck){
		PreferenceData data = getData("10002");
		if(data == null){
			return;
		}
		// The entry is removed before getLastPos is computed, so its own old slot does not shift
		// the run. It is then reinserted right after the run with the new type. Nothing happens if
		// the type already matches or the entry is missing.
		if (isCheck && data.type != PreferenceData.TypeCollectRadio) {
			 mList.remove(data);
			 data.type = PreferenceData.TypeCollectRadio;
			 mList.add(getLastPos() + 1, data);
			 delaySaveData();
		} else if (!isCheck && data.type == PreferenceData.TypeCollectRadio) {
			mList.remove(data);
			data.type = PreferenceData.TypeCommon;
			mList.add(getLastPos() + 1, data);
			delaySaveData();
		}
	}
	
	public boolean isContainChannel(){
		boolean result = false;
		// True only when the 10001 entry exists and has type TypeCollectRadio.
		PreferenceData data = getData("10001");
		if (data != null) {
			if (data.type == PreferenceData.TypeCollectRadio) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	
	public void setChannelColltionType(boolean isCheck){
		PreferenceData data = getData("10001");
		if(data == null){
			return;
		}
		// Same move as setAblumOrderType, applied to the 10001 entry.
		if (isCheck && data.type != PreferenceData.TypeCollectRadio) {
			 mList.remove(data);
			 data.type = PreferenceData.TypeCollectRadio;
			 mList.add(getLastPos() + 1, data);
			 delaySaveData();
		} else if (!isCheck && data.type == PreferenceData.TypeCollectRadio) {
			mList.remove(data);
			data.type = PreferenceData.TypeCommon;
			mList.add(getLastPos() + 1, data);
			delaySaveData();
		}
	}
	
	
	public boolean isContainAblum(){
		boolean result  = false;
		PreferenceData data = getData("10002");
		if (data != null) {
			if (data.type == PreferenceData.TypeCollectRadio) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	
	public void sendBroadcast(Context context){
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PREFERENCE_CHANGE);
			// Sends ACTION_PREFERENCE_CHANGE with no extras. Nothing is saved here.
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * 生成pk的list数据
	 * @param recomData
	 * 需要采集的数据
	 * @return 偏好列表
	 */
	public ArrayList<PreferenceKeeper.PreferenceData> createPerferenceListData(ArrayList<RecomBaseData> recomData){
		ArrayList<PreferenceKeeper.PreferenceData> pkList = new ArrayList<PreferenceKeeper.PreferenceData>();
		// Null or empty input gives an empty list, without the two fixed entries.
		if (recomData == null || recomData.size() == 0) {
			return pkList;
		}
		PreferenceKeeper.PreferenceData pkdRadio = new PreferenceKeeper.PreferenceData();
		pkdRadio.name = "收藏电台";
		pkdRadio.type = PreferenceKeeper.PreferenceData.TypeCommon;
		pkdRadio.id = "10001";
		pkdRadio.titleType = PreferenceKeeper.PreferenceData.TypeCollectRadio;
		PreferenceKeeper.PreferenceData pkdAlbum = new PreferenceKeeper.PreferenceData();
		pkdAlbum.name = "订阅专辑";
		pkdAlbum.type = PreferenceKeeper.PreferenceData.TypeCommon;
		pkdAlbum.id = "10002";
		pkdAlbum.titleType = PreferenceKeeper.PreferenceData.TypeCollectAlbum;
		int i = 0;
		for (RecomBaseData d : recomData) {
			// Only entries with type 1 are taken. They are cast to RecomTitleData and keep the
			// default type TypeCommon.
			if (d.type == 1) {
				RecomTitleData rtd = (RecomTitleData) d;
				PreferenceKeeper.PreferenceData pkd = new PreferenceKeeper.PreferenceData();
				pkList.add(pkd);
				pkd.name = rtd.title;
				pkd.id = rtd.spec_id;
				i++;
			}
		}
		// With more than eight titles, the album entry goes at index 8 and the radio entry at 9.
		// Otherwise both are appended, radio first. Example: ten titles give titles 0–7, album,
		// radio, then titles 8–9.
		if (pkList.size() > 8) {
			pkList.add(8, pkdAlbum);
			pkList.add(9, pkdRadio);
		} else {
			pkList.add(pkdRadio);
			pkList.add(pkdAlbum);
		}
		return pkList;
	}
	
	
	/**
	 * Serializable so the whole list can be stored. type marks selection for getLastPos, and
	 * titleType tells the two fixed entries apart.
	 */
	public static class PreferenceData  implements Serializable{
		private static final long serialVersionUID = 2L;
		public final static int TypeCollectRadio = 1;
		public final static int TypeCollectAlbum = 2;
		public final static int TypeCommon = 0;
		
		public String id = "";
		public String name = "";
		public int type = TypeCommon;
		public int titleType = 0;
	}
}
