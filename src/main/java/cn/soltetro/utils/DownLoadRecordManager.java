package cn.soltetro.utils;

import android.text.TextUtils;

import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The "new download" marks behind the red dots of the download lists: every finished download
 * not yet played is recorded, and its folder is flagged until the user opens it. Kept in a file
 * under the app folder so the marks survive a restart.
 */
public class DownLoadRecordManager {

	private static final String FILE_NAME = "download_record.dat";

	private static DownLoadRecordManager gInstance = null;

	/** Paths of new (unplayed) downloaded files. */
	private HashSet<String> mRecords = new HashSet<String>();
	/** Folders (no trailing separator) that show a red dot. */
	private HashSet<String> mShowAlbums = new HashSet<String>();

	public static synchronized DownLoadRecordManager getInstance() {
		if (gInstance == null) {
			gInstance = new DownLoadRecordManager();
		}
		return gInstance;
	}

	@SuppressWarnings("unchecked")
	private DownLoadRecordManager() {
		Object o = ObjectUtils.loadObjectData(savePath());
		if (o instanceof ArrayList) {
			ArrayList<HashSet<String>> l = (ArrayList<HashSet<String>>) o;
			if (l.size() >= 2) {
				mRecords = l.get(0);
				mShowAlbums = l.get(1);
			}
		}
	}

	private static String savePath() {
		String base = SolteTroApplication.gFileFolder;
		if (TextUtils.isEmpty(base)) {
			CommUtils.InitSD();
			base = SolteTroApplication.gFileFolder;
		}
		if (TextUtils.isEmpty(base)) {
			return null;
		}
		return base + File.separator + FILE_NAME;
	}

	private void save() {
		ArrayList<HashSet<String>> l = new ArrayList<HashSet<String>>();
		l.add(new HashSet<String>(mRecords));
		l.add(new HashSet<String>(mShowAlbums));
		String p = savePath();
		if (p != null) {
			ObjectUtils.saveObjectData(l, p);
		}
	}

	private static String norm(String path) {
		if (path == null) {
			return "";
		}
		String p = path;
		while (p.length() > 1 && p.endsWith(File.separator)) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	private static String folderOf(String filePath) {
		String p = norm(filePath);
		int i = p.lastIndexOf(File.separator);
		return i > 0 ? p.substring(0, i) : p;
	}

	/** A download has finished: the file is new and its folder gets a red dot. */
	public synchronized void add(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		String p = norm(filePath);
		mRecords.add(p);
		mShowAlbums.add(folderOf(p));
		save();
	}

	/** The file has been played (or deleted): it is no longer new. */
	public synchronized void deleteRecord(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		String p = norm(filePath);
		if (mRecords.remove(p)) {
			String folder = folderOf(p);
			if (countIn(folder) == 0) {
				mShowAlbums.remove(folder);
			}
			save();
		}
	}

	/** For a folder: whether it shows a red dot. For a file: whether it is new. */
	public synchronized boolean isAlbumShow(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		String p = norm(path);
		return mShowAlbums.contains(p) || mRecords.contains(p);
	}

	/** Number of new files in the folder (1 or 0 for a file). */
	public synchronized int getAlbumCount(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		String p = norm(path);
		if (mRecords.contains(p)) {
			return 1;
		}
		return countIn(p);
	}

	/** The user has opened the folder: its red dot goes, the new files stay marked. */
	public synchronized void deleteAlbumShow(String folder) {
		if (TextUtils.isEmpty(folder)) {
			return;
		}
		if (mShowAlbums.remove(norm(folder))) {
			save();
		}
	}

	/** The folder (or file) has been deleted: every mark in it goes. */
	public synchronized void deleteAlbumRecord(String folder) {
		if (TextUtils.isEmpty(folder)) {
			return;
		}
		String p = norm(folder);
		String prefix = p + File.separator;
		boolean changed = mRecords.remove(p);
		Iterator<String> it = mRecords.iterator();
		while (it.hasNext()) {
			if (it.next().startsWith(prefix)) {
				it.remove();
				changed = true;
			}
		}
		it = mShowAlbums.iterator();
		while (it.hasNext()) {
			String s = it.next();
			if (s.equals(p) || s.startsWith(prefix)) {
				it.remove();
				changed = true;
			}
		}
		if (changed) {
			save();
		}
	}

	private int countIn(String folder) {
		String prefix = folder + File.separator;
		int c = 0;
		for (String r : mRecords) {
			if (r.startsWith(prefix) && r.indexOf(File.separator, prefix.length()) < 0) {
				c++;
			}
		}
		return c;
	}
}
