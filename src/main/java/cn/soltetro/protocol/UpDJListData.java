package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getDjList (DJListPage): tag and page number.
 */
public class UpDJListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String tag = "";
	public String pno = "1";	// page number

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "tag", tag);
		CommUtils.addParam(sb, "pno", pno);
		return sb.toString();
	}
}
