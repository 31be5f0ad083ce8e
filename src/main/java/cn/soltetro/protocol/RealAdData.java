/*
 * Holds one advert as five string fields that parse reads from a single reply object.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One advert, reply of getRealAd (RealAdProtocol).
 */
public class RealAdData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String pic_url = "";
	public String url = "";
	/**
	 * The advert type stays the server's string and is not converted to a number.
	 */
	public String type = "";

	/**
	 * A null object leaves every field unchanged; otherwise each field is overwritten from the key
	 * of the same name.
	 */
	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = JsonUtils.getString(jo, "id");
		name = JsonUtils.getString(jo, "name");
		pic_url = JsonUtils.getString(jo, "pic_url");
		url = JsonUtils.getString(jo, "url");
		type = JsonUtils.getString(jo, "type");
	}
}
