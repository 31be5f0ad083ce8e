package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of upUserPhoto (upUserPhotoPage): Base64 picture data and its extension.
 */
public class UpUserPhotoData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String phc = "";	// Base64 of the picture
	public String phe = "jpg";	// extension

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "phc", phc);
		CommUtils.addParam(sb, "phe", phe);
		return sb.toString();
	}
}
