package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of playHeartbeat (PlayHeartbeatPage): what is playing.
 */
public class UploadPlayHeartbeatData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rtp = "";	// record type
	public String rid = "";	// record id

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "rid", rid);
		return sb.toString();
	}
}
