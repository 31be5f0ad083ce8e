package cn.soltetro.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or of a whole folder, as a short text ("0B", "12.5KB", "3.2MB", "1.1GB").
 */
public class FileSizeUtil {

	/** Size of the file or folder at path, formatted; "0B" when it does not exist. */
	public static String getAutoFileOrFilesSize(String path) {
		if (path == null) {
			return formatFileSize(0);
		}
		return formatFileSize(getSize(new File(path)));
	}

	/** Bytes of a file, or of everything inside a folder. */
	public static long getSize(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		File[] fs = f.listFiles();
		if (fs != null) {
			for (File c : fs) {
				size += getSize(c);
			}
		}
		return size;
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.0");
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + "MB";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}
}
