/*
 * Holds the two fields fsp and cnt and turns them, in that order, into one parameter string
 * through CommUtils.addParam.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class UpSendMSMData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String fsp = "";                      //发送号码
	public String cnt = "";                              //content
	
	public UpSendMSMData() {
		
	}
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "fsp", fsp);
		CommUtils.addParam(sb, "cnt", cnt);
		return sb.toString();
	}
	
}
