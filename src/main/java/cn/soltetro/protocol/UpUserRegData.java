/*
 * Holds registration fields and turns them into one parameter string in the order pwd, pn, un,
 * tid, unk through CommUtils.addParam.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class UpUserRegData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pn = "";
	public String pwd = "";
	public String un = "";
	/**
	 * tid starts at "0" and unk at "社区用户", so both are sent even when a caller sets only pn, pwd
	 * and un.
	 */
	public String tid = "0";
	public String unk = "社区用户";
	
	public UpUserRegData() {
		
	}
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();

		CommUtils.addParam(sb, "pwd", pwd);
		CommUtils.addParam(sb, "pn", pn);
		CommUtils.addParam(sb, "un", un);
		CommUtils.addParam(sb, "tid", tid);
		CommUtils.addParam(sb, "unk", unk);
		
		
		return sb.toString();
	}
	
}
