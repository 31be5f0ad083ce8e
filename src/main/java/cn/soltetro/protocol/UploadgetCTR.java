package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getCTR (GetCtr): a click on a search or history list item.
 */
public class UploadgetCTR implements Serializable {

	private static final long serialVersionUID = 1L;
	public String loc = "";	// "SS_<n>" / "LS_<n>"
	public String rid = "";
	public String rtp = "";
	public String tid = "";	// "SS" / "LS"

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "loc", loc);
		CommUtils.addParam(sb, "rid", rid);
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "tid", tid);
		return sb.toString();
	}
}
