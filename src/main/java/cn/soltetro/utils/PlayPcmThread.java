/*
 * Runs a playback thread that pulls decoded PCM blocks from a DataDecodeThread and writes them to
 * an Android AudioTrack until a block marked last arrives or Stop is called. Pause, Resume and
 * Stop are called from other threads; they set volatile flags and wake the run loop through the
 * shared waitForPause monitor. A pause stops the track, and the loop then blocks until it is
 * woken. initAudio must build the track before blocks are written, because audioWrite does nothing
 * while m_audio is null. A marker listener on the track turns the playback position into a time
 * and reports it through the PlaybackEngine.
 */
package cn.soltetro.utils;

import android.media.AudioTrack;

import cn.privilin.cloudfm.ExceptionHandler;
import cn.privilin.cloudfm.bean.SolteTro_PcmBlock;

import java.util.Vector;

/**
 * 安卓播放pcm的线程
 *
 */
public class PlayPcmThread extends Thread {
	// 外部调用线程是否已经停止
	private volatile boolean running;
	/**
	 * Set by Stop. The run loop exits at its next check, then stops and releases the track.
	 */
	private volatile boolean stop = false;
	/**
	 * While true, the loop stops the track and waits on waitForPause instead of writing.
	 */
	private volatile boolean pause = false;
	// 前面解码的线程
	private DataDecodeThread decdodethread;
	/**
	 * Receives play-state, progress and finish messages. Its para.playType_t, aac_frameLen,
	 * nSamplesPerSec and bitrate_mp3 also drive position marking.
	 */
	PlaybackEngine playbackEngine = null;

	/**
	 * Block being written now. audioWrite reads this field, so run assigns it before each write.
	 */
	private SolteTro_PcmBlock itemPcm = null;
	// 已写入的pcm块，最多保留两块，旧的块会被清空
	private Vector<SolteTro_PcmBlock> iPcmBufsTmp = new Vector<SolteTro_PcmBlock>();

	/**
	 * 音频播放对象
	 */
	public AudioTrack m_audio = null;
	// 最小音频缓冲区数据大小，计算PcmBuf数据大小需要用到
	private int m_minBufsize;
	// 传入的最小音频缓冲区数据大小，计算PcmBuf数据大小需要用
	private int m_minBufsizeTmp;
	// 上次发送正在播放的时间
	private long lastSendPlayingTime;
	// 播放标记
	private boolean playCalled;
	/**
	 * Monitor shared by run, Stop and Resume. The loop waits on it while paused, and the other two
	 * notify it.
	 */
	private Object waitForPause;

	public PlayPcmThread(PlaybackEngine playbackEngine,
			DataDecodeThread decodethread) {
		this.playbackEngine = playbackEngine;
		this.decdodethread = decodethread;
		this.waitForPause = new Object();
		loop = 1;
		gMaxPcmNums = 10;
	}

	// 设置线程停止
	public void Stop() {
		stop = true;
		// Wakes a loop blocked in the pause wait so it can see stop and exit.
		ObjectUtils.NotifyAll(waitForPause);
	}

	public boolean isPause() {
		return pause;
	}

	public void Pause() {
		// Only the flag is set here. The run thread stops the track on its next pass.
		pause = true;
	}

	public void Resume() {
		pause = false;
		// The flag is cleared before notifying so the woken loop restarts playback instead of
		// waiting again.
		ObjectUtils.NotifyAll(waitForPause);
	}

	private SolteTro_PcmBlock getPcmBuffer() {
		// Returns null when the decoder has nothing ready, and run then asks again at once.
		itemPcm = decdodethread.getPcmBuffer();
		return itemPcm;
	}

	public void run() {
		LogUtils.DebugLog("PlayPcmThread run begin " + this);
		running = true;
		CommUtils.setThreadPrioritySecHigh();
		while (!stop) {
			try {
				if (pause) {
					audioPause();
					LogUtils.DebugLog("PlayPcmThread run WaitPause begin");

					// Blocks until Resume or Stop notifies. The track is restarted unless Stop
					// caused the wake.
					ObjectUtils.Wait(waitForPause);
					LogUtils.DebugLog("PlayPcmThread run WaitPause end");
					if (!stop) {
						audioPlay();
					}
				} else {
					itemPcm = getPcmBuffer();
					// 暂时没有数据，继续取
					if (itemPcm == null) {
						// Retries without sleeping, so the loop keeps polling the decoder until a
						// block arrives or stop is set.
						continue;
					}
					if (!itemPcm.lastBlock) {
						// Keeps at most two written blocks. When two are held, the oldest is
						// removed and its buffer cleared before the new one is added. Example:
						// holding A and B, a new block C removes and clears A, leaving B and C.
						if (iPcmBufsTmp != null && iPcmBufsTmp.size() > 1) {
							SolteTro_PcmBlock itemPcmTmp = iPcmBufsTmp.get(0);
							if (iPcmBufsTmp.size() > 0) {
								iPcmBufsTmp.remove(0);
							}
							itemPcmTmp.clearBuf();
						}
						iPcmBufsTmp.addElement(itemPcm);
						audioWrite();
					} else {
						LogUtils.DebugLog("PlayEngineManager PlayPcmThread finish.");
						// A last block is not written. It ends the loop and reports that playback
						// finished.
						playbackEngine.SendPlayFinishState();
						break;
					}
				}
			} catch (Exception e) {
				// 出错时继续下一次循环
				LogUtils.DebugLog("PlayPcmThread run error: "
						+ ExceptionHandler.getStringFromThrowable(e));
			}
		}

		// 数据播放结束停止播放
		audioPause();
		// Reached both on Stop and on the last block, so the track is always stopped and released
		// by this thread.
		ReleaseAudioTrack();
		running = false;

		LogUtils.DebugLog("PlayPcmThread run end " + this);
	}

	private void audioWrite() {
		if (m_audio != null) {
			// 第一次出声音
			audioSendFirstPlay();
			long curTime = System.currentTimeMillis();
			// Sends play state 4 at most once a second, and only when getAudioBufState returns
			// false. The timestamp is not advanced otherwise, so the next write tries again.
			if (curTime - lastSendPlayingTime > 1000) {
				if (!playbackEngine.getAudioBufState()) {
					lastSendPlayingTime = curTime;
					playbackEngine.SendPlayState(4);
				}
			}

			// For play types other than 2, the block's sourceDataLen becomes the track's
			// notification marker so markerReached reports progress. It is first capped at the
			// playback head position the track reports now.
			if (playbackEngine.para.playType_t != 2) {
				if (itemPcm.sourceDataLen > m_audio.getPlaybackHeadPosition()) {
					itemPcm.sourceDataLen = m_audio.getPlaybackHeadPosition();
				}
				m_audio.setNotificationMarkerPosition(itemPcm.sourceDataLen);
			}

			// Writes the block's valid length, starting at offset 0.
			m_audio.write(itemPcm.getPcmBuf(), 0, itemPcm.getLen());
			playbackEngine.m_playing = 1;
			// 计算cache大小
			computePcmBufSize();
		}
	}

	// 第一次执行
	private void audioSendFirstPlay() {
		// playCalled is false on the first write and after each audioPause, so the UI gets the
		// heart parameters every time sound starts again.
		if (!playCalled) {
			sendHeartToUI();
		}
		audioPlay();
	}

	/**
	 * Last position sent to the UI. It starts at -1 so that a first report is not suppressed as
	 * unchanged.
	 */
	private double lastTime = -1;
	/**
	 * Count of writes, which drives the schedule in computePcmBufSize.
	 */
	private int loop = 1;
	/**
	 * Block-count limit returned by getMaxPcmNums. It falls from 10 toward 3 as loop grows.
	 */
	private int gMaxPcmNums = 10;

	private void markerReached(AudioTrack track) {
		if (m_audio == null) {
			LogUtils.DebugLog("audioWrite onMarkerReached m_audio is null");
			return;
		}
		if (track == null) {
			LogUtils.DebugLog("audioWrite onMarkerReached track is null");
			return;
		}

		int markPos = track.getNotificationMarkerPosition();

		if (decdodethread != null) {
			int seekPos = decdodethread.getSeekPos();
			int totalTime = decdodethread.getDemandWholeTime();

			double curTime = 0;
			// With an AAC frame length set, the marker is divided by that length and scaled by
			// 1024 over the sample rate. Only that part is truncated before seekPos is added.
			// Example: marker 4096, frame length 4 and 44100 Hz give 1024 × 0.0232, about 23.8, so
			// seekPos + 23.
			if (playbackEngine.aac_frameLen != 0) {
				double coe = 1024.0 / playbackEngine.nSamplesPerSec;
				float count = markPos / playbackEngine.aac_frameLen;
				curTime = seekPos + (int) (count * coe);
			} else {
				// Otherwise seekPos is added to the marker before dividing by bitrate_mp3.
				// Example: seekPos 0, marker 160000 and bitrate_mp3 16000 give 10.0.
				curTime = seekPos + markPos;
				curTime = curTime / (double) playbackEngine.bitrate_mp3;
			}

			// Reports only a changed position, and only while not paused. A value past the whole
			// time returns before lastTime is updated, so it is checked again next time.
			if (curTime != lastTime && !pause) {
				if (curTime > totalTime) {
					return;
				}

				playbackEngine.DemandSendMsgToUI(1001,
						(int) curTime, totalTime);
			}
			lastTime = curTime;
		}
	}

	// 播放位置回调
	private AudioTrack.OnPlaybackPositionUpdateListener playbackPositionUpdateListener;

	public void initAudio(int streamType, int sampleRateInHz,
			int channelConfig, int audioFormat, int bufferSizeInBytes,
			int mode) {
		// Releases any existing track first, so each call replaces the track and its listener.
		ReleaseAudioTrack();
		if (m_audio == null) {
			m_audio = new AudioTrack(streamType, sampleRateInHz,
					channelConfig, audioFormat, bufferSizeInBytes, mode);
			playbackPositionUpdateListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
				public void onMarkerReached(AudioTrack track) {
					// Errors from markerReached are caught here, so a failing callback only logs.
					try {
						markerReached(track);
					} catch (Exception e) {
						LogUtils.DebugLog("audioWrite onMarkerReached error: "
								+ ExceptionHandler
										.getStringFromThrowable(e));
					}
				}

				public void onPeriodicNotification(AudioTrack track) {
				}
			};
			m_audio.setPlaybackPositionUpdateListener(playbackPositionUpdateListener);
		}
	}

	private void ReleaseAudioTrack() {
		if (m_audio != null) {
			LogUtils.DebugLog("PlayPcmThread ReleaseAudioTrack");
			// The listener is cleared before release so the track stops calling markerReached.
			m_audio.setPlaybackPositionUpdateListener(null);
			m_audio.release();
			// Nulling the field turns audioWrite, audioPlay and audioPause into no-ops until
			// initAudio runs again.
			m_audio = null;
		}
	}

	private void audioPlay() {
		if (m_audio != null
				&& m_audio.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			// play is called once per start. playCalled stays true until audioPause resets it.
			if (!playCalled) {
				playCalled = true;
				m_audio.play();
			}

		}
	}

	private void sendHeartToUI() {
		LogUtils.x("DataDecodeThread 第一次出声音");
		playbackEngine.SendHeartParaToUI(playbackEngine.heartPara);
	}

	private void audioPause() {
		if (m_audio != null
				&& m_audio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			// 暂停时删除播放缓存数据
			m_audio.pause();
			// stop after pause puts the track in the stopped state. Resetting playCalled lets the
			// next write call play again and resend the heart parameters.
			m_audio.stop();
			playCalled = false;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setMinbufSize(int minbufSize) {
		// m_minBufsizeTmp keeps the base size for getMinbufSize. m_minBufsize is rescaled by
		// computePcmBufSize and returned by getPcmBufSize.
		this.m_minBufsize = minbufSize;
		m_minBufsizeTmp = m_minBufsize;
	}

	public int getMinbufSize() {
		return m_minBufsizeTmp;
	}

	public int getPcmBufSize() {
		return m_minBufsize;
	}

	private int computePcmBufSize() {
		// On every tenth write up to the hundredth, the size is set to base × loop / 10 and the
		// block limit to 10 − loop / 10, never below 3. Example: base 20000 at loop 30 gives 60000
		// and a limit of 7. At loop 80 the limit is 3.
		if ( loop <= 100  && (loop % 10 == 0)) {
			m_minBufsize = m_minBufsizeTmp * loop / 10;
			gMaxPcmNums = 10 - loop / 10;
			if (gMaxPcmNums <= 3) {
				gMaxPcmNums = 3;
			}
			int tmploop = loop;
			//判断最大值
			while (m_minBufsize > 150000) {
				tmploop -= 2;
				m_minBufsize = m_minBufsizeTmp * tmploop / 10;
			}
			// A result of zero or less falls back to the base size.
			if (m_minBufsize <= 0) {
				m_minBufsize = m_minBufsizeTmp;
			}
		}
		loop++;

		return m_minBufsize;
	}

	public int getMaxPcmNums() {
		return gMaxPcmNums;
		
	}
}
