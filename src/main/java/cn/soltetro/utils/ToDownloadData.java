package cn.soltetro.utils;

import cn.soltetro.protocol.GeneralBaseData;

/**
 * A chapter to download that is known only from an update record (SubscribeManager's
 * auto-download): its own id, name and URL plus the album it goes into.
 */
public class ToDownloadData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String size = "";
	public String albumId = "";
	public String albumName = "";
	public String albumUrl = "";
	public String albumLogo = "";

	@Override
	public String getKey() {
		return "to_download";
	}
}
