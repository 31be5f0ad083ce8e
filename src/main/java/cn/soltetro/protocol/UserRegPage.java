/*
 * Describes the "userReg" registration request. getExtParam takes the upload string from an
 * UpUserRegData, parserJson reduces the response to the first element's "status" value, and
 * setData stores that text in status. Caching is turned off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONArray;

/**
 * 注册
 *
 */
public class UserRegPage extends BaseProtocolPage{
		public static final int MSG_WHAT_OK = 210310;
		public static final int MSG_WHAT_FAIL = 210311;
		public static final int MSG_WHAT_DATA_NOT_CHANGE = 210312;	// 新的数据和上次的数据如果相同，则显示此消息
		private static final long serialVersionUID = 1L;
		/**
		 * Empty until a non-null result reaches setData.
		 */
		public String status = "";
		public UserRegPage(Handler handler) {
			super(null, null, handler, null);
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
			return "userReg";
		}

		@Override
		public String getExtParam(Object object) {
			String extParam ="";
			// An argument of any other type, or null, yields an empty string rather than a cast
			// failure.
			if (object != null && object instanceof UpUserRegData) {
				UpUserRegData ud = (UpUserRegData)object;
				extParam = ud.getUploadString();
			}

			return extParam;
		}

		@Override
		public Object parserJson(byte[] jsonData) {
			
			JSONArray jsonArray = getJsonArray(jsonData);
			Object object = null;
			// There are three outcomes: no array gives null, an empty array gives "", and
			// otherwise the result is the first element's status. Later elements are ignored.
			if (jsonArray == null) {
				object = null;
			}
			else {
				if (jsonArray.length() > 0) {
					object = JsonUtils.getString(JsonUtils.getJsonArray(jsonArray, 0), "status");
				}
				else {
					object = "";
				}
			}

			return object;
		}
		@Override
		void setData(Object data) {
			// A null result leaves the previous status in place.
			if (data != null) {
				status = data.toString();
			}
		}
		
	

	
}
