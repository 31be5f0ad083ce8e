package net.tsz.afinal.bitmap.download;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for afinal's SimpleHttpDownloader (net.tsz.afinal.bitmap.download), which no registry
 * serves: downloadToLocalStreamByUrl does a real HTTP GET (redirects followed) and copies the
 * body into the given stream, which it closes.
 */
public class SimpleHttpDownloader {
	private static final int TIMEOUT = 15000;

	/** True when the whole body (HTTP 2xx) was written to out. */
	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream out) {
		HttpURLConnection conn = null;
		InputStream in = null;
		boolean ok = false;
		try {
			if (urlString == null || urlString.length() == 0 || out == null) {
				return false;
			}
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return false;
			}
			in = new BufferedInputStream(conn.getInputStream(), 8 * 1024);
			byte[] buf = new byte[8 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
			ok = true;
		} catch (Exception e) {
			ok = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ok;
	}
}
