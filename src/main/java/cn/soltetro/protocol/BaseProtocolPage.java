package cn.soltetro.protocol;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request engine of every server page. A page names its action and its extra parameters; this
 * class builds the ServiceCenter URL, fetches the JSON reply on a worker thread, keeps the raw
 * reply in a cache file when the page supports it, lets the page parse it, and sends the page's
 * OK / FAIL / DATA_NOT_CHANGE message to the constructor handler and every added handler.
 */
public abstract class BaseProtocolPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** arg1 of a FAIL message when there is no connection, no body or an unreadable body. */
	public static final int ERRCODE_NO_DATA = -99999;
	/** The errcode of a good reply. */
	public static final String ERRCODE_OK = "100000";

	private static final String SERVICE_PATH = "/api/ServiceCenter.do";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	/** The parameter of the last request (or of the constructor). */
	public Object mParam;

	/** Replaces http://host/api/ServiceCenter.do when not empty. */
	protected String mUrl;

	private transient Handler mHandler;
	private transient ArrayList<Handler> mHandlerList;
	private transient BaseFragmentActivity mActivity;
	private transient ExtraInterface mExtraInterface;
	private boolean mShowWaitDialog = true;
	private boolean mDownThreadPriority = false;
	/** Cache file of the reply a request of this instance last handed to setData. */
	private String mDataSetKey = null;

	public BaseProtocolPage(String url, Object param, Handler handler, BaseFragmentActivity activity) {
		this(url, param, handler, activity, false);
	}

	/**
	 * With preload true the cache file of this request is read and parsed at once, so mData is
	 * filled before the constructor returns.
	 */
	public BaseProtocolPage(String url, Object param, Handler handler, BaseFragmentActivity activity, boolean preload) {
		mUrl = url;
		mParam = param;
		mHandler = handler;
		mActivity = activity;
		if (preload && supportCacheFile()) {
			try {
				byte[] cached = readCache(getCacheFile(url, param));
				if (cached != null) {
					Object o;
					synchronized (this) {
						mParam = param;
						o = parserJson(cached);
					}
					if (o != null) {
						setData(o);
					}
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		}
	}

	public abstract boolean supportCacheFile();

	public abstract int getMsgWhatOk();

	public abstract int getMsgWhatError();

	public abstract int getMsgWhatDataNotChange();

	public abstract String getActionName();

	public abstract String getExtParam(Object param);

	public abstract Object parserJson(byte[] resp);

	abstract void setData(Object o);

	/**
	 * The key that tells cache files of one page apart; by default the extra parameters.
	 */
	public String getSavePathKey(Object param) {
		String s = getExtParam(param);
		return s == null ? "" : s;
	}

	/**
	 * The "result" array of a reply, or null when there is none.
	 */
	protected JSONArray getJsonArray(byte[] resp) {
		if (resp == null || resp.length == 0) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(new String(resp, "UTF-8"));
			return jo.optJSONArray("result");
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return null;
	}

	public void addHandler(Handler h) {
		if (h == null) {
			return;
		}
		synchronized (this) {
			if (mHandlerList == null) {
				mHandlerList = new ArrayList<Handler>();
			}
			if (!mHandlerList.contains(h) && h != mHandler) {
				mHandlerList.add(h);
			}
		}
	}

	public void delAllHandler() {
		synchronized (this) {
			mHandler = null;
			if (mHandlerList != null) {
				mHandlerList.clear();
			}
		}
	}

	public void delAllActivity() {
		mActivity = null;
	}

	public void setShowWaitDialogState(boolean show) {
		mShowWaitDialog = show;
	}

	public void setDownThreadPriority(boolean down) {
		mDownThreadPriority = down;
	}

	public void setExtraInterface(ExtraInterface extra) {
		mExtraInterface = extra;
	}

	/**
	 * Sends the request on a worker thread.
	 */
	public void refresh(Object param) {
		mParam = param;
		final String url = mUrl;
		final Object p = param;
		final boolean dialog = showWaitDialog();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mDownThreadPriority) {
					try {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					} catch (Throwable e) {
						// not on a device
					}
				}
				doRequest(url, p, dialog);
			}
		}, "protocol-" + getActionName());
		t.start();
	}

	/**
	 * Sends the request with another url / handler / activity (a null handler or activity keeps
	 * the one already set).
	 */
	public void refresh(String url, Object param, Handler handler, BaseFragmentActivity activity) {
		mUrl = url;
		if (handler != null) {
			mHandler = handler;
		}
		if (activity != null) {
			mActivity = activity;
		}
		refresh(param);
	}

	/**
	 * Sends the request on the calling thread; the message is sent as with refresh.
	 */
	public void refreshSync(Object param) {
		mParam = param;
		doRequest(mUrl, param, false);
	}

	private void doRequest(String url, Object param, boolean dialog) {
		int what = getMsgWhatError();
		int arg1 = ERRCODE_NO_DATA;
		Object obj = null;
		try {
			String reqUrl = buildRequestUrl(url, param);
			LogUtils.DebugLog("BaseProtocolPage " + getActionName() + " " + reqUrl);
			byte[] data = httpGet(reqUrl);
			if (data != null && data.length > 0) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(new String(data, "UTF-8"));
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				if (jo != null) {
					String errcode = jo.has("errcode") ? jo.optString("errcode", "") : ERRCODE_OK;
					if (!ERRCODE_OK.equals(errcode)) {
						arg1 = toInt(errcode);
						JSONArray ja = jo.optJSONArray("result");
						if (ja != null && ja.length() > 0) {
							try {
								synchronized (this) {
									mParam = param;
									obj = parserJson(data);
								}
							} catch (Exception e) {
								LogUtils.PST(e);
							}
						}
					} else {
						File cacheFile = supportCacheFile() ? getCacheFile(url, param) : null;
						byte[] cached = cacheFile != null ? readCache(cacheFile) : null;
						String key = cacheFile != null ? cacheFile.getPath() : null;
						if (cached != null && Arrays.equals(cached, data) && key.equals(mDataSetKey)) {
							what = getMsgWhatDataNotChange();
							arg1 = 0;
						} else {
							// An unchanged reply is still parsed when mData holds another request's
							// data (or only a preload, which a subclass field initializer may have
							// dropped).
							boolean same = cached != null && Arrays.equals(cached, data);
							Object o = null;
							try {
								synchronized (this) {
									mParam = param;
									o = parserJson(data);
									if (o != null) {
										setData(o);
										mDataSetKey = key;
									}
								}
							} catch (Exception e) {
								LogUtils.PST(e);
								o = null;
							}
							if (o != null) {
								if (cacheFile != null && !same) {
									writeCache(cacheFile, data);
								}
								what = getMsgWhatOk();
								arg1 = 0;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		if (dialog) {
			hideWaitDialog();
		}
		sendResult(what, arg1, obj);
	}

	private void sendResult(int what, int arg1, Object obj) {
		int arg2 = 0;
		ExtraInterface extra = mExtraInterface;
		if (extra != null) {
			arg2 = extra.getExtra();
		}
		ArrayList<Handler> targets = new ArrayList<Handler>();
		synchronized (this) {
			if (mHandler != null) {
				targets.add(mHandler);
			}
			if (mHandlerList != null) {
				for (Handler h : mHandlerList) {
					if (!targets.contains(h)) {
						targets.add(h);
					}
				}
			}
		}
		for (Handler h : targets) {
			Message msg = h.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			h.sendMessage(msg);
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return ERRCODE_NO_DATA;
		}
	}

	private String buildRequestUrl(String url, Object param) {
		String ext = getExtParam(param);
		String common = CommUtils.GetCommonParameter();
		String plain = TextUtils.isEmpty(ext) ? common : ext + "&" + common;
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(url)) {
			sb.append("http://").append(AppServerUtils.getInstance().getServerIpFromServer()).append(SERVICE_PATH);
			sb.append('?');
		} else {
			sb.append(url);
			sb.append(url.contains("?") ? '&' : '?');
		}
		String action = getActionName();
		if (!TextUtils.isEmpty(action)) {
			sb.append("action=").append(action).append('&');
		}
		sb.append(CommUtils.GetEncryptPara(plain));
		sb.append("&format=json");
		return sb.toString();
	}

	private static final int MAX_GET_LENGTH = 4000;

	private static byte[] httpGet(String reqUrl) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// a long request (an uploaded file) goes as a POST form instead of the query
			int q = reqUrl.indexOf('?');
			boolean post = reqUrl.length() > MAX_GET_LENGTH && q > 0;
			conn = (HttpURLConnection) new URL(post ? reqUrl.substring(0, q) : reqUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(post ? "POST" : "GET");
			conn.setUseCaches(false);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				java.io.OutputStream out = conn.getOutputStream();
				out.write(reqUrl.substring(q + 1).getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			return readAll(in);
		} catch (Exception e) {
			LogUtils.DebugLog("BaseProtocolPage http fail " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	// ---- cache ----

	private File getCacheFile(String url, Object param) {
		String dir = SolteTroApplication.gFileProtocolCachePath;
		if (TextUtils.isEmpty(dir)) {
			if (SolteTroApplication.mContext == null) {
				return null;
			}
			dir = SolteTroApplication.mContext.getCacheDir().getAbsolutePath() + File.separator + "protocol";
		}
		File d = new File(dir);
		if (!d.exists()) {
			d.mkdirs();
		}
		String key = (url == null ? "" : url) + "|" + getActionName() + "|" + getSavePathKey(param);
		return new File(d, getActionName() + "_" + md5(key));
	}

	private static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(s.hashCode());
		}
	}

	private static byte[] readCache(File f) {
		if (f == null || !f.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] b = readAll(in);
			return b.length > 0 ? b : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	private static void writeCache(File f, byte[] data) {
		FileOutputStream out = null;
		try {
			File tmp = new File(f.getPath() + ".tmp");
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			if (!tmp.renameTo(f)) {
				f.delete();
				tmp.renameTo(f);
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	// ---- wait dialog ----

	private boolean showWaitDialog() {
		final BaseFragmentActivity a = mActivity;
		if (mShowWaitDialog && a != null) {
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (!a.isFinishing()) {
							a.showWaitDialog("正在加载...");
						}
					} catch (Exception e) {
						LogUtils.PST(e);
					}
				}
			});
			return true;
		}
		return false;
	}

	private void hideWaitDialog() {
		final BaseFragmentActivity a = mActivity;
		if (a != null) {
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						a.hideWaitDialog();
					} catch (Exception e) {
						LogUtils.PST(e);
					}
				}
			});
		}
	}
}
