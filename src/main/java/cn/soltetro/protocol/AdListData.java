package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply element of getAdList (AdListProtocol): the advert slots (key "ads"). Once closed, no
 * advert is handed out until the next reply.
 */
public class AdListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<AdData> mList = new ArrayList<AdData>();
	public boolean closed = false;

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		JSONArray ja = JsonUtils.getJSONArray(jo, "ads");
		if (ja == null) {
			return;
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = JsonUtils.getJsonArray(ja, i);
			if (o != null) {
				AdData d = new AdData();
				d.parse(o);
				mList.add(d);
			}
		}
	}

	/**
	 * The first advert of this type, or null (none, or closed).
	 */
	public AdData getAdData(String type) {
		if (closed || type == null) {
			return null;
		}
		for (AdData d : mList) {
			if (type.equals(d.type)) {
				return d;
			}
		}
		return null;
	}

	public void clickAdData(AdData adData) {
		if (adData != null) {
			adData.clicks++;
		}
	}

	public void closeAdData() {
		closed = true;
	}
}
