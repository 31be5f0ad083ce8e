/*
 * Holds the old and new passwords with account fields and turns them into one parameter string, in
 * the order opw, npw, tid, pn, un.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

public class UploadUserPasswordData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String opw = "";
	public String npw = "";
	public String pn = "";
	public String un = "";
	public String tid = "0";
	
	public UploadUserPasswordData() {
		
	}
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "opw", opw);
		CommUtils.addParam(sb, "npw", npw);
		CommUtils.addParam(sb, "tid", tid);
		CommUtils.addParam(sb, "pn", pn);
		CommUtils.addParam(sb, "un", un);
		// Runs after every parameter is appended, so each call to getUploadString also writes the
		// debug lines.
		printMe();
		return sb.toString();
	}
	
	/**
	 * Logs the class name, and shows both passwords only as ***.
	 */
	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe opw: ***");
		LogUtils.DebugLog("printMe npw: ***");
	}
	
	
}
