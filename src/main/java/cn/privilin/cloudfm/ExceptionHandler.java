/*
 * init installs the singleton as the default uncaught-exception handler and remembers the one it
 * replaced. The static methods share one folder, files/exception. Each report is a file named by
 * its save time in ms with a ".txt" suffix; its first line is the title and the rest is the text.
 * Every save prunes the folder to the newest MAX_REPORTS files. saveExceptionToFile, loadReports
 * and clearReports are synchronized on the class, so saving, reading and clearing do not overlap.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.util.Log;

import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes each crash (and each report passed to saveExceptionToFile)
 * as a file in the app's files folder, then lets the previous handler end the process.
 * AllExcListActivity lists the reports and AllExcDetailActivity shows one.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "ExceptionHandler";
	private static final String DIR_NAME = "exception";
	private static final String SUFFIX = ".txt";
	/**
	 * At most this many report files are kept after a save.
	 */
	private static final int MAX_REPORTS = 50;

	/**
	 * Static methods reach the context through this instance, so reports can be saved or read
	 * without a handler reference.
	 */
	private static ExceptionHandler instance;
	/**
	 * Holds the application context rather than the caller's, since it lives as long as the
	 * process.
	 */
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** One saved report: title, time text and the full text. */
	public static class Report {
		public String name;
		public String time;
		public String content;
	}

	private ExceptionHandler() {
	}

	public static synchronized ExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context != null ? context.getApplicationContext() : null;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The check keeps a second init from recording this handler as its own previous one, which
		// would make uncaughtException call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Saving is wrapped so that a failure here never stops the hand-off below.
		try {
			saveExceptionToFile(ex.getClass().getName(),
					"thread: " + thread.getName() + "\n" + getStringFromThrowable(ex));
		} catch (Throwable t) {
			Log.e(TAG, "could not save the report", t);
		}
		// Without a previous handler nothing further happens here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public static String getStringFromThrowable(Throwable e) {
		if (e == null) {
			return "";
		}
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		// printStackTrace writes the full trace, including any cause chain.
		e.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}

	private static File getReportDir() {
		// Falls back to the application's static context when init was never called; with no
		// context at all, nothing is saved or listed.
		Context ctx = instance != null ? instance.mContext : null;
		if (ctx == null) {
			ctx = SolteTroApplication.getContext();
		}
		if (ctx == null) {
			return null;
		}
		return new File(ctx.getFilesDir(), DIR_NAME);
	}

	/**
	 * Saves one report; the file name is the time in ms, the first line the title.
	 */
	public static synchronized void saveExceptionToFile(String title, String text) {
		File dir = getReportDir();
		if (dir == null) {
			return;
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		File file = new File(dir, System.currentTimeMillis() + SUFFIX);
		OutputStreamWriter w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			// Line breaks in the title become spaces so the title stays on the first line, which
			// loadReports reads back as the name.
			w.write((title == null ? "" : title.replace('\n', ' ')) + "\n");
			w.write(text == null ? "" : text);
			w.close();
		} catch (Exception e) {
			Log.e(TAG, "save report failed", e);
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (Exception ignored) {
				}
			}
		}
		deleteOldReports(dir);
	}

	private static File[] sortedFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		// Reverse order of the file names; while the ms names have the same digit count, this puts
		// the newest report first.
		Arrays.sort(files, Collections.reverseOrder());
		return files;
	}

	private static void deleteOldReports(File dir) {
		File[] files = sortedFiles(dir);
		// Keeps the first MAX_REPORTS files of the newest-first order; with 53 files, indexes 50
		// to 52 (the three oldest) are deleted.
		for (int i = MAX_REPORTS; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * All saved reports, newest first.
	 */
	public static synchronized List<Report> loadReports() {
		List<Report> list = new ArrayList<Report>();
		File dir = getReportDir();
		if (dir == null) {
			return list;
		}
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		for (File f : sortedFiles(dir)) {
			String name = f.getName();
			// Folders and files without the ".txt" suffix are skipped.
			if (!f.isFile() || !name.endsWith(SUFFIX)) {
				continue;
			}
			Report r = new Report();
			try {
				// The name without its suffix is read as ms; a name that is not a number gets an
				// empty time.
				long ms = Long.parseLong(name.substring(0, name.length() - SUFFIX.length()));
				r.time = fmt.format(new Date(ms));
			} catch (NumberFormatException e) {
				r.time = "";
			}
			StringBuilder sb = new StringBuilder();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				// Every following line is added to content, each ending with '\n'.
				r.name = br.readLine();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line).append('\n');
				}
				br.close();
			} catch (Exception e) {
				Log.e(TAG, "read report failed", e);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception ignored) {
					}
				}
			}
			// An empty or unreadable file gives an empty title rather than null.
			if (r.name == null) {
				r.name = "";
			}
			r.content = sb.toString();
			list.add(r);
		}
		return list;
	}

	/**
	 * Deletes every saved report.
	 */
	public static synchronized void clearReports() {
		File dir = getReportDir();
		if (dir != null) {
			for (File f : sortedFiles(dir)) {
				// Deletes every entry listFiles returns, not only files with the report suffix.
				f.delete();
			}
		}
	}
}
