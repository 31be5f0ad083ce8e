/*
 * A list of RadioData items parsed from the "radio" array of a JSON object into the inherited
 * mList. createListData wraps a single item so it can be passed where a list is expected, as
 * RadioData.onClick does for playback.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台节目列表数据
 *
 */
public class RadioListData extends BaseListData {

	private static final long serialVersionUID = 2L;
	
	public RadioListData() {
		type = 1;
	}
	
	public void parse(JSONObject jo) {
		if (jo != null) {
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "radio");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						RadioData item = new RadioData();
						mList.add(item);
						item.parse((JSONObject) jsonArray.get(i));
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		printMe();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof RadioListData) {
			RadioListData d = (RadioListData) o;
			// Two lists are equal when their current play items are equal, whatever their other
			// entries are.
			ret = getCurPlayData().equals(d.getCurPlayData());
		}
		
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		return ret;
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
	}
	
	public static RadioListData createListData(GeneralBaseData d) {
		RadioListData r = new RadioListData();
		r.mList.add(d);
		return r;
	}
}
