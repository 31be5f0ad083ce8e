package cn.soltetro.utils;

import cn.privilin.cloudfm.bean.SolteTro_ItemPayload;

/**
 * Base of the recorded-file readers (FlvRecordThread). The reader parses the file into frames and
 * hands them over with addItemPayload; DataDecodeThread takes them through getBuffer once
 * notifyHaveDataType has told it the codec (1000 MP3, 1001 AAC).
 */
public abstract class DataSupportRecordFileThread extends Thread {
	protected volatile boolean stop = false;
	// where to start, as a fraction of the file
	protected double seek = 0;
	protected PlaybackEngine playbackEngine;
	protected PlayEngineData playData;
	protected DownloadCacheManager downloadCacheMgr = new DownloadCacheManager();

	private volatile int mDataType = 0;
	private volatile boolean mFailed = false;

	public DataSupportRecordFileThread(PlaybackEngine engine, PlayEngineData data) {
		super("DataSupportRecordFileThread");
		this.playbackEngine = engine;
		this.playData = data;
		downloadCacheMgr.setPlaybackEngine(engine, data, -1);
	}

	/** -3 the file is missing, -6 it could not be read. */
	protected void RecordError(int error) {
		mFailed = true;
		LogUtils.d("record file error " + error);
		playbackEngine.SendPlayState(error);
	}

	/** No more frames: queues an empty last block so the decoder ends the item. */
	protected void RecordLastFrame() {
		SolteTro_ItemPayload last = new SolteTro_ItemPayload();
		last.data = new byte[0];
		last.lastBlock = true;
		downloadCacheMgr.addItemPayload(last);
	}

	protected void notifyHaveDataType(int audioMode) {
		mDataType = audioMode;
	}

	protected void addItemPayload(SolteTro_ItemPayload item) {
		downloadCacheMgr.addItemPayload(item);
	}

	public boolean isStop() {
		return stop;
	}

	public void Stop() {
		stop = true;
		downloadCacheMgr.release();
	}

	public void setSeek(double seek) {
		this.seek = seek;
	}

	public int getHaveDataType() {
		return mDataType;
	}

	public boolean isFailed() {
		return mFailed;
	}

	public SolteTro_ItemPayload getBuffer(int waitStage) {
		return downloadCacheMgr.getArrayBuffer(waitStage);
	}

	public DownloadCacheManager getCacheManager() {
		return downloadCacheMgr;
	}
}
