/*
 * Turns crd and cmd into a parameter string with a tid of "0" placed between them; tid is a
 * literal, not a field, so every call sends 0.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class UploadLiveRoomPraiseData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String crd = "";
	public String cmd = "";
	
	public UploadLiveRoomPraiseData() {
		
	}
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "crd", crd);
		CommUtils.addParam(sb, "tid", "0");
		CommUtils.addParam(sb, "cmd", cmd);
		return sb.toString();
	}
	
}
