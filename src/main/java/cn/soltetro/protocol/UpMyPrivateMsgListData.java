package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of privateLetter (MyPrivateMsgListPage): paging.
 */
public class UpMyPrivateMsgListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pno = "1";	// page number
	public String pse = "20";	// page size

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "pno", pno);
		CommUtils.addParam(sb, "pse", pse);
		return sb.toString();
	}
}
