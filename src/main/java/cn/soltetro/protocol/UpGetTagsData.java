package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getTags (GetTagsPage): record type, type id, tag and order.
 */
public class UpGetTagsData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rtp = "";
	public String tid = "";
	public String tag = "";
	public String ord = "";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "tid", tid);
		CommUtils.addParam(sb, "tag", tag);
		CommUtils.addParam(sb, "ord", ord);
		return sb.toString();
	}
}
