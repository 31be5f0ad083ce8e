package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getComment (CommentPage): record, record type and the paging mark ("-1" = first page).
 */
public class UploadCommentData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rid = "";
	public String rtp = "";
	public String mcd = "-1";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rid", rid);
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "mcd", mcd);
		return sb.toString();
	}
}
