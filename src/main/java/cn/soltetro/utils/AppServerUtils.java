package cn.soltetro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * Where the app's server is: the manifest meta-data SERVER_ADDRESS ("host:port"), unless the
 * debug override DebugServicesIP is set. Every getter gives "host:port" ("bind" and the
 * master/slave pair all point at that one server).
 */
public class AppServerUtils {
	/** Manifest meta-data key holding the server's "host:port". */
	public static final String META_SERVER_ADDRESS = "SERVER_ADDRESS";

	/** Debug / test override ("host" or "host:port"); used when non-empty. */
	public static String DebugServicesIP = "";

	private static AppServerUtils gInstance = null;

	/** Address and time of the last lookup, for the plain and the bind server. */
	public ServerData servData = new ServerData();

	private String mConfigured = "";

	public static class ServerData {
		private String ip = "";
		private String bindIp = "";
		private long time = 0;
		private long bindTime = 0;

		public String getIp(boolean bind) {
			return bind ? bindIp : ip;
		}

		public long getTime(boolean bind) {
			return bind ? bindTime : time;
		}

		void set(boolean bind, String address) {
			if (bind) {
				bindIp = address;
				bindTime = System.currentTimeMillis();
			} else {
				ip = address;
				time = System.currentTimeMillis();
			}
		}
	}

	public static synchronized AppServerUtils getInstance() {
		if (gInstance == null) {
			gInstance = new AppServerUtils();
		}
		return gInstance;
	}

	private static Context appContext() {
		if (SolteTroApplication.smAppContext != null) {
			return SolteTroApplication.smAppContext;
		}
		return SolteTroApplication.mContext;
	}

	/** The manifest's SERVER_ADDRESS, read once with the app context ("" if unreadable). */
	private synchronized String getConfigured() {
		if (TextUtils.isEmpty(mConfigured)) {
			Context c = appContext();
			if (c != null) {
				try {
					ApplicationInfo ai = c.getPackageManager().getApplicationInfo(
							c.getPackageName(), PackageManager.GET_META_DATA);
					if (ai.metaData != null) {
						Object v = ai.metaData.get(META_SERVER_ADDRESS);
						if (v != null) {
							mConfigured = v.toString().trim();
						}
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}
		return mConfigured == null ? "" : mConfigured;
	}

	/** Port part of "host:port", or "" when there is none. */
	static String portOf(String address) {
		if (address == null) {
			return "";
		}
		int i = address.lastIndexOf(':');
		if (i < 0 || address.indexOf(':') != i) {
			return "";
		}
		return address.substring(i + 1);
	}

	/** Host part of "host:port". */
	static String hostOf(String address) {
		if (address == null) {
			return "";
		}
		int i = address.lastIndexOf(':');
		if (i < 0 || address.indexOf(':') != i) {
			return address;
		}
		return address.substring(0, i);
	}

	/** The configured server's port ("" when the address has none). */
	public String getServerPort() {
		String port = portOf(DebugServicesIP == null ? "" : DebugServicesIP.trim());
		if (TextUtils.isEmpty(port)) {
			port = portOf(getConfigured());
		}
		return port;
	}

	/** The server's "host:port" (the debug override when set). */
	public String getServerIpFromServer() {
		return getServerIpFromServer(false);
	}

	public String getServerIpFromServer(boolean bind) {
		String address;
		String debug = DebugServicesIP == null ? "" : DebugServicesIP.trim();
		if (!TextUtils.isEmpty(debug)) {
			address = debug;
			if (TextUtils.isEmpty(portOf(address)) && !TextUtils.isEmpty(portOf(getConfigured()))) {
				address = address + ":" + portOf(getConfigured());
			}
		} else {
			address = getConfigured();
		}
		servData.set(bind, address);
		return address;
	}

	/** Looks the address up again (re-reads the manifest setting). */
	public void reGetServerIpFromServer(boolean bind) {
		synchronized (this) {
			mConfigured = "";
		}
		getServerIpFromServer(bind);
	}

	public String getMasterServer(boolean bind) {
		return getServerIpFromServer(bind);
	}

	public String getSlaveServer(boolean bind) {
		return getServerIpFromServer(bind);
	}

	/** Image and media URLs are used as the server gives them. */
	public static String getTempIp(String url) {
		return url;
	}
}
