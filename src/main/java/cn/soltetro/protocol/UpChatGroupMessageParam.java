package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of sendChatGroupMessage (SendChatGroupMessagePage): one live-room message as stored on the server.
 */
public class UpChatGroupMessageParam implements Serializable {

	private static final long serialVersionUID = 1L;
	public String crd = "";	// chat room (group) id
	public String cui = "";	// chat user id
	public String cup = "";	// user photo
	public String cun = "";	// user nickname
	public String cus = "";	// user sex
	public String cmi = "";	// message content
	public String cmt = "";	// send time yyyy-MM-dd HH:mm:ss
	public String cmd = "";	// message id
	public String ust = "";	// user type
	public String sta = "";	// state: 1 verified room, 0 not, 4 sensitive
	public String rtp = "";	// body type: 0 text, 1 image

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "crd", crd);
		CommUtils.addParam(sb, "cui", cui);
		CommUtils.addParam(sb, "cup", cup);
		CommUtils.addParam(sb, "cun", cun);
		CommUtils.addParam(sb, "cus", cus);
		CommUtils.addParam(sb, "cmi", cmi);
		CommUtils.addParam(sb, "cmt", cmt);
		CommUtils.addParam(sb, "cmd", cmd);
		CommUtils.addParam(sb, "ust", ust);
		CommUtils.addParam(sb, "sta", sta);
		CommUtils.addParam(sb, "rtp", rtp);
		return sb.toString();
	}
}
