package cn.soltetro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import cn.privilin.cloudfm.bean.SolteTro_ItemPayload;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * File helpers: the app's folders (base, downloads, programme downloads), listings of a
 * download folder, delete, whole and ranged file reads, and MIME types.
 */
public class FileUtils {

	/** One entry of a download listing: a sub-folder (isPath) or an audio file. */
	public static class FileData {
		public String fileName = "";
		public String filePath = "";
		/** A folder (album / radio) rather than a file. */
		public boolean isPath = false;
		/** A "go up" entry (not made by these listings). */
		public boolean isBackPath = false;
		/** A programme replay file (name "<title>_<time>"). */
		public boolean isBackPlay = false;
		/** Number of audio files in a folder entry. */
		public int fileCount = 0;
		/** File size in bytes. */
		public long length = 0;
		/** Marked for deletion in the edit list. */
		public boolean mIsDelete = false;

		/** Removes the entry from disk: the file or folder and the file's .info/.data notes. */
		public void delMySelf() {
			if (filePath == null || filePath.length() == 0) {
				return;
			}
			deleteFileOrPath(filePath);
			deleteFileOrPath(filePath + ".info");
			deleteFileOrPath(filePath + ".data");
		}
	}

	private static final String[] AUDIO_EXT = { ".mp3", ".aac", ".m4a", ".flv", ".wav", ".amr",
			".ogg" };

	/** The app's base folder, ending with a separator ("" if storage is not ready). */
	public static String getAppBasePath() {
		if (SolteTroApplication.gFilePath == null || SolteTroApplication.gFilePath.length() == 0) {
			CommUtils.InitSD();
		}
		return SolteTroApplication.gFilePath == null ? "" : SolteTroApplication.gFilePath;
	}

	/** Album / radio downloads folder (on the storage chosen for downloads), ending with a separator. */
	public static String getDownloadPath() {
		return getDownloadBasePath() + "download" + File.separator;
	}

	/** Programme (replay) downloads folder (on the storage chosen for downloads), ending with a separator. */
	public static String getProgramDownloadPath() {
		return getDownloadBasePath() + "download_program" + File.separator;
	}

	/** The app folder on the card chosen in the download location screen, else the app's base folder. */
	private static String getDownloadBasePath() {
		String base = new DownLoadPositonManager().getDownloadBasePath();
		return base != null ? base : getAppBasePath();
	}

	static boolean isAudioFile(String name) {
		if (name == null || name.startsWith(".")) {
			return false;
		}
		String n = name.toLowerCase(Locale.US);
		for (String ext : AUDIO_EXT) {
			if (n.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	private static int countAudio(File dir) {
		File[] fs = dir.listFiles();
		int c = 0;
		if (fs != null) {
			for (File f : fs) {
				if (f.isFile() && isAudioFile(f.getName())) {
					c++;
				}
			}
		}
		return c;
	}

	/**
	 * Lists a folder: sub-folders first, then audio files (hidden, temporary and metadata files
	 * are left out). order=true lists oldest first, false newest first (by modification time).
	 * Files under the programme downloads folder are marked isBackPlay.
	 */
	public static ArrayList<FileData> getFileList(String path, boolean order) {
		boolean program = false;
		if (path != null) {
			String p = new File(path).getAbsolutePath() + File.separator;
			program = p.startsWith(new File(getProgramDownloadPath()).getAbsolutePath() + File.separator);
		}
		return list(path, order, program);
	}

	/** As getFileList, with the files marked as programme replays. */
	public static ArrayList<FileData> getProgramFileList(String path, boolean order) {
		return list(path, order, true);
	}

	private static ArrayList<FileData> list(String path, final boolean order, boolean backPlay) {
		ArrayList<FileData> result = new ArrayList<FileData>();
		if (path == null || path.length() == 0) {
			return result;
		}
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return result;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				int c = d == 0 ? a.getName().compareTo(b.getName()) : (d < 0 ? -1 : 1);
				return order ? c : -c;
			}
		});
		ArrayList<FileData> folders = new ArrayList<FileData>();
		ArrayList<FileData> audio = new ArrayList<FileData>();
		for (File f : files) {
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				FileData d = new FileData();
				d.fileName = f.getName();
				d.filePath = f.getAbsolutePath();
				d.isPath = true;
				d.fileCount = countAudio(f);
				folders.add(d);
			} else if (isAudioFile(f.getName())) {
				FileData d = new FileData();
				d.fileName = f.getName();
				d.filePath = f.getAbsolutePath();
				d.length = f.length();
				d.fileCount = 1;
				d.isBackPlay = backPlay;
				audio.add(d);
			}
		}
		result.addAll(folders);
		result.addAll(audio);
		return result;
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteFileOrPath(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		if (!f.exists()) {
			return false;
		}
		if (f.isDirectory()) {
			File[] fs = f.listFiles();
			if (fs != null) {
				for (File c : fs) {
					delete(c);
				}
			}
		}
		return f.delete();
	}

	private static String localPath(String path) {
		if (path != null && path.startsWith("file://")) {
			return path.substring("file://".length());
		}
		return path;
	}

	/** The whole file's bytes, or null. */
	public static byte[] getFileDataByte(String path) {
		path = localPath(path);
		if (path == null) {
			return null;
		}
		File f = new File(path);
		if (!f.isFile()) {
			return null;
		}
		try {
			return NetUtils.readAll(new FileInputStream(f));
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	/**
	 * Bytes start..end (end inclusive, clipped to the file) of a local file, with rangeSize set
	 * to the file's length; null when nothing can be read.
	 */
	public static SolteTro_ItemPayload GetFileDataRange(String path, long start, long end) {
		path = localPath(path);
		if (path == null) {
			return null;
		}
		RandomAccessFile raf = null;
		try {
			File f = new File(path);
			if (!f.isFile()) {
				return null;
			}
			long size = f.length();
			if (start < 0 || start >= size) {
				return null;
			}
			if (end >= size || end < start) {
				end = size - 1;
			}
			int len = (int) (end - start + 1);
			raf = new RandomAccessFile(f, "r");
			raf.seek(start);
			byte[] data = new byte[len];
			raf.readFully(data);
			SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
			hd.data = data;
			hd.rangeSize = (int) size;
			return hd;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** MIME type by extension ("audio/*", "video/*", "image/*", "text/plain" or any). */
	public static String getMIMEType(File file) {
		String name = file == null ? "" : file.getName().toLowerCase(Locale.US);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		String type = null;
		try {
			type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		} catch (Throwable e) {
			type = null;
		}
		if (type != null) {
			return type;
		}
		if (ext.equals("mp3") || ext.equals("aac") || ext.equals("m4a") || ext.equals("wav")
				|| ext.equals("amr") || ext.equals("ogg") || ext.equals("mid")) {
			return "audio/*";
		}
		if (ext.equals("3gp") || ext.equals("mp4") || ext.equals("flv")) {
			return "video/*";
		}
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
				|| ext.equals("bmp")) {
			return "image/*";
		}
		if (ext.equals("txt") || ext.equals("log") || ext.equals("xml")) {
			return "text/plain";
		}
		if (ext.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		return "*/*";
	}
}
