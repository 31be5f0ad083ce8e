/*
 * Reads one album owner object. When nickname or user_photo is empty, it takes name or logo
 * instead, so callers can rely on nickname and user_photo alone.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An owner of an album (owner[{id, nickname, user_photo, name, logo, type}]).
 */
public class AlbumOwner implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public String logo = "";
	public String type = "";
	public String nickname = "";
	public String user_photo = "";

	public void parse(JSONObject jo) {
		if (jo != null) {
			id = JsonUtils.getString(jo, "id");
			name = JsonUtils.getString(jo, "name");
			logo = JsonUtils.getString(jo, "logo");
			type = JsonUtils.getString(jo, "type");
			nickname = JsonUtils.getString(jo, "nickname");
			user_photo = JsonUtils.getString(jo, "user_photo");
			if (nickname.length() == 0) {
				nickname = name;
			}
			if (user_photo.length() == 0) {
				user_photo = logo;
			}
		}
	}
}
