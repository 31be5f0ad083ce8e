package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of playHeartbeatLog (PlayHeartBeatLogPage): one play record.
 */
public class UpPlayHeartBeatLogPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rtp = "";	// record type
	public String rid = "";	// record id
	public String plu = "";	// play url
	public String pdu = "";	// seconds played

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "rid", rid);
		CommUtils.addParam(sb, "plu", plu);
		CommUtils.addParam(sb, "pdu", pdu);
		return sb.toString();
	}
}
