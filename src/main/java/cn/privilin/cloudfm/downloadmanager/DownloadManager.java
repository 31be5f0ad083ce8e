package cn.privilin.cloudfm.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.ToDownloadData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The download queue (held as SolteTroApplication.gDownloadManager): the DownloadData tasks not
 * yet finished, kept in the file "download_queue.dat" under the app folder so the queue survives a
 * restart (reloaded tasks come back paused).
 * One task downloads at a time: a finished one leaves the queue and the next waiting task starts
 * (also after a task was paused); starting a task by hand pauses the running one, which waits for
 * its turn again. A task that failed three times (DownloadData retries by itself) is paused.
 * The tasks' messages (DownloadData.MsgWhat*: 1000 start, 1001 completed, 1002 progress with
 * arg1 bytes and arg2 the row index, 1003 failed, 1004 stopped, 1005 length failed, 1006 no space)
 * go to the UI handler (setUiHandler) and to the handlers given to start(); MsgWhatListChanged
 * (1007) tells them the queue changed. The list is only changed on the main thread.
 */
public class DownloadManager {

	/** The queue changed (a task added or removed). */
	public static final int MsgWhatListChanged = 1007;

	/** Results of addNoToast. */
	public static final int ADD_OK = 1;
	public static final int ADD_UNSUPPORTED = 0;
	public static final int ADD_ALREADY = -1;
	public static final int ADD_NO_SDCARD = -10;
	public static final int ADD_NO_SPACE = -11;

	/** Free space (MB) below which no download starts. */
	private static final double MIN_FREE_MB = 10;
	private static final int MAX_FAIL = 3;
	private static final long SAVE_INTERVAL_MS = 5000;
	private static final String QUEUE_FILE = "download_queue.dat";

	private static DownloadManager gInstance = null;

	private final ArrayList<DownloadData> mList = new ArrayList<DownloadData>();
	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();
	private final HashMap<DownloadData, Integer> mFailCount = new HashMap<DownloadData, Integer>();
	private Handler mUiHandler = null;
	private boolean mShowNotify = true;
	private long mLastSave = 0;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** Receives the tasks' messages (main thread). */
	private final Handler mTaskHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onTaskMessage(msg);
		}
	};

	public static synchronized DownloadManager getInstance() {
		if (gInstance == null) {
			gInstance = new DownloadManager();
			SolteTroApplication.gDownloadManager = gInstance;
		}
		return gInstance;
	}

	/** Replaces the single instance; null drops it (the next getInstance reloads the queue file). */
	public static synchronized void setInstance(DownloadManager manager) {
		gInstance = manager;
		SolteTroApplication.gDownloadManager = manager;
	}

	private DownloadManager() {
		load();
	}

	// ------------------------------------------------------------------ storage

	private static String queuePath() {
		String base = SolteTroApplication.gFileFolder;
		if (TextUtils.isEmpty(base)) {
			CommUtils.InitSD();
			base = SolteTroApplication.gFileFolder;
		}
		return TextUtils.isEmpty(base) ? null : base + File.separator + QUEUE_FILE;
	}

	@SuppressWarnings("unchecked")
	private void load() {
		String p = queuePath();
		Object o = p == null ? null : ObjectUtils.loadObjectData(p);
		if (o instanceof ArrayList) {
			for (Object d : (ArrayList<Object>) o) {
				if (d instanceof DownloadData) {
					DownloadData dd = (DownloadData) d;
					// a task saved while running comes back paused
					dd.stop();
					dd.setIsWaiting(false);
					dd.mIsDelete = false;
					mList.add(dd);
				}
			}
		}
		reindex();
	}

	private void save() {
		String p = queuePath();
		if (p == null) {
			return;
		}
		ArrayList<DownloadData> copy;
		synchronized (mList) {
			copy = new ArrayList<DownloadData>(mList);
		}
		ObjectUtils.saveObjectData(copy, p);
		mLastSave = System.currentTimeMillis();
	}

	private void reindex() {
		synchronized (mList) {
			for (int i = 0; i < mList.size(); i++) {
				mList.get(i).index = i;
			}
		}
	}

	/** Free space at the download folder is enough to download. */
	public static boolean isHaveAvailableStorage() {
		String path = FileUtils.getDownloadPath();
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		if (!f.exists()) {
			path = SolteTroApplication.gFileFolder;
		}
		if (CommUtils.getTotalInternalMemorySize(path) <= 0) {
			// the system gives no figures for this storage: nothing to go by
			return true;
		}
		return CommUtils.getAvailableInternalMemorySize(path) >= MIN_FREE_MB;
	}

	private static boolean isStorageReady() {
		if (!CommUtils.HaveSdcard()) {
			return false;
		}
		File f = new File(FileUtils.getDownloadPath());
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.isDirectory() && f.canWrite();
	}

	// ------------------------------------------------------------------ the queue

	/** The live queue (the lists show it; change it only through this manager). */
	public ArrayList<DownloadData> getFileList() {
		return mList;
	}

	/** Saves the queue and drops the tasks whose file is complete. */
	public void refreshList() {
		ArrayList<DownloadData> done = new ArrayList<DownloadData>();
		synchronized (mList) {
			for (DownloadData d : mList) {
				if (!d.running() && d.isDownloadComplete()) {
					done.add(d);
				}
			}
			mList.removeAll(done);
		}
		reindex();
		save();
	}

	public void setUiHandler(Handler handler) {
		mUiHandler = handler;
	}

	public void removeHandler(Handler handler) {
		if (handler == null) {
			return;
		}
		synchronized (mHandlers) {
			mHandlers.remove(handler);
		}
		if (mUiHandler == handler) {
			mUiHandler = null;
		}
	}

	public boolean isShowNotify() {
		return mShowNotify;
	}

	public void setShowNotify(boolean show) {
		mShowNotify = show;
	}

	// ------------------------------------------------------------------ start / stop / delete

	/** Starts a task (handler also gets its messages); a running task is paused meanwhile. */
	public void start(Handler handler, DownloadData data) {
		if (data == null) {
			return;
		}
		if (handler != null) {
			synchronized (mHandlers) {
				if (!mHandlers.contains(handler)) {
					mHandlers.add(handler);
				}
			}
		}
		if (!isHaveAvailableStorage()) {
			data.setIsWaiting(false);
			dispatch(DownloadData.MsgWhatNOSpage, 0, data.index, data);
			return;
		}
		synchronized (mList) {
			for (DownloadData d : mList) {
				if (d != data && d.running()) {
					d.stop();
					d.setIsWaiting(true);
				}
			}
		}
		mFailCount.remove(data);
		data.setIsWaiting(true);
		data.start(mTaskHandler, data, SolteTroApplication.mPlaybackEngine);
	}

	/** Pauses a task. */
	public void stop(DownloadData data) {
		if (data == null) {
			return;
		}
		data.setIsWaiting(false);
		data.stop();
		save();
	}

	/** Pauses every task. */
	public void stopAll() {
		synchronized (mList) {
			for (DownloadData d : mList) {
				d.setIsWaiting(false);
				d.stop();
			}
		}
		save();
	}

	/** Removes the task at index (its unfinished file is deleted). */
	public void delete(int index, Context context) {
		DownloadData d;
		synchronized (mList) {
			if (index < 0 || index >= mList.size()) {
				return;
			}
			d = mList.remove(index);
		}
		boolean wasRunning = d.running();
		d.setIsWaiting(false);
		d.stopAndDel();
		if (!new File(d.getSavePath()).exists()) {
			FileUtils.deleteFileOrPath(d.getSavePath() + ".info");
		}
		mFailCount.remove(d);
		reindex();
		save();
		dispatch(MsgWhatListChanged, 0, -1, null);
		if (wasRunning) {
			startNext();
		}
	}

	/** Position of this very task in the queue, or -1. */
	private int indexOf(DownloadData data) {
		synchronized (mList) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) == data) {
					return i;
				}
			}
		}
		return -1;
	}

	private boolean isAnyRunning() {
		synchronized (mList) {
			for (DownloadData d : mList) {
				if (d.running()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the first waiting task when none is running. */
	private void startNext() {
		if (isAnyRunning()) {
			return;
		}
		DownloadData next = null;
		synchronized (mList) {
			for (DownloadData d : mList) {
				if (d.getIsWaiting()) {
					next = d;
					break;
				}
			}
		}
		if (next != null) {
			start(null, next);
		}
	}

	// ------------------------------------------------------------------ task messages

	private void onTaskMessage(Message msg) {
		DownloadData data = msg.obj instanceof DownloadData ? (DownloadData) msg.obj : null;
		boolean inList = data != null && indexOf(data) >= 0;
		int what = msg.what;
		if (inList) {
			switch (what) {
			case DownloadData.MsgWhatCompleted:
				synchronized (mList) {
					int i = indexOf(data);
					if (i >= 0) {
						mList.remove(i);
					}
				}
				mFailCount.remove(data);
				reindex();
				save();
				break;
			case DownloadData.MsgWhatDownloadInfo:
				if (System.currentTimeMillis() - mLastSave > SAVE_INTERVAL_MS) {
					save();
				}
				break;
			case DownloadData.MsgWhatFailed:
			case DownloadData.MsgWhatGetFileLengthFailed: {
				Integer n = mFailCount.get(data);
				int c = n == null ? 1 : n + 1;
				mFailCount.put(data, c);
				if (c >= MAX_FAIL) {
					// DownloadData has given up retrying
					mFailCount.remove(data);
					data.setIsWaiting(false);
				}
				save();
				break;
			}
			case DownloadData.MsgWhatStoped:
				save();
				break;
			default:
				break;
			}
		} else if (data != null && what != DownloadData.MsgWhatCompleted) {
			// a task removed from the queue meanwhile (its late failure or stop report)
			return;
		}
		int arg2 = msg.arg2;
		if (data != null && inList && what != DownloadData.MsgWhatCompleted) {
			arg2 = data.index;
		}
		dispatch(what, msg.arg1, arg2, data);
		// the queue goes on after a finished, given-up or paused task
		if (what == DownloadData.MsgWhatCompleted || what == DownloadData.MsgWhatStoped
				|| (inList && (what == DownloadData.MsgWhatFailed || what == DownloadData.MsgWhatGetFileLengthFailed)
						&& !data.getIsWaiting())) {
			startNext();
		}
	}

	/** Sends a message to the UI handler and to the start() handlers (each once). */
	private void dispatch(int what, int arg1, int arg2, Object obj) {
		ArrayList<Handler> targets = new ArrayList<Handler>();
		if (mUiHandler != null) {
			targets.add(mUiHandler);
		}
		synchronized (mHandlers) {
			for (Handler h : mHandlers) {
				if (h != null && !targets.contains(h)) {
					targets.add(h);
				}
			}
		}
		for (Handler h : targets) {
			Message m = h.obtainMessage(what, arg1, arg2, obj);
			h.sendMessage(m);
		}
	}

	// ------------------------------------------------------------------ add

	/** Whether the item is queued or its file is already downloaded. */
	public boolean isHaveLoad(GeneralBaseData data) {
		if (data == null) {
			return false;
		}
		String url = downloadUrl(data);
		if (!TextUtils.isEmpty(url) && isAddDownloadList(url)) {
			return true;
		}
		String path = expectedPath(data);
		return path != null && new File(path).exists();
	}

	/** Whether a task with this URL is in the queue. */
	public boolean isAddDownloadList(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		synchronized (mList) {
			for (DownloadData d : mList) {
				if (url.equals(d.url)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Adds one item and tells the user how it went; returns the new task or null. */
	public DownloadData add(GeneralBaseData data, Context context) {
		ArrayList<DownloadData> added = new ArrayList<DownloadData>();
		int ret = addAll(single(data), context, null, added);
		if (context != null) {
			switch (ret) {
			case ADD_OK:
				toast(context, "已加入下载列表");
				break;
			case ADD_ALREADY:
				toast(context, "已下载过");
				break;
			case ADD_NO_SDCARD:
				toast(context, "没有可用的存储卡");
				break;
			case ADD_NO_SPACE:
				toast(context, "下载空间不足！");
				break;
			default:
				toast(context, "此资源不支持下载");
				break;
			}
		}
		return added.size() > 0 ? added.get(0) : null;
	}

	public int addNoToast(GeneralBaseData data, Context context) {
		return addAll(single(data), context, null, null);
	}

	/** 1 added, 0 nothing downloadable, -1 all queued or downloaded already, -10 no storage, -11 no space. */
	public int addNoToast(ArrayList<GeneralBaseData> list, Context context) {
		return addAll(list, context, null, null);
	}

	/** As addNoToast; radio programmes (replays) go into the radio's folder of programme downloads. */
	public int addNoToast(ArrayList<GeneralBaseData> list, Context context, RadioData radio) {
		return addAll(list, context, radio, null);
	}

	private static ArrayList<GeneralBaseData> single(GeneralBaseData d) {
		ArrayList<GeneralBaseData> l = new ArrayList<GeneralBaseData>();
		if (d != null) {
			l.add(d);
		}
		return l;
	}

	private static void toast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private int addAll(ArrayList<GeneralBaseData> list, Context context, RadioData radio,
			ArrayList<DownloadData> outAdded) {
		if (list == null || list.size() == 0) {
			return ADD_UNSUPPORTED;
		}
		if (!isStorageReady()) {
			return ADD_NO_SDCARD;
		}
		if (!isHaveAvailableStorage()) {
			return ADD_NO_SPACE;
		}
		boolean any = false;
		boolean already = false;
		final ArrayList<DownloadData> toAdd = new ArrayList<DownloadData>();
		for (GeneralBaseData d : list) {
			if (!isSupported(d) || TextUtils.isEmpty(downloadUrl(d))) {
				continue;
			}
			any = true;
			if (isHaveLoad(d) || containsUrl(toAdd, downloadUrl(d))) {
				already = true;
				continue;
			}
			DownloadData dd;
			try {
				if (d instanceof ProgramData) {
					// replays go into the radio's folder under the programme downloads
					dd = new DownloadData(d, radio != null ? radio : ((ProgramData) d).radio);
				} else {
					dd = new DownloadData(d);
				}
			} catch (Exception e) {
				LogUtils.PST(e);
				continue;
			}
			dd.setIsWaiting(true);
			toAdd.add(dd);
		}
		if (toAdd.size() == 0) {
			if (!any) {
				return ADD_UNSUPPORTED;
			}
			return already ? ADD_ALREADY : ADD_UNSUPPORTED;
		}
		Runnable insert = new Runnable() {
			@Override
			public void run() {
				synchronized (mList) {
					mList.addAll(toAdd);
				}
				reindex();
				save();
				dispatch(MsgWhatListChanged, 0, -1, null);
				startNext();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			insert.run();
		} else {
			final CountDownLatch latch = new CountDownLatch(1);
			final Runnable r = insert;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						r.run();
					} finally {
						latch.countDown();
					}
				}
			});
			try {
				latch.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				LogUtils.PST(e);
			}
		}
		if (outAdded != null) {
			outAdded.addAll(toAdd);
		}
		return ADD_OK;
	}

	private static boolean containsUrl(ArrayList<DownloadData> l, String url) {
		for (DownloadData d : l) {
			if (url.equals(d.url)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSupported(GeneralBaseData d) {
		return d instanceof AodData || d instanceof ChaptersData || d instanceof ProgramData
				|| d instanceof ToDownloadData;
	}

	/** The URL DownloadData would fetch for this item. */
	private static String downloadUrl(GeneralBaseData d) {
		if (d instanceof AodData) {
			return ((AodData) d).download_url;
		} else if (d instanceof ChaptersData) {
			return ((ChaptersData) d).download_url;
		} else if (d instanceof ProgramData) {
			return ((ProgramData) d).playback_url;
		} else if (d instanceof ToDownloadData) {
			return d.url;
		}
		return null;
	}

	/** Where the finished file of an album chapter or audio item would be (null for others). */
	private static String expectedPath(GeneralBaseData d) {
		String folder;
		if (d instanceof ChaptersData) {
			ChaptersData c = (ChaptersData) d;
			folder = c.album == null ? "" : segment(c.album.name) + File.separator;
		} else if (d instanceof ToDownloadData) {
			folder = segment(((ToDownloadData) d).albumName) + File.separator;
		} else if (d instanceof AodData) {
			folder = "";
		} else {
			return null;
		}
		return FileUtils.getDownloadPath() + folder + segment(d.name) + ".mp3";
	}

	private static String segment(String s) {
		if (s == null) {
			return "";
		}
		String r = s.replace('/', '_').replace('\\', '_');
		if (r.equals(".") || r.equals("..")) {
			r = r.replace('.', '_');
		}
		return r;
	}
}
