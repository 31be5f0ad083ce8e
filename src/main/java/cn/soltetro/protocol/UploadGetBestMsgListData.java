/*
 * Turns the crd field into a parameter string followed by tid, which is always sent as the literal
 * "1" regardless of the object's fields.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class UploadGetBestMsgListData implements Serializable{

	private static final long serialVersionUID = 1L;
	public String crd = "";
	public String tid = "";
	
	public UploadGetBestMsgListData() {
		
	}
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "crd", crd);
		CommUtils.addParam(sb, "tid", "1");
		return sb.toString();
	}
	
}
