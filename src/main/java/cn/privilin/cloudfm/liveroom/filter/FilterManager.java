/*
 * Holds the live room's sensitive-word rules, loaded through one GetFilterKeyWordsPage per
 * instance, and checks chat text against them. Callers take the shared instance from getInstance,
 * call requestFilterWords to refresh the rules without a wait dialog, then pass outgoing text to
 * getMGData, which hands matching to FilterUtils.getFilterData.
 */
package cn.privilin.cloudfm.liveroom.filter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.GetFilterKeyWordsPage;
import cn.soltetro.protocol.LiveRoomFilterData;
import cn.soltetro.utils.NewLogUtils;

import java.util.ArrayList;

public class FilterManager {

	private GetFilterKeyWordsPage getFilterKeyWordsPage;
	private Handler handler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 6070: 
			case 6072: 
				NewLogUtils.d("KSZ3", "", "请求敏感词数据成功");
				break;
			default:
				break;
			}
		}
	};
	private static FilterManager instance;
	
	public static FilterManager getInstance() {
		if (instance == null) {
			instance = new FilterManager();
		}
		return instance;
	}
	
	public FilterManager() {
		getFilterKeyWordsPage = new GetFilterKeyWordsPage(handler);
		
		if(getFilterKeyWordsPage.mData != null){
			NewLogUtils.d("KSZ3", "", "初始获取敏感词长度="+getFilterKeyWordsPage.mData.size());
		}
	}
	
	public void requestFilterWords() {
		getFilterKeyWordsPage.setShowWaitDialogState(false);
		getFilterKeyWordsPage.refresh(null);
	}
	
	/**
	 * Returns null for empty text or while no rule list exists; otherwise returns a copy (text and
	 * name) of the first rule whose pattern matches the whole text.
	 */
	public LiveRoomFilterData getMGData(String sendText) {
		LiveRoomFilterData filterData = null;
		if (TextUtils.isEmpty(sendText) 
				|| getFilterKeyWordsPage == null 
				|| getFilterKeyWordsPage.mData == null) {
			return filterData;
		}
		
		ArrayList<LiveRoomFilterData> mData = getFilterKeyWordsPage.mData;
		
		filterData = FilterUtils.getFilterData(sendText, mData);
		
		return filterData;
	}
}
