/*
 * Shows a list of recently updated albums, one row per collected album, with its newest one or two
 * records. Records come from SubscribeManager, are sorted oldest first and merged into a list read
 * back from a cache file. Only albums still in the collection database are kept, and the list is
 * sorted newest first. It is then saved to the cache again, so later merges build on it. Clicking
 * a record row opens the play screen with that album's shown records, and collection deletions
 * re-filter the list through onCollectionChangeListener.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.dslv.DragSortListView;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.RefreshData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SubscribeManager;
import cn.privilin.cloudfm.bean.CollectionBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumUpdateFragment extends BaseFragment implements CollectionManager.onCollectionChangeListener {

	/**
	 * When true, the adapter seeds sample records, updateListData keeps them instead of pulling
	 * from SubscribeManager, and mergeData skips filtering by collection.
	 */
	private boolean isTest = false;

	private ImageView mNoUpdateTip;
	private DragSortListView mListView;
	private updateAdapter mAdpter;
	private Context mContext;
	private View mRootView;
	
	/**
	 * Filled by checkList from the database; getUrl searches it, so clicks only work for albums
	 * found in the last check.
	 */
	private ArrayList<CollectionBean> collectionLists = new ArrayList<CollectionBean>();
	
	private ArrayList<albumUpdateData> mListData = new ArrayList<albumUpdateData>();
	private ArrayList<RefreshData> mRefreshDatas = new ArrayList<RefreshData>();
	
	/**
	 * File name under the protocol cache path where the merged album list is serialized between
	 * runs.
	 */
	private String mCacheFileName = "_ablumUpdate_";
	
	private class updateAdapter extends BaseAdapter {
		class ViewHoder{
			TextView title;		
			LinearLayout contentLayout;
		}
		/**
		 * Building the adapter runs the whole load, merge and save chain, so the list already has
		 * data when it is attached.
		 */
		protected updateAdapter() {
			if (isTest)
				test();
			updateListData();
		}
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public albumUpdateData getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHoder viewHoder;
			// Content rows are built fresh on every bind, so a recycled row has its old ones
			// removed first or they would pile up.
			if (convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ablum_update_title, null);
				viewHoder = new ViewHoder();
				viewHoder.title = (TextView)convertView.findViewById(R.id.item_title);
				viewHoder.contentLayout = (LinearLayout)convertView.findViewById(R.id.item_contentLayout);
			}else{
				viewHoder = (ViewHoder)convertView.getTag();
				viewHoder.contentLayout.removeAllViews();
			}			
			viewHoder.title.setText(getItem(position).title);
			
			// Every item has data1. Its listener gets play position 0 and the optional data2 row
			// gets 1.
			viewHoder.contentLayout.addView(createContentView(getItem(position).data1, getClickMethod(getItem(position), 0)), 
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			RefreshData data2 = getItem(position).data2;
			if (data2 != null)
				viewHoder.contentLayout.addView(createContentView(data2, getClickMethod(getItem(position), 1)), 
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			convertView.setTag(viewHoder);
			return convertView;
		}

		/**
		 * Turns one refresh record into a playable chapter, with the album's logo attached; a null
		 * record gives null, so a missing data2 yields no chapter.
		 */
		private ChaptersData getChaptersData(RefreshData data, String logo){
			ChaptersData chaptersData = null;
			if (data == null)
				return null;
			else {
				chaptersData = new ChaptersData();
				chaptersData.name = data.record_name;
				((AlbumData) chaptersData.album).name = data.album_name;
				((AlbumData) chaptersData.album).id = data.parent_id;
				chaptersData.id = data.record_id;
				chaptersData.resource_type = data.record_type;
				chaptersData.url = data.record_playurl;
				chaptersData.logo = logo;
			}
			 return chaptersData;
		}
		
		/**
		 * The chapter objects are built once here, when the row is bound, and reused by every
		 * click on it.
		 */
		private OnClickListener getClickMethod (final albumUpdateData data, final int playPos) {

			final RefreshData rData1 = data.data1;
			final RefreshData rData2 = data.data2;
			
			final ChaptersData pData1 = getChaptersData(rData1, data.logo);
			final ChaptersData pData2 = getChaptersData(rData2, data.logo);
			
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = 0;
					// With only one record there is a single chapter, so the position stays 0
					// whatever was passed.
					if (rData2 != null)
						pos = playPos;
					String url = getUrl(data.parent_id);
					// Clicks do nothing for an album not found in collectionLists, for example one
					// removed since the last checkList.
					if (TextUtils.isEmpty(url))
						return;
					
					AlbumChaptersListData listData = new AlbumChaptersListData();
					((AlbumData) listData.album).name = data.title;
					((AlbumData) listData.album).logo = data.logo;
					// The count is the chosen position plus one, computed as an int before the
					// string join: pos 1 gives "2", pos 0 gives "1".
					listData.album.chapters_count = pos + 1 + "";
					((AlbumData) listData.album).id = data.parent_id;

					((AlbumData) pData1.album).id = data.parent_id;
					listData.mList.add(pData1);
					if (pData2 != null){
						((AlbumData) pData2.album).id = data.parent_id;
						listData.mList.add(pData2);
					}
					
					ActivityUtils.startPlayActivity(mContext, listData, pos, v, true);
				}
			};
			
			return listener;
		}
	
		private View createContentView(RefreshData data, OnClickListener listener){
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_ablum_update_content, null);
			TextView content = (TextView)view.findViewById(R.id.item_content);
			TextView time = (TextView)view.findViewById(R.id.item_time);
			TextView duration = (TextView)view.findViewById(R.id.item_duration);
			
			content.setText(data.record_name);
			time.setText(CommUtils.getTimeDisplay(data.check_time, mContext));
			if (!TextUtils.isEmpty(data.play_time))
				duration.setText("时长：" + data.play_time);
			else
				duration.setText("");
			
			view.setOnClickListener(listener);
			return view;
		}
		
		/**
		 * Linear search of the collected albums by rid; returns null when there is no match.
		 */
		private String getUrl (String rid){
			for(CollectionBean cBean : collectionLists){
				if(rid.equals(cBean.rid)){
					return cBean.url;
				}
			}
			return null;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation so the list and adapter are built once. The
		// change listener is registered only then and cleared in onDestroy.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_ablum_update, container, false);
			mContext = mRootView.getContext();
			CollectionManager.getInstance().setOnChangeListener(this);
			initUI();
		}
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup)mRootView.getParent();
			// A kept root may still be attached to the previous container, and Android refuses to
			// add a view that already has a parent.
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}
	
	@Override
	public void onDestroy() {
		CollectionManager.getInstance().setOnChangeListener(null);
		super.onDestroy();
	}
	
	private void initUI(){
		mListView = (DragSortListView)mRootView.findViewById(R.id.update_list);
		// Must be found before the adapter is created, because the adapter's load ends in
		// saveData, which sets this view's visibility.
		mNoUpdateTip = (ImageView)mRootView.findViewById(R.id.nothing);
		// Drag sorting is switched off, so the list only displays rows.
		mListView.setDragEnabled(false);
		mAdpter = new updateAdapter();
		mListView.setAdapter(mAdpter);
	}
	
	public void refreshList(){
		// Called when this page is shown: takes in the records fetched and the albums collected
		// since it was built. A fresh list first, as updateListData clears the one it holds.
		if (mAdpter != null) {
			mRefreshDatas = new ArrayList<RefreshData>();
			updateListData();
			mAdpter.notifyDataSetChanged();
		}
	}
	
	/**
	 * After the assignment mRefreshDatas is the manager's own list object, so the filtering and
	 * sorting below change the manager's data too.
	 */
	private void updateListData(){
		if (!isTest){
			mRefreshDatas.clear();
			mRefreshDatas = SubscribeManager.getInstance().mData;
		}
		
		if(isTest){
			for (RefreshData data : mRefreshDatas) {
				LogUtils.d("RefreshData get -- "  + data.album_name + " -- " + data.check_time + " -- " + 
										data.record_name+ " -- " + data.parent_id + " -- " + data.record_id);
			}
		}
		
		LogUtils.d(getClass(), "SubscribeManager.getInstance().mData size " + mRefreshDatas.size());
		
		checkRefreshDatas();
		LogUtils.d(getClass(), "checkRefreshDatas size " + mRefreshDatas.size());
		
		// Oldest first, so tryInsertNewData sees newer records later and lets them push older ones
		// into data2.
		Collections.sort(mRefreshDatas, new order());
		
		if(isTest){
			for (RefreshData data : mRefreshDatas) {
				LogUtils.d("RefreshData sort -- " + data.album_name + " -- " + data.check_time + " -- " + 
										data.record_name+ " -- " + data.parent_id + " -- " + data.record_id);
			}
		}
		
		LogUtils.d(getClass(), "order size " + mRefreshDatas.size());
		
		mergeData();
		
		LogUtils.d(getClass(), "mergeData size " + mRefreshDatas.size());
	}
	
	/**
	 * Sorts records by check_time ascending.
	 */
	public class order implements Comparator<RefreshData> {
		@Override
		public int compare(RefreshData lhs, RefreshData rhs) {
			long pt1 = CommUtils.dateConverToLongTime(lhs.check_time);
			long pt2 = CommUtils.dateConverToLongTime(rhs.check_time);
			if (pt1 > pt2)
				return 1;
			else if (pt1 < pt2)
				return -1;
			else
				return 0;
		}		
	}
	
	/**
	 * Sorts albums by the check_time of their newest record, descending: 10:00 against 09:00 gives
	 * -1, so the 10:00 album comes first.
	 */
	public class orderAlbum implements Comparator<albumUpdateData> {
		@Override
		public int compare(albumUpdateData lhs, albumUpdateData rhs) {
			long pt1 = CommUtils.dateConverToLongTime(lhs.data1.check_time);
			long pt2 = CommUtils.dateConverToLongTime(rhs.data1.check_time);
			if (pt1 > pt2)
				return -1;
			else if (pt1 < pt2)
				return 1;
			else
				return 0;
		}		
	}
	
	@Override
	public void onDelete() {
		mListData = checkList(mListData);
		mAdpter.notifyDataSetChanged();
		saveData(mListData);
	}
	
	private void checkRefreshDatas(){
		if (mRefreshDatas == null || mRefreshDatas.size() <= 0)
			return;
		// Matches are gathered first and removed after the loop, because removing during a
		// for-each over an ArrayList throws ConcurrentModificationException.
		ArrayList<RefreshData> removeData = new ArrayList<RefreshData>();
		for (RefreshData data : mRefreshDatas) {
			// Records missing an album name, record name or record id are dropped before merging.
			if (TextUtils.isEmpty(data.album_name) || TextUtils.isEmpty(data.record_name) || TextUtils.isEmpty(data.record_id))
				removeData.add(data);
		}
		mRefreshDatas.removeAll(removeData);
	}
	
	private void mergeData() {

		// Starts from the cached list, so records merged on earlier runs stay until their album is
		// no longer collected.
		ArrayList<albumUpdateData> tempData = getSaveData();
		LogUtils.d(getClass(), "getSaveData size " + tempData.size());
		
		for (RefreshData data : mRefreshDatas) {
			tempData = tryInsertNewData(tempData, data);
		}
		
		
		LogUtils.d(getClass(), "for size " + tempData.size());
		
		if (!isTest)
			mListData = checkList(tempData);
		else
			mListData = tempData;
		
		LogUtils.d(getClass(), "mListData size " + mListData.size());
		
		Collections.sort(mListData, new orderAlbum());
		LogUtils.d(getClass(), "orderAlbum size " + mListData.size());
		
		saveData(mListData);
		LogUtils.d(getClass(), "saveData size " + mListData.size());
	}

	private ArrayList<albumUpdateData> checkList(ArrayList<albumUpdateData> tempData){
		
		// Keeps the input order and only albums whose parent_id matches a collected rid, copying
		// that collection's logo in. An empty collection gives an empty list.
		ArrayList<albumUpdateData> result = new ArrayList<albumUpdateData>();
		
		collectionLists = CollectionManager.getInstance().getCollList(DatabaseHelper.getInstance(getActivity().getApplicationContext()),"album");
		
		LogUtils.d(getClass(), "collectionLists size " + collectionLists.size());
		
		for (albumUpdateData oldData : tempData) {
			String parent_id = oldData.parent_id;
			
			for (CollectionBean cb : collectionLists){
				if (parent_id.equals(cb.rid)){
					oldData.logo = cb.RadioLogo;
					result.add(oldData);
					break;
				}
			}
		}
		
		LogUtils.d(getClass(), "result size " + result.size());
		return result;
	}
	
	/**
	 * For an existing album, a record whose id matches data1 leaves the album unchanged. A record
	 * at least as new as data1 becomes data1 and the old data1 moves to data2, which is lost. An
	 * older record is ignored. Example: data1 at 10:00 and a new record at 11:00 give data1 11:00,
	 * data2 10:00; a record at 09:00 changes nothing.
	 */
	private ArrayList<albumUpdateData> tryInsertNewData(ArrayList<albumUpdateData> tempData, RefreshData data) {
		
		for (albumUpdateData oldData : tempData) {
			//发现存在 合入新数据
			String parent_id = oldData.parent_id;
			if (parent_id.equals(data.parent_id)){
				if (oldData.data1 != null && oldData.data1.record_id.equals(data.record_id)){
					return tempData;
				}else if(oldData.data1 == null || CommUtils.dateConverToLongTime(oldData.data1.check_time) <= CommUtils.dateConverToLongTime(data.check_time)){
					oldData.data2 = oldData.data1;
					oldData.data1 = data;
				}
				return tempData;
			}
		}
		
		//没有 新建item 收藏名称改变无法更新，不处理
		albumUpdateData temp = new albumUpdateData();
		temp.parent_id = data.parent_id;
		temp.title = data.album_name;
		temp.data1 = data;
		tempData.add(temp);
		return tempData;
	}
	
	private ArrayList<albumUpdateData> getSaveData(){
		
		ArrayList<albumUpdateData> result;		
		Object tempObject = CommUtils.loadObjectData(SolteTroApplication.gFileProtocolCachePath
				+ File.separator + mCacheFileName);
		
		// A missing or unreadable cache gives an empty list; the stored object is cast without a
		// type check.
		if (tempObject != null)
			result = (ArrayList<albumUpdateData>)tempObject;
		else
			result = new ArrayList<albumUpdateData>();
		
		return result;
	}
	
	private void saveData(ArrayList<albumUpdateData> data){
		
		// The empty tip follows mListData, not the list passed in; each call here passes mListData
		// anyway.
		if (mListData == null || mListData.size() <= 0)
			mNoUpdateTip.setVisibility(View.VISIBLE);
		else
			mNoUpdateTip.setVisibility(View.GONE);
		
		// The list is written back on every merge and delete, so the cache always holds the last
		// filtered result.
		CommUtils.saveObjectData(data, SolteTroApplication.gFileProtocolCachePath
				+ File.separator + mCacheFileName);
	}
	
	private void test(){
			// Nine records across albums 0, 0, 0, 0, 1, 1, 1, 1, 2 from i/4. Record ids use i/4 as
			// well, so in each album every record after the first matches data1's id and is
			// dropped when merged.
			for (int i = 0; i < 9; i++){
				RefreshData data = new RefreshData();
				data.album_name = "test" + i/4;
				data.parent_id = (i/4) + "";
				data.play_time = "00:0" + i;
				data.record_type = "chapter";
				data.record_name = "name" + i;
				data.check_time = "2015-06-18 0" + i%2 + ":3" + i/2 + ":3" + i;
				data.record_id = (i/4) + "";
				mRefreshDatas.add(data);
			}
	}
}
