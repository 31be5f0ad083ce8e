package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of apraise (ApraisePage): the praised record id, its kind ("chapter") and the value ("1").
 */
public class UpApraiseData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ari = "";	// record id
	public String aro = "";	// record kind, e.g. chapter
	public String arv = "";	// praise value

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "ari", ari);
		CommUtils.addParam(sb, "aro", aro);
		CommUtils.addParam(sb, "arv", arv);
		return sb.toString();
	}
}
