package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of userLoginByThirdParty (UserLoginByThirdPartyPage).
 */
public class UpLoginByThirdPartyData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String tpf = "";	// platform: qq / sina_weibo / wechat
	public String ats = "";	// access token
	public String uid = "";	// open id

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "tpf", tpf);
		CommUtils.addParam(sb, "ats", ats);
		CommUtils.addParam(sb, "uid", uid);
		return sb.toString();
	}
}
