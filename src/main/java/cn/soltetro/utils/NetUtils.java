package cn.soltetro.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

/**
 * Network helpers: the server host, plain HTTP GET/POST of a URL into bytes (optionally kept in
 * a cache file), listeners for upload progress, and a connectivity check.
 */
public class NetUtils {
	/** what of the upload progress message sent to post listeners (arg1 done, arg2 total). */
	public static final int MSG_WHAT_POST_PROGRESS = 95159;
	private static final int TIMEOUT = 15000;

	/** Set when the user stops a running upload. */
	public static boolean isBreak = false;
	/** Offset between server and local clock, as text (debug screen). */
	public static String OffTimeString = "";

	private static final Vector<Handler> postListeners = new Vector<Handler>();

	/** The server's host (no port), for InetAddress.getByName. */
	public static String GetServerIPSync() {
		return AppServerUtils.hostOf(AppServerUtils.getInstance().getServerIpFromServer());
	}

	/**
	 * Fetches url; post=false sends a GET, post=true sends the query part as a form POST.
	 * Returns the body, or null on any failure.
	 */
	public static byte[] GetHttpData(String url, boolean post) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			String target = url;
			String body = null;
			if (post) {
				int q = url.indexOf('?');
				if (q >= 0) {
					target = url.substring(0, q);
					body = url.substring(q + 1);
				}
			}
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				byte[] b = (body == null ? "" : body).getBytes("UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(b);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			LogUtils.DebugLog("NetUtils GetHttpData fail " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads url into filePath and returns the bytes; when the download fails, the bytes
	 * kept in filePath from an earlier run are returned (null if none).
	 */
	public static byte[] getHttpDataUseCache(String url, String filePath) {
		byte[] data = GetHttpData(url, false);
		if (data != null && filePath != null && filePath.length() > 0) {
			FileOutputStream fos = null;
			try {
				File f = new File(filePath);
				File parent = f.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				fos = new FileOutputStream(f, false);
				fos.write(data);
			} catch (Exception e) {
				LogUtils.PST(e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
			return data;
		}
		if (data == null && filePath != null && filePath.length() > 0) {
			return FileUtils.getFileDataByte(filePath);
		}
		return data;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void addPostListner(Handler handler) {
		if (handler != null && !postListeners.contains(handler)) {
			postListeners.add(handler);
		}
	}

	public static void removePostLisenter(Handler handler) {
		postListeners.remove(handler);
	}

	/** Tells the post listeners how far an upload is (bytes done of total). */
	public static void sendPostProgress(int done, int total) {
		Object[] hs = postListeners.toArray();
		for (int i = 0; i < hs.length; i++) {
			Handler h = (Handler) hs[i];
			Message msg = h.obtainMessage(MSG_WHAT_POST_PROGRESS, done, total);
			h.sendMessage(msg);
		}
	}

	/** True when some network is connected. */
	public static boolean hasNetwork(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
