package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of userPreference (UserPreferencePage): the chosen categories.
 */
public class UpUserPreferencePageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String prf = "";	// category ids, comma separated

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "prf", prf);
		return sb.toString();
	}
}
