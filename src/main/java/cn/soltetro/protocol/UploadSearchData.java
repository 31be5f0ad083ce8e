package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of superSearch (SearchPage): search type, keyword and paging. Built by
 * CommUtils.setUploadSearchData(type, kwd, page).
 */
public class UploadSearchData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String type = "";	// search type: all, album, chapter, dj, radio, community ...
	public String kwd = "";		// keyword
	public String pno = "0";	// offset of the first item: the screens step it by 10
	public String pse = "10";	// page size

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "type", type);
		CommUtils.addParam(sb, "kwd", kwd);
		CommUtils.addParam(sb, "pno", pno);
		CommUtils.addParam(sb, "pse", pse);
		return sb.toString();
	}
}
