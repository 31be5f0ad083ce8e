package cn.soltetro.utils;

import android.content.Context;
import android.os.Environment;

import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storage roots a download can go to: the phone's primary storage first, then any
 * removable card the system reports (through the app's external files folders on each volume).
 */
public class SDCardScanner {

	public static List<String> getExtSDCardPaths() {
		List<String> paths = new ArrayList<String>();
		String primary = null;
		try {
			File p = Environment.getExternalStorageDirectory();
			if (p != null) {
				primary = p.getAbsolutePath();
				paths.add(primary);
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
		Context c = SolteTroApplication.mContext;
		if (c == null) {
			return paths;
		}
		try {
			File[] dirs = c.getExternalFilesDirs(null);
			if (dirs != null) {
				for (File d : dirs) {
					if (d == null) {
						continue;
					}
					String root = volumeRoot(d.getAbsolutePath());
					if (root != null && !paths.contains(root) && !root.equals(primary)
							&& new File(root).exists()) {
						paths.add(root);
					}
				}
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
		return paths;
	}

	/** "/storage/XXXX/Android/data/pkg/files" gives "/storage/XXXX". */
	private static String volumeRoot(String appDir) {
		String mark = File.separator + "Android" + File.separator + "data" + File.separator;
		int i = appDir.indexOf(mark);
		if (i <= 0) {
			return null;
		}
		return appDir.substring(0, i);
	}
}
