package cn.soltetro.utils;

import java.util.Vector;

import cn.privilin.cloudfm.bean.SolteTro_M3u8List;

/**
 * HTTP protocol helpers shared by the HLS readers. Only the m3u8 de-duplication check is used.
 */
public class HttpProtocolThread {

	/**
	 * True when a segment line is already in the list (same M3u8FileID), so a playlist re-read
	 * does not queue the same segment twice.
	 */
	public static boolean sameDataM3u8(String line, Vector<SolteTro_M3u8List> items) {
		if (line == null || items == null) {
			return false;
		}
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				SolteTro_M3u8List item = items.get(i);
				if (item != null && line.equals(item.M3u8FileID)) {
					return true;
				}
			}
		}
		return false;
	}
}
