package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient; a device part,
 * no registry serves the SDK). There is no positioning here: the client reports the fix it is
 * set to (setFix, for all clients; none set: a null fix, which callers treat as a failure).
 * start() reports on the main looper right after; with a scan span of 1000 ms or more it
 * reports again every span until stop(), as the SDK does.
 */
public class LocationClient {
	private static BDLocation sFix = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation fix = sFix;
			ArrayList<BDLocationListener> copy = new ArrayList<BDLocationListener>(mListeners);
			for (BDLocationListener l : copy) {
				l.onReceiveLocation(fix);
			}
			int span = mOption.getScanSpan();
			if (mStarted && span >= 1000) {
				mHandler.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
	}

	/** The fix every client reports from now on (null: none). */
	public static void setFix(BDLocation fix) {
		sFix = fix;
	}

	public static BDLocation getFix() {
		return sFix;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}
}
