package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of ranking / special lists: rkt (ranking kind or "fromid"), rid (id),
 * oby (order: "1" newest, "2" hottest), rtp.
 */
public class UpRankListData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String rkt = "";
	public String rid = "";
	public String oby = "";
	public String rtp = "";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rkt", rkt);
		CommUtils.addParam(sb, "rid", rid);
		CommUtils.addParam(sb, "oby", oby);
		CommUtils.addParam(sb, "rtp", rtp);
		return sb.toString();
	}

	@Override
	public String toString() {
		return getUploadString();
	}
}
