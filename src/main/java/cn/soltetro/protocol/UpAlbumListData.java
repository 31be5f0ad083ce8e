package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getAlbumList (AlbumListPage): type id, tag, order and record type.
 */
public class UpAlbumListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String tid = "";
	public String tag = "";
	public String ord = "";
	public String rtp = "";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "tid", tid);
		CommUtils.addParam(sb, "tag", tag);
		CommUtils.addParam(sb, "ord", ord);
		CommUtils.addParam(sb, "rtp", rtp);
		return sb.toString();
	}
}
