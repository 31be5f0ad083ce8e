/*
 * Holds four string fields and turns them into one parameter string through CommUtils.addParam.
 * The order is crd, rpn, cmd, rpc, which differs from the order the fields are declared in.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class UploadLiveRoomReportData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String crd = "";
	public String cmd = "";
	public String rpn = "";
	public String rpc = "";
	
	public UploadLiveRoomReportData() {
		
	}
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "crd", crd);
		CommUtils.addParam(sb, "rpn", rpn);
		CommUtils.addParam(sb, "cmd", cmd);
		CommUtils.addParam(sb, "rpc", rpc);
		return sb.toString();
	}
	
}
