package cn.soltetro.alarm.download;

import java.security.MessageDigest;

/**
 * Helpers of the ring downloads: the file name of a URL is its MD5 in hex.
 */
public class DownLoadUtils {

	public static String getMD5(String s) {
		if (s == null) {
			s = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}
}
