/*
 * Describes the "WeiXinGetActivity" request. refresh builds the amd and optional tid parameters,
 * parserJson turns the response array into WeiXinGetActivityData entries, and setData stores them
 * in mData. joinActivity then forwards a click to the first stored entry of a given category, so
 * it has an effect only after a non-empty response has been stored. Caching is turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiXinGetActivityPage  extends BaseProtocolPage{
		public static final int MSG_WHAT_OK = 6670;
		public static final int MSG_WHAT_FAIL = 6671;
		public static final int MSG_WHAT_DATA_NOT_CHANGE = 6672;	// 新的数据和上次的数据如果相同，则显示此消息
		private static final long serialVersionUID = 1L;
		public ArrayList<WeiXinGetActivityData> mData;
		public WeiXinGetActivityPage(Handler handler) {
			super(null, null, handler, null);
			// mData is non-null once construction finishes, so joinActivity can run before any
			// response and simply finds nothing.
			if (mData == null)
				mData = new ArrayList<WeiXinGetActivityData>();
		}

		@Override
		public int getMsgWhatDataNotChange() {
			return MSG_WHAT_DATA_NOT_CHANGE;
		}

		@Override
		public boolean supportCacheFile() {
			return false;
		}

		@Override
		public int getMsgWhatError() {
			return MSG_WHAT_FAIL;
		}

		@Override
		public int getMsgWhatOk() {
			return MSG_WHAT_OK;
		}

		@Override
		public String getActionName() {
			return "WeiXinGetActivity";
		}

		@Override
		public String getExtParam(Object object) {
			String extParams ="";
			// Any non-null object is sent as its toString text; null gives an empty string.
			if (object != null) {
				extParams = object.toString();
			}

			return extParams;
		}

		@Override
		public Object parserJson(byte[] jsonData) {
			JSONArray jsonArray = getJsonArray(jsonData);
			ArrayList<WeiXinGetActivityData> resultsList = null;
			// With no array the result is null; otherwise each element becomes one entry, and that
			// entry's parse also builds its turl.
			if (jsonArray == null)
				return resultsList;
			resultsList = new ArrayList<WeiXinGetActivityData>();
			for (int index = 0; index < jsonArray.length(); index++) {
				WeiXinGetActivityData res = new WeiXinGetActivityData();
				JSONObject jsonObject = (JSONObject) JsonUtils.getJsonArray(
						jsonArray, index);
				res.parse(jsonObject);
				resultsList.add(res);
			}
			return resultsList;
		}

		@SuppressWarnings("unchecked")
		@Override
		void setData(Object data) {
			mData = (ArrayList<WeiXinGetActivityData>) data;
		}
		
		public void refresh(String amd, String tid) {
			StringBuffer s = new StringBuffer();
			CommUtils.addParam(s, "amd", amd);
			// tid is left out entirely when it is null or empty, while amd is always added.
			if(!TextUtils.isEmpty(tid)) {
				CommUtils.addParam(s, "tid", tid);
			}
			super.refresh(s.toString());
		}
		/**
		 * 参加活动
		 * @param v
		 * @param cate	活动种类
		 */
		public void joinActivity(View v,String cate){
			// Stops at the first entry whose cate equals the argument; when nothing matches,
			// nothing happens.
			for(int i=0; i<mData.size(); i++){
				WeiXinGetActivityData data = mData.get(i);
				if(TextUtils.equals(cate, data.cate)){
					data.onClick(v);
					break;
				}
			}
		}
}
