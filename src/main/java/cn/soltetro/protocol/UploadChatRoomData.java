/*
 * Holds a chat-room request's record type and id and joins them, rtp before rid, into one
 * parameter string.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of enterChatRoom (ChatRoomPage): record type and id.
 */
public class UploadChatRoomData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rtp = "";
	public String rid = "";

	/**
	 * Parameter order follows the addParam calls, and empty defaults are still passed on.
	 */
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "rid", rid);
		return sb.toString();
	}
}
