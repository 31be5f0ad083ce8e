package cn.soltetro.utils;

import cn.privilin.cloudfm.bean.SolteTro_ItemPayload;

/**
 * Base of the network/file reader threads (DownloadMp3Thread, DownloadHlsThread). A reader fills
 * downloadCacheMgr with encoded blocks; DataDecodeThread takes them through getBuffer.
 */
public abstract class DataSupportDemandThread extends Thread {
	protected PlayEngineData playData;
	protected PlaybackEngine playbackEngine;
	protected DownloadCacheManager downloadCacheMgr;
	protected volatile boolean stop = false;
	protected volatile boolean pause = false;

	public DataSupportDemandThread(PlaybackEngine engine, PlayEngineData data) {
		super("DataSupportDemandThread");
		this.playbackEngine = engine;
		this.playData = data;
		this.downloadCacheMgr = new DownloadCacheManager();
		this.downloadCacheMgr.setPlaybackEngine(engine, data, -1);
	}

	public void Pause() {
		pause = true;
	}

	public void Resume() {
		pause = false;
	}

	public void Stop() {
		stop = true;
	}

	public boolean isStop() {
		return stop;
	}

	/** Size of the whole file in bytes, -1 while unknown (0 for HLS). */
	public abstract int getTotalSize();

	/** Byte offset the data starts at after a seek (0 for HLS). */
	public abstract int getSeekPos();

	public abstract void seek(double seek);

	/** The next encoded block, or null when none is waiting. */
	public abstract SolteTro_ItemPayload getBuffer(int waitStage);

	/** 0 = a file read as plain bytes, 1 = HLS (one AAC frame per block). */
	public abstract int getDataType();

	public abstract int getBufferEndSize();

	/** Sets where to start, as a fraction of the whole; called before start(). */
	public void setSeek(double seek) {
		seek(seek);
	}

	public DownloadCacheManager getCacheManager() {
		return downloadCacheMgr;
	}
}
