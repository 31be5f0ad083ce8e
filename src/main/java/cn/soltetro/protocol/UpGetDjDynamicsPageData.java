package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getDjDynamics (GetDjDynamicsPage): DJ id and paging.
 */
public class UpGetDjDynamicsPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String djd = "";	// DJ id
	public String pno = "1";	// page number
	public String pse = "20";	// page size

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "djd", djd);
		CommUtils.addParam(sb, "pno", pno);
		CommUtils.addParam(sb, "pse", pse);
		return sb.toString();
	}
}
