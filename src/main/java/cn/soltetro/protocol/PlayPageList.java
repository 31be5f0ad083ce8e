/*
 * Describes the "getNewPlayPages" request, which loads banner pages, and tracks which page and
 * which image on it are showing. parserJson turns the response array into PlayPageItem objects and
 * starts an image load for each entry on a picture page. setData stores the list in mList.
 * curIndex selects the page, and toNextImageIndex steps that page's own image index, wrapping to
 * zero. When USE_TEST_DATA is set, parserJson ignores the buffer and builds fixed sample pages.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.view.View;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *  banner条页面列表
 */
public class PlayPageList extends BaseProtocolPage {

	public PlayPageList(UpPageListData iData, Handler handler, BaseFragmentActivity mainActivity) {
		super(null, iData, handler, mainActivity);
		// The list is created here because the index and click methods call mList.size() without a
		// null check.
		if(mList == null){
			mList = new ArrayList<PlayPageItem>();;
		}
	}

	private static final long serialVersionUID = 1L;


	public static final String TYPE_PAGE_PIC = "pic";
	public static final String TYPE_PAGE_WEB_VIEW = "web_view";
	/**
	 * Nothing here sets it to true, so only the JSON branch of parserJson runs.
	 */
	private boolean USE_TEST_DATA = false;
	private ArrayList<PlayPageItem> mList;
	public static final int MSG_WHAT_OK = 340;
	public static final int MSG_WHAT_FAIL = 341;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 342;//数据没有改变

	public ArrayList<PlayPageItem> getList(){
		return mList;
	}
	/**
	 * Stores the given list itself; the index methods then read that list.
	 */
	public void setmList(ArrayList<PlayPageItem> mList){
		this.mList = mList;
	}
	@Override
	public boolean supportCacheFile() {
		return false;
	}
	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}
	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	@Override
	public String getActionName() {
		return "getNewPlayPages"; 
	}

	public String getExtParam(Object iData) {
		String res = "";
		if(iData != null){
			UpPageListData upPlayPageListData = (UpPageListData) iData;
			res = upPlayPageListData.getUploadString();
		}
		return res;
	}
	/**
	 * Always returns false and logs the result.
	 */
	public boolean canPlayImageAnim(){
		boolean r = false;
		LogUtils.DebugLog("canPlayImageAnim " + r);
		return r;
	}

	public Object parserJson(byte[] buff){
		Object res = null;
		if(USE_TEST_DATA){
			res = new ArrayList<PlayPageItem>();
			// A single Action is shared by every sample picture entry, so changing it changes all
			// of them.
			Action action = new Action();
			action.event = "click";
			action._do = 12;
			action.iData = new OutLinkData();
			action.iData.type = 12;
			OutLinkData o = (OutLinkData)action.iData;
			o.url = "http://www.baidu.com";
			PlayPageItem item = new PlayPageItem();
			
			// Adds one picture entry for each drawable id from playpage01 up to the fixed upper
			// bound, with the id as text in url.
			for(int i = R.drawable.playpage01; i <= 2130838302; i ++){
				PlayPageItemData data = new PlayPageItemData();
				data.type = TYPE_PAGE_PIC;
				data.url = Integer.toString(i);
				data.actionList.add(action);
				item.mList.add(data);
			}
			((ArrayList<PlayPageItem>)res).add(item);
			// Adds three web view pages with one entry each and no actions.
			for(int j = 0; j < 3; j ++){
				item = new PlayPageItem();
				PlayPageItemData data = new PlayPageItemData();
				data.type = TYPE_PAGE_WEB_VIEW;
				data.url = "http://www.baidu.com";
				item.mList.add(data);
				((ArrayList<PlayPageItem>)res).add(item);
			}
			
			item = new PlayPageItem();
			for(int i = R.drawable.playpage01; i <= 2130838302; i ++){
				PlayPageItemData data = new PlayPageItemData();
				data.type = TYPE_PAGE_PIC;
				data.url = Integer.toString(i);
				data.actionList.add(action);
				item.mList.add(data);
			}
			((ArrayList<PlayPageItem>)res).add(item);
			
			item = new PlayPageItem();
			for(int i = R.drawable.playpage01; i <= 2130838302; i ++){
				PlayPageItemData data = new PlayPageItemData();
				data.type = TYPE_PAGE_PIC;
				data.url = Integer.toString(i);
				data.actionList.add(action);
				item.mList.add(data);
			}
			((ArrayList<PlayPageItem>)res).add(item);
		}else{
			JSONArray ja = getJsonArray(buff);
			if(ja != null){
				res = new ArrayList<PlayPageItem>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = JsonUtils.getJsonArray(ja, i);
					PlayPageItem item = new PlayPageItem();
					item.parse(jo);
					((ArrayList<PlayPageItem>)res).add(item);
					// Only picture pages are preloaded; SetImage gets each entry's URL with null
					// and 0 as its other arguments.
					if(item.getPageType() == PlayPageItem.TYPE_PIC){
						for (int j = 0; j < item.mList.size(); j++) {
							//预加载图片
							CommUtils.SetImage(null, item.mList.get(j).url, 0);
						}
					}
				}
				// An empty array returns null, just as a missing array does.
				if(((ArrayList<PlayPageItem>)res).size() == 0){
					res = null;
				}
			}
		}
		return res;
	}
	void setData(Object data) {
		mList = (ArrayList<PlayPageItem>)data;
	}

	/**
	 * The setter does not check this index against the list size; readers return null, 0 or
	 * nothing when it is past the end.
	 */
	private int curIndex = 0;//默认当前页的index
	/**
	 * 设置当前的页面位置
	 */
	public void setCurPageIndex(int i){
		curIndex = i;
	}
	public int getCurPageIndex(){
		return curIndex;
	}
	public int getCurPlayImageIndex(){
		// Returns 0 both for the first image and when there is no current page.
		int r = 0;
		PlayPageItem item = getCurPlayPageItem();
		if(item != null){
			r = item.curIndex;
		}
		return r;
	}


	public PlayPageItem getCurPlayPageItem(){
		PlayPageItem item = null;
		if(curIndex < mList.size()){
			item = mList.get(curIndex);
		}
		return item;
	}

	public PlayPageItemData getCurPlayPageItemData(){
		// Null when curIndex is past the end or the current page has no entries.
		return curIndex >= mList.size() ? null : mList.get(curIndex).getCurPlayPageItemData();
	}

	/**
	 * 当前页切换到下一张图片，返回新的图片位置
	 */
	public int toNextImageIndex(){
		// Example: with three images and the index at 2, it becomes 3, which is not below 3, so it
		// wraps to 0. Returns 0 when there is no current page.
		int r = 0;
		if(mList != null && mList.size() != 0 && curIndex < mList.size()){
			PlayPageItem item = mList.get(curIndex);
			item.curIndex = item.curIndex + 1;
			if(item.curIndex >= item.mList.size()){
				item.curIndex = 0;
			}
			LogUtils.DebugLog("toNextImageIndex " + item.curIndex + "/" + item.mList.size());
			r = item.curIndex;
		}
		return r;
	}

	public void OnClick(View v){
		// A click past the end of the list is ignored; otherwise it goes to the current page's
		// OnClick.
		if(curIndex < mList.size() && mList.size() > 0){
			PlayPageItem item = mList.get(curIndex);
			item.OnClick(v);
		}
	}
}
