/*
 * Holds paging and query fields and turns them, in the order crd, tid, pno, pse, cmd, into one
 * parameter string.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class UploadGetChatMsgListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String crd = "";
	public int tid = 0;
	public int pno = 1;
	public int pse = 20;
	public String cmd = "";
	
	public UploadGetChatMsgListData() {
		
	}
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "crd", crd);
		// The int fields are converted with Integer.toString, so the defaults send tid 0, pno 1
		// and pse 20.
		CommUtils.addParam(sb, "tid", Integer.toString(tid));
		CommUtils.addParam(sb, "pno", Integer.toString(pno));
		CommUtils.addParam(sb, "pse", Integer.toString(pse));
		CommUtils.addParam(sb, "cmd", cmd);
		return sb.toString();
	}
	
}
