package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of doChatRoomMember (ChatRoomMemberPage): enter/exit a chat room.
 */
public class UpChatRoomMemberData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String crd = "";	// chat room (group) id
	public String cra = "";	// enter or exit
	public String cui = "";	// chat user id
	public String cun = "";	// nickname
	public String cup = "";	// photo
	public String cus = "";	// sex
	public String tid = "1";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "crd", crd);
		CommUtils.addParam(sb, "cra", cra);
		CommUtils.addParam(sb, "cui", cui);
		CommUtils.addParam(sb, "cun", cun);
		CommUtils.addParam(sb, "cup", cup);
		CommUtils.addParam(sb, "cus", cus);
		CommUtils.addParam(sb, "tid", tid);
		return sb.toString();
	}
}
