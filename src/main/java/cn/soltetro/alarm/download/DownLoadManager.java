package cn.soltetro.alarm.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads alarm rings (DownLoadTask), two at a time, one task per URL. The listener hears of
 * each task on the main thread with the codes below.
 */
public class DownLoadManager {

	public static final int DOWNLOAD_DONE = 100001;
	public static final int DOWNLOAD_PROGRESS = 100002;
	public static final int DOWNLOAD_EXISTS = 100003;
	public static final int DOWNLOAD_INTERRUPTED = 100004;
	public static final int DOWNLOAD_START = 100005;
	public static final int DOWNLOAD_ERROR = 100006;

	/** Told about a ring download (one of the codes above). */
	public interface DownLoadListener {
		void downLoadCallBack(DownloadItem item, int code);
	}

	private final Context mContext;
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);
	private final HashMap<String, DownLoadTask> mTasks = new HashMap<String, DownLoadTask>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DownLoadListener mListener;

	public DownLoadManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setDownLoadListener(DownLoadListener listener) {
		mListener = listener;
	}

	public DownLoadListener getDownLoadListener() {
		return mListener;
	}

	/** Starts downloading the item unless its URL is already being downloaded. */
	public void addTask(DownloadItem item) {
		if (item == null || item.getUrl() == null) {
			return;
		}
		synchronized (mTasks) {
			if (mTasks.containsKey(item.getUrl())) {
				return;
			}
			DownLoadTask task = new DownLoadTask(mContext, this, item);
			mTasks.put(item.getUrl(), task);
			Future<Integer> f = mPool.submit(task, 0);
			task.setFuture(f);
		}
	}

	/** Forgets the task of the URL (it has ended); cancel stops one still running. */
	public void removeTask(String url) {
		synchronized (mTasks) {
			mTasks.remove(url);
		}
	}

	public void cancelTask(String url) {
		DownLoadTask t;
		synchronized (mTasks) {
			t = mTasks.remove(url);
		}
		if (t != null) {
			t.setInterrept(true);
			if (t.getFuture() != null) {
				t.getFuture().cancel(true);
			}
		}
	}

	/** Runs r on the main thread. */
	public void sendRunnable(Runnable r) {
		mHandler.post(r);
	}
}
