package cn.soltetro.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;

/**
 * The storage root the user chose for downloads (phone storage or a card), kept in the app's
 * preferences. The default is the phone's primary storage root, exactly as
 * Environment.getExternalStorageDirectory() gives it, so the location screen reads it as "phone".
 */
public class DownLoadPositonManager {

	private static final String PREF_KEY = "download_position_path";

	/** The chosen storage root (no trailing separator). */
	public String getPath() {
		String def = defaultPath();
		Context c = SolteTroApplication.mContext;
		if (c == null) {
			return def;
		}
		String p = PrefUtils.getPrefString(c, PREF_KEY, def);
		return TextUtils.isEmpty(p) ? def : p;
	}

	public void setPath(String path) {
		Context c = SolteTroApplication.mContext;
		if (c == null || path == null) {
			return;
		}
		PrefUtils.setPrefString(c, PREF_KEY, path);
	}

	/** True while the user has not moved downloads away from the phone's primary storage. */
	public boolean isDefault() {
		return getPath().equals(defaultPath());
	}

	/**
	 * The app folder on the chosen root, ending with a separator ("<root>/cn.privilin.cloudfm/"),
	 * or null while the phone storage is chosen (the app's own folder is used then) or the folder
	 * cannot be written.
	 */
	public String getDownloadBasePath() {
		if (isDefault()) {
			return null;
		}
		File f = new File(getPath(), SolteTroApplication.getAppBaseFolder());
		if (!f.exists() && !f.mkdirs()) {
			return null;
		}
		if (!f.canWrite()) {
			return null;
		}
		return f.getAbsolutePath() + File.separator;
	}

	private static String defaultPath() {
		try {
			File f = Environment.getExternalStorageDirectory();
			if (f != null) {
				return f.getAbsolutePath();
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
		return "";
	}
}
