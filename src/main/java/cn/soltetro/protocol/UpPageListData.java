package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getNewPlayPages (PlayPageList): what is playing.
 */
public class UpPageListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rtp = "";	// radio / chapter / aod
	public String rid = "";	// record id
	public String plu = "";	// play url

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "rid", rid);
		CommUtils.addParam(sb, "plu", plu);
		return sb.toString();
	}
}
