/*
 * Holds one default photo's id and URL, filled from a JSON object by parse.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One default user photo, reply of getDefaultUserPhotos (DefaultUserPhotosPage).
 */
public class UserPhotosData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String url = "";

	public void parse(JSONObject jo) {
		// A null object leaves id and url unchanged: the empty defaults, or the values of an
		// earlier parse.
		if (jo == null) {
			return;
		}
		id = JsonUtils.getString(jo, "id");
		url = JsonUtils.getString(jo, "url");
	}
}
