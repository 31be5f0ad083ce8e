package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One followed record of getFriends / friending (GetFriendListPage, UserFriendsPage): its id and
 * type, and the DJ read from the same object.
 */
public class FriendsPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rid = "";		// followed record id ("id" when no "rid")
	public String rtp = "";		// followed record type
	public DjData dj = new DjData();

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		rid = JsonUtils.getString(jo, "rid");
		if (rid.length() == 0) {
			rid = JsonUtils.getString(jo, "id");
		}
		rtp = JsonUtils.getString(jo, "rtp");
		dj.parse(jo);
	}
}
