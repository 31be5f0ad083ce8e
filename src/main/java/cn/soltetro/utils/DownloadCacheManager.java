package cn.soltetro.utils;

import cn.privilin.cloudfm.bean.SolteTro_ItemPayload;

import java.util.LinkedList;

/**
 * The frame cache between a reader thread and the decoder: a bounded FIFO of encoded blocks. A
 * reader that gets ahead of playback waits in addItemPayload/addBuffer until the decoder has taken
 * some blocks, or until the session is released.
 */
public class DownloadCacheManager {
	// Encoded bytes held before a reader is made to wait (about 30 s of 64 kbit/s AAC).
	private static final int MaxCacheBytes = 256 * 1024;

	// Byte offset in the file where the cached data starts (set by the file reader on a seek).
	public int seekPos = 0;

	private final LinkedList<SolteTro_ItemPayload> mQueue = new LinkedList<SolteTro_ItemPayload>();
	private int mQueuedBytes = 0;
	private volatile boolean mReleased = false;
	private PlaybackEngine mEngine;
	private PlayEngineData mPlayData;
	private int mTotalSize = -1;

	public void setPlaybackEngine(PlaybackEngine engine, PlayEngineData data, int totalSize) {
		mEngine = engine;
		mPlayData = data;
		mTotalSize = totalSize;
	}

	/** One encoded frame (HLS/FLV readers). */
	public void addItemPayload(SolteTro_ItemPayload item) {
		if (item == null) {
			return;
		}
		waitForRoom();
		synchronized (mQueue) {
			if (mReleased) {
				return;
			}
			mQueue.addLast(item);
			mQueuedBytes += item.getLen();
		}
	}

	/** One slice of a file (HTTP Range or local file reader); moves the read offset past it. */
	public void addBuffer(SolteTro_ItemPayload item, DownloadMp3Thread.FileDataInfo info) {
		if (item == null) {
			return;
		}
		if (info != null) {
			info.startPos += item.getLen();
		}
		if (item.rangeSize > 0) {
			mTotalSize = item.rangeSize;
		}
		addItemPayload(item);
	}

	/** The next block, or null when none is waiting. The argument is not used. */
	public SolteTro_ItemPayload getArrayBuffer(int waitStage) {
		synchronized (mQueue) {
			SolteTro_ItemPayload item = mQueue.pollFirst();
			if (item != null) {
				mQueuedBytes -= item.getLen();
				mQueue.notifyAll();
			}
			return item;
		}
	}

	public void clearBuf() {
		synchronized (mQueue) {
			mQueue.clear();
			mQueuedBytes = 0;
			mQueue.notifyAll();
		}
	}

	public int size() {
		synchronized (mQueue) {
			return mQueue.size();
		}
	}

	public int getCachedBytes() {
		synchronized (mQueue) {
			return mQueuedBytes;
		}
	}

	public int getTotalSize() {
		return mTotalSize;
	}

	/** Ends the session's use of this cache: waiting readers return and later blocks are dropped. */
	public void release() {
		synchronized (mQueue) {
			mReleased = true;
			mQueue.clear();
			mQueuedBytes = 0;
			mQueue.notifyAll();
		}
	}

	public boolean isReleased() {
		return mReleased;
	}

	private void waitForRoom() {
		synchronized (mQueue) {
			while (!mReleased && mQueuedBytes >= MaxCacheBytes) {
				try {
					mQueue.wait(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
