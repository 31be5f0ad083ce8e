/*
 * Commands arrive in onStartCommand and run on the main thread. Engine reports come from other
 * threads and are posted to the same main-looper handler, so all of the service's state changes
 * happen on one thread. dispatchState caches the last state, duration and position before it sends
 * them to the callbacks, so updateState can replay them later. A single one-second tick runnable
 * drives both the engine's tick and the sleep-timer countdown. The callback list and the binder
 * are static, so they are shared by every instance of the service.
 */
package cn.soltetro.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * The play service. PlayManager sends every command as a startService intent (actions play,
 * pause, stop, seek, setchannel, log, autotest, StartToRecord, StopToRecord, SetTimerStop,
 * SetTimerStop_Seconds, SetTimerStop_Jis, GetTimerStop_Jis, changePlayMode,
 * removeCheckTimerStopMessage, updateState, refreshBaseListData, emptyFlow, liveRoomRefresh,
 * ACTION_Cur_Programe_Over) and binds only to register its IRemotePlayServiceCallback. The service
 * keeps the play list, runs one PlaybackEngine per item, moves on to the next item by play mode
 * when one ends (reporting -9, then 103/101/102), keeps the sleep timers (104 countdown, "" when it
 * fires) and the episode count (105), and records each started list in the history
 * (NewHistoryPlayPage, which also writes prePlay.dat). All callbacks run on the main thread.
 */
public class PlayServer extends Service implements PlaybackEngine.Listener {
	/**
	 * Intent actions matched in handleCommand; every other action there is a plain string literal.
	 */
	public static final String ACTION_PLAY = "play";
	public static final String ACTION_PAUSE = "pause";
	public static final String ACTION_STOP = "stop";
	public static final String ACTION_SEEK = "seek";

	private static final int MSG_WHAT_TITLE_CHANGED = 101;
	private static final int MSG_WHAT_PLAYURL_CHANGED = 102;
	private static final int MSG_WHAT_PLAY_INDEX = 103;
	/**
	 * Carries the countdown text, "" when the timer fires and "-1" when it is cancelled.
	 */
	private static final int MSG_WHAT_TIMER_STOP = 104;
	private static final int MSG_WHAT_JI_STOP = 105;

	/**
	 * Static, so a registration made through getLocalBinder reaches whichever instance runs. It is
	 * guarded by its own monitor because registerCallback may be called from any thread.
	 */
	private static final ArrayList<IRemotePlayServiceCallback> sCallbacks = new ArrayList<IRemotePlayServiceCallback>();
	private static LocalBinder sLocalBinder;
	private static PlayServer sInstance;

	/** The binder of the service; PlayManager gets it from IRemotePlayService.Stub.asInterface. */
	public static synchronized IRemotePlayService getLocalBinder() {
		// Created once and shared; onBind and asInterface both hand out this same object.
		if (sLocalBinder == null) {
			sLocalBinder = new LocalBinder();
		}
		return sLocalBinder;
	}

	/** The running service, or null. */
	public static PlayServer getInstance() {
		return sInstance;
	}

	/**
	 * A repeated registration is ignored, and unregistering a callback that was never added does
	 * nothing.
	 */
	private static class LocalBinder extends IRemotePlayService.Stub {
		@Override
		public void registerCallback(IRemotePlayServiceCallback cb) throws RemoteException {
			if (cb == null) {
				return;
			}
			synchronized (sCallbacks) {
				if (!sCallbacks.contains(cb)) {
					sCallbacks.add(cb);
				}
			}
		}

		@Override
		public void unregisterCallback(IRemotePlayServiceCallback cb) throws RemoteException {
			synchronized (sCallbacks) {
				sCallbacks.remove(cb);
			}
		}
	}

	/**
	 * Created in onCreate; every post and timer in the service runs through it.
	 */
	private Handler mHandler;
	private BaseListData mPlayList;
	/**
	 * One of PlayManager's PLAY_MODE_* values, read by nextIndex; any unknown value plays in list
	 * order.
	 */
	private int mPlayMode = PlayManager.PLAY_MODE_ORDER;
	private int mBufferTime = 0;
	private PlaybackEngine mEngine;
	/**
	 * mState, mDuration and mPosition hold the last values dispatched; dispatchState writes them
	 * and updateState sends them again.
	 */
	private int mState = 0;
	private int mDuration = 0;
	private int mPosition = 0;
	/**
	 * Keeps mTick from being posted twice; the runnable clears it before onTick so onTick can
	 * reschedule.
	 */
	private boolean mTicking = false;
	// sleep timer: wall-clock time to stop at, 0 when none
	private long mStopAt = 0;
	// episodes left before stopping, -1 when none
	private int mJis = -1;
	private boolean mAutoTest = false;
	private GetChatRoomConData mLiveRoomData;
	private ProgramData mOverProgram;
	private final Random mRandom = new Random();

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mTicking = false;
			onTick();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Main looper, so engine reports, ticks and commands never run at the same time.
		mHandler = new Handler(Looper.getMainLooper());
		sInstance = this;
		LogUtils.d("PlayServer onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return getLocalBinder().asBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			try {
				handleCommand(intent);
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		}
		// START_NOT_STICKY: a killed service is not restarted with a null intent; the check above
		// skips such intents anyway.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtils.d("PlayServer onDestroy");
		// The delayed runnable that releaseEngine posts is removed together with everything else
		// two lines below.
		releaseEngine();
		mStopAt = 0;
		mJis = -1;
		mHandler.removeCallbacksAndMessages(null);
		synchronized (sCallbacks) {
			// After a restart, clients have to register again.
			sCallbacks.clear();
		}
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	// ------------------------------------------------------------------------------------------
	// commands

	private void handleCommand(Intent intent) {
		String action = intent.getAction();
		LogUtils.d("PlayServer command " + action);
		if (ACTION_PLAY.equals(action)) {
			// Only a BaseListData replaces the list; without one, the previous list restarts at
			// its current index.
			Serializable data = intent.getSerializableExtra("playData");
			if (data instanceof BaseListData) {
				mPlayList = (BaseListData) data;
			}
			mPlayMode = intent.getIntExtra("playMode", mPlayMode);
			mBufferTime = intent.getIntExtra("SetBufferTime", mBufferTime);
			// seek is a fraction of the whole item, from 0 to 1.
			double pos = intent.getDoubleExtra("seek", 0);
			if (mPlayList == null) {
				return;
			}
			// Example: with 5 items and playIndex 7, the index becomes 4 before the item is
			// started.
			clampIndex();
			startCurrent(pos);
			addHistory();
		} else if (ACTION_PAUSE.equals(action)) {
			boolean pause = intent.getBooleanExtra("pause", true);
			if (mEngine == null || mEngine.isReleased()) {
				// nothing runs: the client's idea of the state is old
				if (mState != PlaybackEngine.MSG_ARG2_PLAY_STATE_STOP) {
					dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_PLAY_STATE,
							PlaybackEngine.MSG_ARG2_PLAY_STATE_STOP);
				}
			} else if (pause) {
				// The recording is closed, and RECORD_STOPPED reported, before the engine pauses.
				if (mEngine.isRecording()) {
					stopRecord();
				}
				mEngine.pause();
			} else {
				mEngine.resume();
			}
		} else if (ACTION_STOP.equals(action)) {
			stopPlay();
		} else if (ACTION_SEEK.equals(action)) {
			seekTo(intent.getDoubleExtra("seek", 0));
		} else if ("setchannel".equals(action)) {
			LogUtils.d("PlayServer setchannel " + intent.getStringExtra("setchannel"));
		} else if ("log".equals(action)) {
			// The log and autotest actions reuse the "pause" extra as their on/off value.
			LogUtils.LOG_ON = intent.getBooleanExtra("pause", LogUtils.LOG_ON);
		} else if ("autotest".equals(action)) {
			mAutoTest = intent.getBooleanExtra("pause", false);
		} else if ("StartToRecord".equals(action)) {
			// startRecord runs only on a live, unreleased engine; either way the client gets
			// RECORD_OK or RECORD_FAIL.
			boolean ok = mEngine != null && !mEngine.isReleased() && mEngine.startRecord();
			dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_RECORD,
					ok ? PlaybackEngine.MSG_ARG2_RECORD_OK : PlaybackEngine.MSG_ARG2_RECORD_FAIL);
		} else if ("StopToRecord".equals(action)) {
			stopRecord();
		} else if ("SetTimerStop".equals(action)) {
			int hour = intent.getIntExtra("hour", 0);
			int minute = intent.getIntExtra("minute", 0);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// A time at or before now moves to the next day: at 23:30 a request for 07:00 stops at
			// 07:00 tomorrow.
			if (c.getTimeInMillis() <= System.currentTimeMillis()) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			mStopAt = c.getTimeInMillis();
			// Sends the first countdown at once; the tick then continues even with nothing
			// playing, because onTick stays active while mStopAt is set.
			onTimerTick();
			scheduleTick();
		} else if ("SetTimerStop_Seconds".equals(action)) {
			long seconds = intent.getLongExtra("seconds", 0);
			if (seconds > 0) {
				// Example: 1800 seconds stops playback 30 minutes from now, and the first text is
				// "30:00".
				mStopAt = System.currentTimeMillis() + seconds * 1000;
				onTimerTick();
				scheduleTick();
			} else {
				cancelTimer();
			}
		} else if ("SetTimerStop_Jis".equals(action)) {
			int jis = intent.getIntExtra("jis", -1);
			// Zero or a negative count clears the limit, and -1 is echoed.
			mJis = jis > 0 ? jis : -1;
			dispatchInfo(MSG_WHAT_JI_STOP, String.valueOf(mJis));
		} else if ("GetTimerStop_Jis".equals(action)) {
			// Replies when an episode count is set or no clock timer runs; with only a clock timer
			// running, nothing is sent.
			if (mJis > 0 || mStopAt == 0) {
				dispatchInfo(MSG_WHAT_JI_STOP, String.valueOf(mJis));
			}
		} else if ("changePlayMode".equals(action)) {
			mPlayMode = intent.getIntExtra("playMode", mPlayMode);
		} else if ("removeCheckTimerStopMessage".equals(action)) {
			cancelTimer();
		} else if ("updateState".equals(action)) {
			// Sends the cached state; duration and position follow only while an engine is alive.
			dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_RE_PLAY_STATE, mState);
			if (mEngine != null && !mEngine.isReleased()) {
				if (mDuration > 0) {
					dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_DURATION, mDuration);
				}
				dispatchState(PlaybackEngine.MSG_WHAT_PLAY_POSITION, mPosition, mDuration);
			}
		} else if ("refreshBaseListData".equals(action)) {
			Serializable data = intent.getSerializableExtra("playData");
			if (data instanceof BaseListData) {
				// Swaps the list without restarting playback; the running engine keeps playing,
				// and the index is clamped to the new size.
				mPlayList = (BaseListData) data;
				clampIndex();
			}
		} else if ("emptyFlow".equals(action)) {
			if (mEngine != null) {
				mEngine.resetFlow();
			}
		} else if ("liveRoomRefresh".equals(action)) {
			Serializable data = intent.getSerializableExtra("liveRoomData");
			// Any extra that is not a GetChatRoomConData clears the stored room data.
			mLiveRoomData = data instanceof GetChatRoomConData ? (GetChatRoomConData) data : null;
		} else if ("ACTION_Cur_Programe_Over".equals(action)) {
			Serializable data = intent.getSerializableExtra("EXTRA_Cur_Programe_Over");
			mOverProgram = data instanceof ProgramData ? (ProgramData) data : null;
			// The live programme has ended; PlayManager keeps the album's chapters for the next
			// play. A live stream still running (or being recorded) stops here.
			if (mEngine != null && !mEngine.isReleased() && mEngine.isLive()) {
				stopPlay();
			}
		}
	}

	/**
	 * Needs mPlayList to be non-null; an empty or null item list gives index 0.
	 */
	private void clampIndex() {
		if (mPlayList.mList == null || mPlayList.mList.size() == 0) {
			mPlayList.playIndex = 0;
		} else if (mPlayList.playIndex < 0) {
			mPlayList.playIndex = 0;
		} else if (mPlayList.playIndex >= mPlayList.mList.size()) {
			mPlayList.playIndex = mPlayList.mList.size() - 1;
		}
	}

	private GeneralBaseData curItem() {
		return mPlayList == null ? null : mPlayList.getCurPlayData();
	}

	/** Starts the current item from pos (a fraction of the whole). */
	private void startCurrent(double pos) {
		// Releases the old engine first and detaches its listener; any late reports from it are
		// also dropped by the identity check in the report handlers.
		releaseEngine();
		// Cleared so updateState does not report the previous item's duration and position.
		mDuration = 0;
		mPosition = 0;
		GeneralBaseData item = curItem();
		if (item == null) {
			// With no item, the client gets FILE_NOT_FOUND and no engine or tick is started.
			dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_PLAY_STATE,
					PlaybackEngine.MSG_ARG2_PLAY_STATE_FILE_NOT_FOUND);
			return;
		}
		PlaybackEngine engine = new PlaybackEngine();
		engine.setListener(this);
		engine.setBufferTime(mBufferTime);
		mEngine = engine;
		LogUtils.d("PlayServer play " + item.name + " " + item.url + " pos " + pos);
		engine.start(buildEngineData(item), pos);
		scheduleTick();
	}

	/** What the engine needs to know about an item. */
	private PlayEngineData buildEngineData(GeneralBaseData item) {
		// Maps the item's type to an engine type: radio is live with its URL list, a programme is
		// playback and prefers playback_url, chapters are on demand with their duration, and a
		// recording uses its file. Any other item plays on demand from its url.
		PlayEngineData p = new PlayEngineData();
		p.live_Channel_Name = item.name == null ? "" : item.name;
		p.live_Channel_ID = item.id == null ? "" : item.id;
		p.live_Channel_Logo = item.logo;
		String url = item.url;
		ArrayList<PlayUrlData> urls = null;
		if (item instanceof RadioData) {
			p.playType_t = PlayEngineData.LIVE_TYPE;
			urls = ((RadioData) item).playUrlList;
		} else if (item instanceof ProgramData) {
			ProgramData pd = (ProgramData) item;
			p.playType_t = PlayEngineData.PLAYBACK_TYPE;
			if (!TextUtils.isEmpty(pd.playback_url)) {
				url = pd.playback_url;
			}
			p.m_HasWholeDuration = true;
		} else if (item instanceof ChaptersData) {
			ChaptersData cd = (ChaptersData) item;
			p.playType_t = PlayEngineData.DEAMND_TYPE;
			urls = cd.playUrlList;
			p.duration = cd.duration;
		} else if (item instanceof RecordItemBean) {
			RecordItemBean rb = (RecordItemBean) item;
			p.playType_t = PlayEngineData.RECORD_TYPE;
			p.recordItemBean = rb;
			if (!TextUtils.isEmpty(rb.playbackPath)) {
				url = rb.playbackPath;
			} else {
				// Example: with no playbackPath, fileName "a.mp3" gives the audio folder plus
				// "/a.mp3".
				url = SolteTroApplication.gFileFolderAudio + File.separator + rb.fileName;
			}
		} else {
			p.playType_t = PlayEngineData.DEAMND_TYPE;
		}
		if (urls != null) {
			for (int i = 0; i < urls.size(); i++) {
				PlayUrlData u = urls.get(i);
				// Null entries and entries with an empty url are left out of the engine's list.
				if (u != null && !TextUtils.isEmpty(u.url)) {
					p.playUrlList.add(u);
				}
			}
		}
		// Never null; seekTo tests its length.
		p.url_t = url == null ? "" : url;
		return p;
	}

	private void stopPlay() {
		// Read before releaseEngine, which sets mEngine to null.
		boolean had = mEngine != null && !mEngine.isReleased();
		releaseEngine();
		mPosition = 0;
		// STOP goes out when something was playing or the client's last state was not STOP, so a
		// repeated stop sends nothing.
		if (had || mState != PlaybackEngine.MSG_ARG2_PLAY_STATE_STOP) {
			dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_PLAY_STATE,
					PlaybackEngine.MSG_ARG2_PLAY_STATE_STOP);
		}
	}

	private void releaseEngine() {
		if (mEngine != null) {
			// The recording stops while the engine is still alive, so stopRecord can report it.
			if (mEngine.isRecording()) {
				stopRecord();
			}
			// The listener is cleared before release, so the engine's reports during release never
			// reach the service.
			mEngine.setListener(null);
			mEngine.release();
			final PlaybackEngine old = mEngine;
			mEngine = null;
			// a late second stop for the PCM thread of the old session
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					old.tick();
				}
			}, 300);
		}
	}

	private void stopRecord() {
		if (mEngine != null && mEngine.stopRecord()) {
			dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_RECORD,
					PlaybackEngine.MSG_ARG2_RECORD_STOPPED);
		}
	}

	private void seekTo(double pos) {
		if (mEngine == null || mEngine.isReleased() || mPlayList == null) {
			return;
		}
		// Live streams cannot be seeked; the request is ignored without any report.
		if (mEngine.isLive()) {
			return;
		}
		if (pos < 0) {
			pos = 0;
		}
		// Example: 1.2 becomes 0.999 and -0.1 becomes 0, so a seek never lands exactly at the end.
		if (pos >= 1) {
			pos = 0.999;
		}
		// para and demandWholeTime are read before the release and are carried over to the new
		// engine, which also has isSeeked set.
		PlayEngineData data = mEngine.para;
		int whole = mEngine.demandWholeTime;
		releaseEngine();
		mPosition = 0;
		dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_PLAY_STATE,
				PlaybackEngine.MSG_ARG2_PLAY_STATE_LOCATING);
		PlaybackEngine engine = new PlaybackEngine();
		engine.setListener(this);
		engine.setBufferTime(mBufferTime);
		engine.isSeeked = true;
		engine.demandWholeTime = whole;
		mEngine = engine;
		GeneralBaseData item = curItem();
		// Rebuilt from the current item; falls back to the old engine's data when there is no item
		// or the rebuilt url is empty.
		PlayEngineData copy = item != null ? buildEngineData(item) : data;
		if (copy.url_t.length() == 0) {
			copy = data;
		}
		engine.start(copy, pos);
		scheduleTick();
	}

	/** The item after the current one by play mode, or -1 to stop. */
	private int nextIndex() {
		if (mPlayList == null || mPlayList.mList == null || mPlayList.mList.size() == 0) {
			return -1;
		}
		int size = mPlayList.mList.size();
		int cur = mPlayList.playIndex;
		switch (mPlayMode) {
			// Single repeat plays the same index again without checking whether it is playable.
			case PlayManager.PLAY_MODE_CYCLE:
				return cur;
			case PlayManager.PLAY_MODE_RANDOM:
				if (size == 1) {
					return 0;
				}
				// Example: with size 5 and cur 2, r is 0 to 3, and r 2 or 3 shifts to 3 or 4, so
				// the current item is never picked and the others are equally likely.
				int r = mRandom.nextInt(size - 1);
				return r >= cur ? r + 1 : r;
			case PlayManager.PLAY_MODE_LIST_CYCLE:
				// i runs up to size, so the last index checked is cur itself; a list with one
				// playable item repeats it.
				for (int i = 1; i <= size; i++) {
					int idx = (cur + i) % size;
					if (isPlayable(idx)) {
						return idx;
					}
				}
				return -1;
			default:
				// List order stops after the last playable item, returning -1.
				for (int idx = cur + 1; idx < size; idx++) {
					if (isPlayable(idx)) {
						return idx;
					}
				}
				return -1;
		}
	}

	private boolean isPlayable(int idx) {
		Object o = mPlayList.mList.get(idx);
		if (o instanceof ProgramData) {
			// A programme counts as playable only when it has a playback_url; any other non-null
			// entry counts as playable.
			return !TextUtils.isEmpty(((ProgramData) o).playback_url);
		}
		return o != null;
	}

	private void addHistory() {
		try {
			// A history failure is logged and does not stop playback.
			new NewHistoryPlayPage().addRecord(mPlayList);
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// engine reports

	@Override
	public void onEngineMessage(final PlaybackEngine engine, final int what, final int arg1, final int arg2) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Drops reports from an engine that was released or replaced while this post was
				// queued.
				if (engine != mEngine) {
					return;
				}
				dispatchState(what, arg1, arg2);
				// The error state is sent before the release, so mState keeps the error value.
				if (what == PlaybackEngine.MSG_WHAT_PLAY_STATE && arg1 == PlaybackEngine.MSG_ARG1_PLAY_STATE
						&& isFatal(arg2)) {
					// the session cannot go on; the error state stays for the UI
					releaseEngine();
				}
			}
		});
	}

	private static boolean isFatal(int state) {
		return state == PlaybackEngine.MSG_ARG2_PLAY_STATE_FILE_NOT_FOUND
				|| state == PlaybackEngine.MSG_ARG2_PLAY_STATE_RECORD_MISSING
				|| state == PlaybackEngine.MSG_ARG2_PLAY_STATE_DECODER_ERROR
				|| state == PlaybackEngine.MSG_ARG2_PLAY_STATE_UNSUPPORTED
				|| state == -6;
	}

	@Override
	public void onEngineFinished(final PlaybackEngine engine) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (engine != mEngine) {
					return;
				}
				// The same identity check keeps the finish of an old engine from advancing the
				// list.
				onItemFinished();
			}
		});
	}

	private void onItemFinished() {
		LogUtils.d("PlayServer item finished, mode " + mPlayMode);
		// FINISH is sent before the release and the move to the next item.
		dispatchState(PlaybackEngine.MSG_WHAT_PLAY_STATE, PlaybackEngine.MSG_ARG1_PLAY_STATE,
				PlaybackEngine.MSG_ARG2_PLAY_STATE_FINISH);
		releaseEngine();
		mPosition = 0;
		// Example: with mJis 2, the first finish reports "1" and plays on; the second reports "0",
		// resets the count to -1 and stops without advancing.
		if (mJis > 0) {
			mJis--;
			if (mJis == 0) {
				mJis = -1;
				dispatchInfo(MSG_WHAT_JI_STOP, "0");
				return;
			}
			dispatchInfo(MSG_WHAT_JI_STOP, String.valueOf(mJis));
		}
		int next = nextIndex();
		// With no next item, playback stays stopped in the FINISH state.
		if (next < 0) {
			return;
		}
		// The index is set before curItem reads it.
		mPlayList.playIndex = next;
		GeneralBaseData item = curItem();
		dispatchInfo(MSG_WHAT_PLAY_INDEX, String.valueOf(next));
		if (item != null) {
			dispatchInfo(MSG_WHAT_TITLE_CHANGED, item.name);
			dispatchInfo(MSG_WHAT_PLAYURL_CHANGED, item.url);
		}
		double pos = 0;
		// Resumes from the saved position except in single repeat and for radio; a saved 0.98 or
		// more counts as finished and starts from 0.
		if (mPlayMode != PlayManager.PLAY_MODE_CYCLE && item != null && !(item instanceof RadioData)) {
			try {
				pos = new PlayPosLog().getPos(item);
			} catch (Throwable e) {
				pos = 0;
			}
			if (pos >= 0.98) {
				pos = 0;
			}
		}
		startCurrent(pos);
		addHistory();
	}

	// ------------------------------------------------------------------------------------------
	// timers

	private void scheduleTick() {
		if (!mTicking) {
			mTicking = true;
			mHandler.postDelayed(mTick, 1000);
		}
	}

	/**
	 * Keeps ticking while an engine is alive or a sleep timer is pending; otherwise it stops, and
	 * startCurrent, seekTo or a new timer starts it again.
	 */
	private void onTick() {
		boolean active = false;
		if (mEngine != null && !mEngine.isReleased()) {
			mEngine.tick();
			active = true;
		}
		if (mStopAt > 0) {
			onTimerTick();
			// Checked again because onTimerTick clears mStopAt when the timer fires.
			active = active || mStopAt > 0;
		}
		if (active) {
			scheduleTick();
		}
	}

	private void onTimerTick() {
		long left = mStopAt - System.currentTimeMillis();
		if (left <= 0) {
			mStopAt = 0;
			LogUtils.d("PlayServer sleep timer fired");
			// Playback stops before the "" is sent.
			stopPlay();
			dispatchInfo(MSG_WHAT_TIMER_STOP, "");
			return;
		}
		// Rounds up to whole seconds: 3,661,001 ms gives 3662 s, shown as "01:01:02", and 59,500
		// ms gives 60 s, shown as "01:00".
		long s = (left + 999) / 1000;
		long h = s / 3600;
		long m = (s % 3600) / 60;
		long sec = s % 60;
		String text = (h > 0 ? two(h) + ":" : "") + two(m) + ":" + two(sec);
		dispatchInfo(MSG_WHAT_TIMER_STOP, text);
	}

	private static String two(long v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	private void cancelTimer() {
		mStopAt = 0;
		// "-1" tells the clients the timer was cancelled rather than fired.
		dispatchInfo(MSG_WHAT_TIMER_STOP, "-1");
	}

	// ------------------------------------------------------------------------------------------
	// to the clients

	private void dispatchState(int what, int arg1, int arg2) {
		// The cache is updated before the callbacks are called; PLAY_POSITION carries position in
		// arg1 and duration in arg2, where 0 leaves the duration as it was.
		if (what == PlaybackEngine.MSG_WHAT_PLAY_STATE) {
			if (arg1 == PlaybackEngine.MSG_ARG1_PLAY_STATE) {
				mState = arg2;
			} else if (arg1 == PlaybackEngine.MSG_ARG1_DURATION) {
				mDuration = arg2;
			} else if (arg1 == PlaybackEngine.MSG_ARG1_POSITION) {
				mPosition = arg2;
			}
		} else if (what == PlaybackEngine.MSG_WHAT_PLAY_POSITION) {
			mPosition = arg1;
			if (arg2 > 0) {
				mDuration = arg2;
			}
		}
		IRemotePlayServiceCallback[] cbs;
		synchronized (sCallbacks) {
			// Copied under the lock and called outside it, so a callback may register or
			// unregister during delivery; a callback that throws is logged and the rest still get
			// the message.
			cbs = sCallbacks.toArray(new IRemotePlayServiceCallback[sCallbacks.size()]);
		}
		for (IRemotePlayServiceCallback cb : cbs) {
			try {
				cb.playStateChanged(what, arg1, arg2);
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		}
	}

	private void dispatchInfo(int what, String value) {
		IRemotePlayServiceCallback[] cbs;
		synchronized (sCallbacks) {
			cbs = sCallbacks.toArray(new IRemotePlayServiceCallback[sCallbacks.size()]);
		}
		for (IRemotePlayServiceCallback cb : cbs) {
			try {
				// A null value is sent as "".
				cb.playInfoChanged(what, value == null ? "" : value);
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// for tests and diagnostics

	public int getPlayState() {
		return mState;
	}

	public BaseListData getPlayList() {
		return mPlayList;
	}

	/**
	 * Null after a stop, a fatal error or a finish with no next item.
	 */
	public PlaybackEngine getEngine() {
		return mEngine;
	}

	public GetChatRoomConData getLiveRoomData() {
		return mLiveRoomData;
	}

	public ProgramData getOverProgram() {
		return mOverProgram;
	}

	public boolean isAutoTest() {
		return mAutoTest;
	}
}
