package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of upUserInfo (UpUserInfoPage): nickname and sex.
 */
public class UploadUserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String unk = "";	// nickname
	public String usx = "";	// sex (male/female)

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "unk", unk);
		CommUtils.addParam(sb, "usx", usx);
		return sb.toString();
	}
}
