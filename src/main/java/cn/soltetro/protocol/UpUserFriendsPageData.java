package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of friending (UserFriendsPage): follow or unfollow a record.
 */
public class UpUserFriendsPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rid = "";	// followed record id
	public String rtp = "";	// followed record type
	public String rnm = "";	// name
	public String opt = "";	// add / delete

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rid", rid);
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "rnm", rnm);
		CommUtils.addParam(sb, "opt", opt);
		return sb.toString();
	}
}
