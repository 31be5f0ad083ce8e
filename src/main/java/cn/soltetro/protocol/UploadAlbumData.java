package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getAlbumDetails (AlbumDetailsPage): album id, page number and chapter
 * sort. count is only kept by the caller (chapters the page held) and is not sent.
 */
public class UploadAlbumData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String amd = "";		// album id
	public String pno = "1";	// page number
	public String csb = "";		// chapter sort_by
	public int count = 0;

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "amd", amd);
		CommUtils.addParam(sb, "pno", pno);
		CommUtils.addParam(sb, "csb", csb);
		return sb.toString();
	}
}
