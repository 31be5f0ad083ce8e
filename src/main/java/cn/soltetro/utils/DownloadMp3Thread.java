/*
 * Streams an MP3 source in 5000-byte blocks into downloadCacheMgr, reading either a local file or
 * an HTTP URL with Range requests. run() calls getData() in a loop, and the return code decides
 * the next step: 1 asks again at once because the size was just learned or the start moved to the
 * seek point, 2 means the end was reached, 3 means stopped, and 0 means failure, which goes
 * through errAndRepeatDelay() to switch URL and back off. fileDataInfo keeps the next byte offset
 * and the total size across these passes. seek is a fraction that becomes a byte offset only when
 * a pass learns the total size.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import cn.privilin.cloudfm.bean.SolteTro_ItemPayload;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadMp3Thread extends DataSupportDemandThread{
	private static final int ConnectTimeOut = 15000;
	private static final int ReadTimeOut = 15000;
	private static final int DefaultReadBufferSize = 5000;
	/**
	 * Measured in seconds, because errAndRepeatDelay compares it with currentTimeMillis()/1000.
	 */
	private static final int MaxDelayTime = 30;//重试最大延迟时间

	/**
	 * Counts rounds in which every URL in playUrlList failed; Pause and Resume reset it, so
	 * back-off starts again at 1 second.
	 */
	int errCount = 0;
	/**
	 * startPos is the next byte offset to fetch; totalSize stays -1 until a source reports its
	 * size.
	 */
	public static class FileDataInfo {
		public int startPos = 0;
		public int totalSize = -1;
	}
	/**
	 * Stays -1 until seek() or setSeek() stores a fraction; it is multiplied by the total size to
	 * get the start offset.
	 */
	private double seek = -1;
	/**
	 * When true, GetHttpDataRange skips the tmpurl.dat record and the cache checks on the next
	 * pass.
	 */
	private boolean errorReason = false;	//上次重连错误的原因，true表示文件下载异常
	private FileDataInfo fileDataInfo = new FileDataInfo();

	/**
	 * Stop() calls notifyAll on this monitor, so any thread waiting on it wakes up and can see
	 * stop.
	 */
	private Object waitRestartObject;
	public DownloadMp3Thread(PlaybackEngine tPlaybackEngine, PlayEngineData tPlayEngineData) {
		super(tPlaybackEngine,tPlayEngineData);
		fileDataInfo.startPos = 0;
		fileDataInfo.totalSize = -1;
		waitRestartObject = new Object();
		LogUtils.DebugLog("changeurl DownloadMp3Thread playData.playUrlList.size() "+playData.playUrlList.size());
		if(tPlaybackEngine == null)
		{
			this.playbackEngine = new PlaybackEngine();
		}
		else
		{
			this.playbackEngine = tPlaybackEngine;
		}
		if(playData.playUrlList.size() > 0)
		{
			// Starts on the first URL and moves playUrlIndex past it, so the first failover takes
			// the next entry.
			tPlayEngineData.url_t = playData.playUrlList.get(0).url;
			this.playbackEngine.playUrlIndex++;
		}
	}

	public double getCurSeek() {
		// Example: with startPos 250000 and totalSize 1000000 this gives 0.25; before the size is
		// known it returns the pending seek fraction.
		return fileDataInfo.totalSize > 0 ? fileDataInfo.startPos / (double)fileDataInfo.totalSize : seek;
	}

	@Override
	public void Pause() {
		pause = true;
		errCount = 0;
	}

	@Override
	public void Resume() {
		pause = false;
		errCount = 0;
	}

	@Override
	public int getTotalSize() {
		return fileDataInfo.totalSize;
	}

	@Override
	public boolean isStop() {
		return stop;
	}

	@Override
	public void Stop() {
		stop = true;
		ObjectUtils.NotifyAll(waitRestartObject);
	}

	@Override
	public int getSeekPos() {
		// Example: seek 0.5 of 1000000 bytes gives 500000.
		return (int)(fileDataInfo.totalSize * seek);
	}

	@Override
	public void seek(double s) {
		Log("DownloadMp3Thread setSeek " + s+" "+seek + " totalSize: "+fileDataInfo.totalSize);
		// Only stores the fraction; startPos moves only on a pass that starts with the size
		// unknown.
		seek = s;
	}

	@Override
	public synchronized SolteTro_ItemPayload getBuffer(int waitStage) {
		return downloadCacheMgr.getArrayBuffer(waitStage);
	}

	/**
	 * Switches to the next URL in playUrlList; once all have been tried, it counts a failed round
	 * and wraps to index 0. The wait is 2^errCount seconds below 5 failures (1, 2, 4, 8, 16),
	 * otherwise 30; for example errCount 3 waits 8 s. Returns false after the wait, or true if
	 * Stop() interrupted it. With a null or empty list, no URL changes and errCount stays as it
	 * is.
	 */
	private boolean errAndRepeatDelay()
	{
		boolean ret = false;
		if((playData.playUrlList != null) && (playData.playUrlList.size() > 0))
		{
			if(playbackEngine.playUrlIndex < playData.playUrlList.size())
			{
				playData.url_t = playData.playUrlList.get(playbackEngine.playUrlIndex).url;
				playbackEngine.playUrlIndex++;
			}
			else
			{
				errCount ++;
				Log("DownloadMp3Thread errCount: "+errCount);
				playbackEngine.playUrlIndex = 0;
			}
		}
		long startTime = System.currentTimeMillis() / 1000;
		long delayTime= (errCount < 5 ? (long)Math.pow(2, errCount) : MaxDelayTime);
		if(delayTime > MaxDelayTime){
			delayTime = MaxDelayTime;
		}
		playbackEngine.SendPlayInfo(1, (int)delayTime);
		playbackEngine.SendPlayState(-1);
		while(!stop){
			try {
				// Sleeping in 500 ms slices lets Stop() end the wait within half a second.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				LogUtils.PST(e);
			}
			// The time is counted in whole seconds and the test is strict, so the wait lasts a
			// little longer than delayTime.
			if(System.currentTimeMillis()/1000 - startTime > delayTime){
				return ret;
			}
		}
		return true;
	}

	@Override
	public void run() {
		LogUtils.x("DownloadMp3Thread run begin " + this);
		CommUtils.setThreadPrioritySecHigh();
		int ret;
		errorReason = false;
		while (!stop) {
			// Set before each attempt, so after a failover it shows the URL now in use.
			playbackEngine.heartPara.realUrl = playData.url_t;
			ret = getData();
			LogUtils.x("DownloadMp3Thread getData ret: " + ret + " startPos: "+fileDataInfo.startPos + " totalSize: "+fileDataInfo.totalSize);
			// Code 1 repeats at once with the updated fileDataInfo and no back-off.
			if(ret == 1) continue; //再重连一次  URL可能过期  文件下载异常
			if(ret == 2) break;// 读完了
			else if(ret==3){
				errorReason = true;
			}
			else {
				errorReason = true;
				errAndRepeatDelay();//出错了 延迟后再试
			}
		}
		LogUtils.x("DownloadMp3Thread run end " + this);
	}

	public void setSeek(double pos)
	{
		seek = pos;
	}

	@Override
	public int getDataType() {
		return 0;
	}

	private int getData() {
		if(CommUtils.isLocalFile(playData.url_t))//是本地文件，直接从文件里面读 囧
		{
			return getFileData();
		}
		else
		{
			return GetHttpDataRange();
		}
	}

	/**
	 * Reads local file ranges [startPos, startPos+5000] through FileUtils, and the returned
	 * rangeSize gives the file size. The first block read with the size unknown turns seek into a
	 * byte offset; if that offset differs from startPos, the method returns 1 so the next pass
	 * starts there. Example: size 2000000 and seek 0.25 give 500000.
	 */
	private int getFileData() {
		Log("getHttpData s: "+playData.url_t + " rangeStart: " + fileDataInfo.startPos);
		int ret = 0;
		int totalSize = fileDataInfo.totalSize;

		int dataLen = DefaultReadBufferSize;
		SolteTro_ItemPayload hd;
		downloadCacheMgr.setPlaybackEngine(playbackEngine, playData, fileDataInfo.totalSize);

		while (!stop) {
			if (fileDataInfo.totalSize > 0) {
				if (fileDataInfo.startPos >= fileDataInfo.totalSize) {
					ret = 2;
					break;
				}
			}

			// The end is inclusive and clamped; for example totalSize 12000 with startPos 10000
			// gives 15000, clamped to 11999, and marks the last block.
			int endPos = fileDataInfo.startPos + dataLen;
			boolean end = false;
			if(fileDataInfo.totalSize > 0)
			{
				if(endPos > fileDataInfo.totalSize - 1)
				{
					end = true;
					endPos = fileDataInfo.totalSize - 1;
				}
			}

			hd = FileUtils.GetFileDataRange(playData.url_t, fileDataInfo.startPos, endPos);
			if(hd != null)
			{
				fileDataInfo.totalSize = hd.rangeSize;
				// The local totalSize holds the value from entry, so a negative value means this
				// is the first block since the size was unknown.
				if(totalSize < 0)//第一次seek过去的
				{
					totalSize = fileDataInfo.totalSize;
					int skip = (int)(getTotalSize() * seek);
					if (skip != fileDataInfo.startPos) {
						fileDataInfo.startPos = skip;
						ret = 1;
						break;
					}
				}
				hd.lastBlock = end;
				downloadCacheMgr.addBuffer(hd, fileDataInfo);
			}
			else
			{
				// A null block ends the pass with 0, which run treats as a failure.
				break;
			}
		}
		return ret;
	}


	/**
	 * Works in two phases. With the size unknown, it gets the size from the tmpurl.dat record or
	 * from a "bytes=0-1" probe, turns seek into startPos and returns 1. With the size known, it
	 * checks the disk cache and then streams from "bytes=startPos-". It returns 0 on failure, 2 at
	 * the end and 3 on stop.
	 */
	public int GetHttpDataRange() {
		Log("GetHttpDataRange s: " + playData.url_t+ " rangeStart: "+fileDataInfo.startPos  + " fileDataInfo.totalSize "+ fileDataInfo.totalSize);
		int ret = 0;

		boolean onlyGetRangeSize = false;
		if (fileDataInfo.totalSize < 0) {
			playbackEngine.SendPlayState(1);//文件大小未知  开始请求  先告诉播放器
		}

		//由于滑动或者第一次打开  得到文件总大小
		if(fileDataInfo.totalSize<0)
		{
			onlyGetRangeSize = true;
			//断点文件缓存
			if (playbackEngine.supportCache && !errorReason) {
				String path = SolteTroApplication.gFilePath + "downloadTmp/tmpurl.dat";
				DownloadUrlData d = (DownloadUrlData) ObjectUtils.loadObjectData(path);
				if (d != null) {

					Log("d.url " + d.url + " playData.url_t " + playData.url_t + " d.totalSize " + d.totalSize);
					if (d.url.equals(playData.url_t)) {
						fileDataInfo.totalSize = d.totalSize;
						fileDataInfo.startPos = (int) (fileDataInfo.totalSize * seek);
						Log("fileDataInfo.startPos " + fileDataInfo.startPos);
						downloadCacheMgr.seekPos = fileDataInfo.startPos;
						return 1;
					}
				}
			}
		} else {//文件大小已知，检查索引、断点文件
			if (playbackEngine.supportCache && !errorReason) {
				downloadCacheMgr.setPlaybackEngine(playbackEngine, playData, fileDataInfo.totalSize);
				// 断点文件是否同一个,如果不是同一个删掉缓存
				String path = SolteTroApplication.gFilePath + "downloadTmp/tmpurl.dat";
				DownloadUrlData d = (DownloadUrlData) ObjectUtils.loadObjectData(path);
				if (d != null) {
					if (d.url.equals(playData.url_t)) {
						Log("same url");
						playbackEngine.createTmpFileStream(playData.url_t, fileDataInfo.totalSize);
						// Each cacheList entry can move startPos by at most one 5000-byte step.
						// Example: entries 0..10000 and 5000..15000, both with data, move startPos
						// from 0 to 5000 and then to 10000. The walk stops at a covering entry
						// with no data, and the list is cleared if its first entry begins after
						// startPos.
						for (int i = 0; i < playbackEngine.cacheList.size(); i++) {
							audioCacheData data = playbackEngine.cacheList.get(i);
							if (i == 0) {
								if (fileDataInfo.startPos < data.begin) {
									playbackEngine.cacheList.clear();
									break;
								}
							}
							if (fileDataInfo.startPos >= data.begin && (fileDataInfo.startPos + DefaultReadBufferSize) <= data.end) {
								if (!data.hasData) {
									break;
								} else {
									fileDataInfo.startPos += DefaultReadBufferSize;
								}
							}
						}
						Log("same url fileDataInfo.startPos " + fileDataInfo.startPos);
						if(fileDataInfo.startPos >= fileDataInfo.totalSize){
							return 2;
						}
					} else {
						// A different URL, or no record at all, means the old temp file and
						// segment list can't be reused.
						Log("not same url playbackEngine.cacheList.size " + playbackEngine.cacheList.size());
						String savePath = SolteTroApplication.gFilePath + "downloadTmp/1.tmp";
						File file = new File(savePath);
						if (file.exists()) {
							file.delete();
						}
						playbackEngine.cacheList.clear();
						playbackEngine.createTmpFileStream(playData.url_t, fileDataInfo.totalSize);
					}
				} else {
					Log("not same url playbackEngine.cacheList.size " + playbackEngine.cacheList.size());
					String savePath = SolteTroApplication.gFilePath + "downloadTmp/1.tmp";
					File file = new File(savePath);
					if (file.exists()) {
						file.delete();
					}
					playbackEngine.cacheList.clear();
					playbackEngine.createTmpFileStream(playData.url_t, fileDataInfo.totalSize);
				}
			}
		}

		HttpURLConnection hc = null;
		try {
			SolteTro_ItemPayload hd;
			URL url = new URL(playData.url_t);
			hc = (HttpURLConnection)url.openConnection();
			String range;
			if(onlyGetRangeSize){
				// Only the total in Content-Range is needed, so two bytes are enough.
				range = "bytes=0-1";
			}else{
				range = "bytes="+fileDataInfo.startPos+"-";
			}

			LogUtils.x("bufferData range " + range);
			hc.setRequestProperty("Range", range);

			hc.setConnectTimeout(ConnectTimeOut);
			hc.setReadTimeout(ReadTimeOut);
			hc.setDoInput(true);
			hc.setInstanceFollowRedirects(true);
			int code = hc.getResponseCode();
			LogUtils.x("bufferData code: " + code + " onlyGetRangeSize "+onlyGetRangeSize);
			if(code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK)
			{
				range = hc.getHeaderField("Content-Range");
				int rangeSize = 0;
				if(!TextUtils.isEmpty(range))
				{
					// Example: "bytes 0-1/3000000" splits on "/" and gives 3000000.
					String[] v = range.split("/");
					if(v.length >= 2)
					{
						rangeSize = CommUtils.convert2int(v[1]);
						Log("Content-Range rangeSize: " + rangeSize);
					}
				}
				else
				{
					rangeSize = hc.getContentLength();
					Log("getContentLength rangeSize: " + rangeSize);
				}
				Log("fileDataInfo.totalSize: " + fileDataInfo.totalSize);
				if(rangeSize > 0)//成功
				{
					fileDataInfo.totalSize = rangeSize;
					if(onlyGetRangeSize)
					{
						Log("fileDataInfo.totalSize: " + fileDataInfo.totalSize);
						playbackEngine.SendPlayState(3);
						// Example: 3000000 bytes at seek 0.5 give startPos 1500000; returning 1
						// makes run call again, this time with the size known.
						fileDataInfo.startPos = (int)(rangeSize * seek);
						downloadCacheMgr.seekPos = fileDataInfo.startPos;
						return 1;
					}
				}
				else
				{
					return ret;
				}
			}
			else
			{
				Log("not supported code: " + code);
				return ret;
			}

			InputStream is = hc.getInputStream();
			DataInputStream inputStream = new DataInputStream(is);
			// A 200 reply carries the whole body, so the bytes before startPos are read and dropped.
			if (code == HttpURLConnection.HTTP_OK && fileDataInfo.startPos > 0) {
				byte[] skipBuf = new byte[DefaultReadBufferSize];
				int toSkip = fileDataInfo.startPos;
				while (toSkip > 0 && !stop) {
					int n = Math.min(toSkip, skipBuf.length);
					inputStream.readFully(skipBuf, 0, n);
					toSkip -= n;
				}
			}
			int dataLen = DefaultReadBufferSize;

			while (true) {
				if (stop) {
					ret = 3;
					break;
				}
				if (fileDataInfo.totalSize > 0) {
					if (fileDataInfo.startPos >= fileDataInfo.totalSize) {
						ret = 2;
						break;
					}
				}
				hd = new SolteTro_ItemPayload();
				// The last block has exactly the remaining length: total 12000 at startPos 10000
				// reads 2000 bytes. readFully throws if the stream ends early, which lands in the
				// catch.
				if (fileDataInfo.startPos + dataLen >= fileDataInfo.totalSize) {
					int lastBlockSize = fileDataInfo.totalSize
							- fileDataInfo.startPos;
					hd.lastBlock = true;
					hd.data = new byte[lastBlockSize];
					inputStream.readFully(hd.data);

				} else {
					hd.data = new byte[dataLen];
					inputStream.readFully(hd.data);
				}

				// An empty block breaks out with ret still 0, so run backs off and reconnects.
				if (hd.getLen() > 0) {//缓存到文件
					hd.rangeSize = fileDataInfo.totalSize;
					downloadCacheMgr.addBuffer(hd, fileDataInfo);
					playbackEngine.sendCapacityToUI(hd.getLen());
				} else {//出错了  重新连接
					break;
				}
			}
			is.close();

			inputStream.close();
		}
		catch (Exception e) {
			LogUtils.PST(e);
			// Timeouts, EOF and parse failures return the current ret, which is 0 unless stop or
			// the end had already set it.
			return ret;
		}
		finally {
			if (hc != null) {
				hc.disconnect();
			}
		}
		return ret;
	}

	private void Log(String s) {
		LogUtils.x("bufferData DownloadMp3Thread "+s);
	}

	@Override
	public int getBufferEndSize() {
		// Reports the next offset to fetch, not the amount stored in the cache.
		return fileDataInfo.startPos;
	}

}
