package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of the chat-room history (GetChatHistoryPage): room id, type and paging.
 */
public class UpChatHistoryData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String crd = "";	// chat room id
	public String tid = "1";
	public String pno = "1";	// page number
	public String pse = "20";	// page size

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "crd", crd);
		CommUtils.addParam(sb, "tid", tid);
		CommUtils.addParam(sb, "pno", pno);
		CommUtils.addParam(sb, "pse", pse);
		return sb.toString();
	}
}
