package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One advert slot of getAdList (AdListProtocol): type names the place it is shown in; clicks
 * counts the taps seen on this device.
 */
public class AdData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String type = "";
	public String name = "";
	public String pic_url = "";
	public String url = "";
	public int clicks = 0;

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = JsonUtils.getString(jo, "id");
		type = JsonUtils.getString(jo, "type");
		name = JsonUtils.getString(jo, "name");
		pic_url = JsonUtils.getString(jo, "pic_url");
		url = JsonUtils.getString(jo, "url");
	}
}
