/*
 * Carries a feedback form's question kinds, text and contact, joined in that order into one
 * parameter string through CommUtils.addParam.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of feedbackQuestion (UpUserFeedbackPage).
 */
public class UploadUserFeedBackData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String cnq = "";	// question kinds, "2,0,"
	public String cnt = "";	// text
	public String cta = "";	// contact

	/**
	 * Each field goes to addParam even when it is still empty.
	 */
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "cnq", cnq);
		CommUtils.addParam(sb, "cnt", cnt);
		CommUtils.addParam(sb, "cta", cta);
		return sb.toString();
	}
}
