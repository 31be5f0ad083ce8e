package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getProgramBackPlay (ProgramBackPlayProtocol): the program and its day.
 */
public class ProgramBackParaData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String chi = "";	// radio id
	public String pid = "";	// program id
	public String dte = "";	// yyyyMMdd

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "chi", chi);
		CommUtils.addParam(sb, "pid", pid);
		CommUtils.addParam(sb, "dte", dte);
		return sb.toString();
	}
}
