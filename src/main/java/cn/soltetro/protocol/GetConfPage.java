package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the server configuration through action "getConfig": one GetConfData per reply element
 * (GetConf reads datas.get(0)). The reply is cached, and the cached copy is loaded in the
 * constructor so the config is there before the first reply.
 */
public class GetConfPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 190;
	public static final int MSG_WHAT_FAIL = 191;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 192;

	public ArrayList<GetConfData> datas;

	public GetConfPage(Handler handler) {
		super(null, null, handler, null, true);
		if (datas == null) {
			datas = new ArrayList<GetConfData>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return true;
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
		return "getConfig";
	}

	@Override
	public String getExtParam(Object param) {
		return "";
	}

	@Override
	public Object parserJson(byte[] resp) {
		JSONArray ja = getJsonArray(resp);
		if (ja == null || ja.length() == 0) {
			return null;
		}
		ArrayList<GetConfData> list = new ArrayList<GetConfData>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(ja, i);
			if (jo != null) {
				GetConfData d = new GetConfData();
				d.parse(jo);
				list.add(d);
			}
		}
		return list.size() > 0 ? list : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object o) {
		datas = (ArrayList<GetConfData>) o;
	}
}
