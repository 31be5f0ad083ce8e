package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getDjAlbumList (DJAlbumListPage): the DJ id. toString gives the same
 * query text, for pages that send their parameter's toString.
 */
public class UpDjAlbumData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String djd = "";	// DJ id

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "djd", djd);
		return sb.toString();
	}

	@Override
	public String toString() {
		return getUploadString();
	}
}
