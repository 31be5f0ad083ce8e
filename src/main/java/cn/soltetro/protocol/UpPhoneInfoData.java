package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getUmengMsg (UmengMsgProtocol): app key and what triggered the poll.
 */
public class UpPhoneInfoData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String uak = "";	// Umeng app key
	public String tig = "";	// trigger: push / alarm / ...

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "uak", uak);
		CommUtils.addParam(sb, "tig", tig);
		return sb.toString();
	}
}
