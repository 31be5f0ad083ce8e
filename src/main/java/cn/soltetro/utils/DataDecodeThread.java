package cn.soltetro.utils;

import cn.privilin.cloudfm.bean.SolteTro_ItemPayload;
import cn.privilin.cloudfm.bean.SolteTro_PcmBlock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Locale;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes the encoded blocks of one play session to 16-bit PCM in pure Java and queues the PCM
 * for PlayPcmThread:
 * <ul>
 * <li>HLS (DownloadHlsThread) and FLV AAC (FlvRecordThread): one AAC frame per block, whose first
 * byte is the rest of the ADTS header or the FLV AACPacketType; decoded with JAAD from an
 * AudioSpecificConfig built from aacSample_Index and nChannels_decoder.</li>
 * <li>Files read as bytes (DownloadMp3Thread, HTTP Range or local): MP3 through JLayer, or an ADTS
 * AAC stream parsed here and decoded with JAAD. Each AAC frame goes through AacPnsFilter first. The format comes from the file name, else from the
 * first frame headers.</li>
 * <li>FLV MP3: the tag bodies joined into one MP3 stream for JLayer.</li>
 * </ul>
 * Before the first sound it collects the SetBufferTime seconds of PCM; it hands the PCM out no
 * faster than real time with a short lead, so position and flow keep to the clock even where the
 * audio sink does not block. A decoder error is reported as -5, data it cannot recognise as -2.
 */
public class DataDecodeThread extends Thread {
	private static final int[] AAC_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
			11025, 8000, 7350 };

	private static final int FORMAT_MP3 = 1000;
	private static final int FORMAT_ADTS = 1002;
	private static final int MaxDecodeErrors = 30;

	private final PlaybackEngine engine;
	private final DataSupportDemandThread demandReader;
	private final DataSupportRecordFileThread recordReader;

	private volatile boolean stop = false;
	private volatile boolean failed = false;
	private volatile boolean sourceEnded = false;

	// PCM queue, filled here and emptied by PlayPcmThread through getPcmBuffer
	private final LinkedList<SolteTro_PcmBlock> pcmQueue = new LinkedList<SolteTro_PcmBlock>();
	private int queuedFrames = 0;
	private boolean decodeEnded = false;
	private volatile int outRate = 0;
	private int outChannels = 0;
	private int sourceBytes = 0;

	// output side
	private boolean prerollDone = false;
	private volatile long framesHanded = 0;
	private double credit = -1;
	private long lastCreditTime = 0;
	private long emptySince = 0;
	private volatile boolean startedOutput = false;

	public DataDecodeThread(PlaybackEngine engine, DataSupportDemandThread reader) {
		super("DataDecodeThread");
		this.engine = engine;
		this.demandReader = reader;
		this.recordReader = null;
	}

	public DataDecodeThread(PlaybackEngine engine, DataSupportRecordFileThread reader) {
		super("DataDecodeThread");
		this.engine = engine;
		this.demandReader = null;
		this.recordReader = reader;
	}

	static int sampleRateOf(int index) {
		return index >= 0 && index < AAC_RATES.length ? AAC_RATES[index] : 44100;
	}

	public void Stop() {
		stop = true;
		synchronized (pcmQueue) {
			pcmQueue.clear();
			queuedFrames = 0;
			pcmQueue.notifyAll();
		}
	}

	public boolean isStop() {
		return stop;
	}

	// ------------------------------------------------------------------------------------------
	// what PlayPcmThread and the engine read

	/**
	 * The next PCM block, or null when none may be played yet (buffering, paused, stopped, or ahead
	 * of the clock). Waits a few milliseconds before returning null so the caller does not spin.
	 */
	public SolteTro_PcmBlock getPcmBuffer() {
		synchronized (pcmQueue) {
			if (stop || engine.isReleased()) {
				waitQueue(10);
				return null;
			}
			if (engine.isPaused()) {
				lastCreditTime = 0;
				waitQueue(10);
				return null;
			}
			if (!prerollDone) {
				if (decodeEnded || (outRate > 0 && queuedFrames >= prerollFrames())) {
					prerollDone = true;
					emptySince = 0;
					engine.setBuffering(false);
				} else {
					waitQueue(10);
					return null;
				}
			}
			SolteTro_PcmBlock head = pcmQueue.peekFirst();
			long now = System.currentTimeMillis();
			if (head == null) {
				if (!decodeEnded) {
					if (emptySince == 0) {
						emptySince = now;
					} else if (now - emptySince > 1000) {
						// a gap in the data: collect again before going on
						prerollDone = false;
						engine.setBuffering(true);
					}
				}
				waitQueue(10);
				return null;
			}
			emptySince = 0;
			if (!head.lastBlock && outRate > 0) {
				double max = outRate * 1.0;
				if (credit < 0) {
					credit = max;
				} else if (lastCreditTime > 0) {
					long dt = Math.min(1000, Math.max(0, now - lastCreditTime));
					credit = Math.min(max, credit + dt * (double) outRate / 1000.0);
				}
				lastCreditTime = now;
				if (credit < head.frames) {
					waitQueue(5);
					return null;
				}
				credit -= head.frames;
			}
			pcmQueue.pollFirst();
			queuedFrames -= head.frames;
			framesHanded += head.frames;
			startedOutput = true;
			pcmQueue.notifyAll();
			return head;
		}
	}

	/**
	 * Where the data starts: for AAC the seconds skipped, for MP3 the byte offset (PlayPcmThread
	 * divides it by bitrate_mp3).
	 */
	public int getSeekPos() {
		if (engine.aac_frameLen != 0) {
			return (int) (engine.getStartSeek() * engine.demandWholeTime);
		}
		if (demandReader != null) {
			return Math.max(0, demandReader.getSeekPos());
		}
		return (int) (engine.getStartSeek() * engine.demandWholeTime * (double) engine.bitrate_mp3);
	}

	public int getDemandWholeTime() {
		return engine.demandWholeTime;
	}

	public boolean hasStartedOutput() {
		return startedOutput;
	}

	/** Position in seconds from the PCM handed out so far. */
	public double getPlayedSeconds() {
		int rate = outRate;
		double start = engine.getStartSeek() * engine.demandWholeTime;
		return rate > 0 ? start + framesHanded / (double) rate : start;
	}

	private int prerollFrames() {
		double seconds = Math.max(0.3, engine.getBufferTime());
		return (int) (seconds * outRate);
	}

	private int maxQueueFrames() {
		int rate = outRate > 0 ? outRate : 44100;
		return prerollFrames() + 2 * rate;
	}

	private void waitQueue(long ms) {
		try {
			pcmQueue.wait(ms);
		} catch (InterruptedException e) {
		}
	}

	// ------------------------------------------------------------------------------------------
	// decoding

	@Override
	public void run() {
		CommUtils.setThreadPrioritySecHigh();
		try {
			if (recordReader != null) {
				int mode = waitRecordDataType();
				if (mode == 1001) {
					decodeAacFrames();
				} else if (mode == 1000) {
					decodeMp3(new BufferedInputStream(new PayloadStream(), 16384));
				} else if (mode != 0) {
					fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_UNSUPPORTED);
				}
			} else if (demandReader.getDataType() == 1) {
				decodeAacFrames();
			} else {
				decodeByteStream();
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
			if (!stop) {
				fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_DECODER_ERROR);
			}
		}
		finishDecode();
	}

	private int waitRecordDataType() {
		while (!stop) {
			int mode = recordReader.getHaveDataType();
			if (mode != 0) {
				return mode;
			}
			if (recordReader.isFailed()) {
				failed = true;
				return 0;
			}
			if (!recordReader.isAlive() && recordReader.getHaveDataType() == 0) {
				// the file ended without an MP3 or AAC audio tag
				if (!recordReader.isFailed()) {
					fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_UNSUPPORTED);
				}
				return 0;
			}
			sleepQuietly(10);
		}
		return 0;
	}

	/** The next encoded block; null once stopped or when the source has ended or failed. */
	private SolteTro_ItemPayload nextPayload() {
		while (!stop) {
			SolteTro_ItemPayload p = demandReader != null ? demandReader.getBuffer(0) : recordReader.getBuffer(0);
			if (p != null) {
				return p;
			}
			if (recordReader != null && recordReader.isFailed()) {
				failed = true;
				return null;
			}
			Thread reader = demandReader != null ? demandReader : recordReader;
			if (!reader.isAlive()) {
				p = demandReader != null ? demandReader.getBuffer(0) : recordReader.getBuffer(0);
				if (p != null) {
					return p;
				}
				if (!(demandReader != null ? demandReader.isStop() : recordReader.isStop())) {
					sourceEnded = true;
				}
				return null;
			}
			sleepQuietly(10);
		}
		return null;
	}

	/** One AAC frame per block (HLS, FLV). */
	private void decodeAacFrames() throws IOException {
		net.sourceforge.jaad.aac.Decoder dec = null;
		AacPnsFilter pns = null;
		int decIndex = -1;
		int decChannels = -1;
		net.sourceforge.jaad.aac.SampleBuffer sb = new net.sourceforge.jaad.aac.SampleBuffer();
		sb.setBigEndian(false);
		int errors = 0;
		while (!stop) {
			SolteTro_ItemPayload p = nextPayload();
			if (p == null) {
				break;
			}
			engine.onDataArrived();
			if (recordReader != null && p.getLen() > 0 && p.data[0] == 0) {
				// an FLV AAC sequence header, not audio
				continue;
			}
			if (p.getLen() > 1) {
				int index = engine.aacSample_Index;
				int channels = engine.nChannels_decoder > 0 ? engine.nChannels_decoder : 2;
				if (dec == null || index != decIndex || channels != decChannels) {
					byte[] asc = makeAsc(2, index, channels);
					dec = new net.sourceforge.jaad.aac.Decoder(asc);
					pns = newPnsFilter(asc);
					decIndex = index;
					decChannels = channels;
					engine.m_audioMode = 1001;
					engine.nSamplesPerSec = sampleRateOf(index);
				}
				if (engine.aac_frameLen == 0) {
					engine.aac_frameLen = p.getLen();
				}
				byte[] raw = new byte[p.getLen() - 1];
				System.arraycopy(p.data, 1, raw, 0, raw.length);
				if (demandReader != null && engine.isLive()) {
					engine.recordAacFrame(raw, 0, raw.length);
				}
				try {
					dec.decodeFrame(pns != null ? pns.apply(raw) : raw, sb);
					errors = 0;
					byte[] pcm = sb.getData();
					if (pcm != null && pcm.length > 0 && sb.getChannels() > 0) {
						byte[] copy = new byte[pcm.length];
						System.arraycopy(pcm, 0, copy, 0, pcm.length);
						if (!queuePcm(copy, copy.length, sb.getSampleRate(), sb.getChannels(), engine.aac_frameLen)) {
							return;
						}
					}
				} catch (Exception e) {
					errors++;
					LogUtils.d("DataDecodeThread aac frame error " + e);
					if (errors > MaxDecodeErrors) {
						fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_DECODER_ERROR);
						return;
					}
				}
			}
			// An HLS reader marks the last frame of every playlist pass, live ones too; its items
			// end only when the reader thread ends (an ENDLIST playlist read to the end).
			if (p.lastBlock && recordReader != null) {
				sourceEnded = true;
				break;
			}
		}
	}

	/** A file read as plain bytes: MP3 or ADTS AAC. */
	private void decodeByteStream() throws IOException {
		BufferedInputStream in = new BufferedInputStream(new PayloadStream(), 16384);
		skipId3(in);
		String url = engine.para.url_t == null ? "" : engine.para.url_t;
		int format = 0;
		Integer known = PlaybackEngine.getKnownFormat(url);
		String path = url.toLowerCase(Locale.US);
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		if (known != null) {
			format = known.intValue();
		} else if (path.endsWith(".aac") || path.endsWith(".adts")) {
			format = FORMAT_ADTS;
		} else if (path.endsWith(".mp3")) {
			format = FORMAT_MP3;
		} else {
			format = sniff(in);
			if (format != 0 && engine.getStartSeek() == 0) {
				PlaybackEngine.setKnownFormat(url, format);
			}
		}
		if (stop) {
			return;
		}
		if (format == FORMAT_ADTS) {
			decodeAdts(in);
		} else if (format == FORMAT_MP3) {
			decodeMp3(in);
		} else {
			LogUtils.d("DataDecodeThread no audio in " + url);
			fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_UNSUPPORTED);
		}
	}

	/** Skips an ID3v2 tag at the current position. */
	private void skipId3(BufferedInputStream in) throws IOException {
		in.mark(16);
		byte[] h = new byte[10];
		int n = readFully(in, h, 0, 10);
		if (n == 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
			byte[] seven = new byte[7];
			System.arraycopy(h, 3, seven, 0, 7);
			long skip = engine.GetTagLenFromFile(seven) - 10;
			while (skip > 0 && !stop) {
				long s = in.skip(skip);
				if (s <= 0) {
					if (in.read() < 0) {
						break;
					}
					s = 1;
				}
				skip -= s;
			}
		} else {
			in.reset();
		}
	}

	/** Looks for two ADTS frames in a row, or an MP3 frame header, in the first 64 KB. */
	private int sniff(BufferedInputStream in) throws IOException {
		int limit = 64 * 1024;
		in.mark(limit + 16);
		byte[] buf = new byte[limit];
		int n = readFully(in, buf, 0, limit);
		in.reset();
		for (int i = 0; i + 6 < n; i++) {
			if ((buf[i] & 0xff) != 0xff || (buf[i + 1] & 0xe0) != 0xe0) {
				continue;
			}
			int layer = (buf[i + 1] >> 1) & 3;
			if ((buf[i + 1] & 0xf0) == 0xf0 && layer == 0) {
				int len = ((buf[i + 3] & 3) << 11) | ((buf[i + 4] & 0xff) << 3) | ((buf[i + 5] & 0xff) >> 5);
				int sfi = (buf[i + 2] >> 2) & 0xf;
				if (len >= 7 && sfi < 13 && (i + len + 1 >= n
						|| ((buf[i + len] & 0xff) == 0xff && (buf[i + len + 1] & 0xf6) == 0xf0))) {
					return FORMAT_ADTS;
				}
			} else if (layer != 0) {
				int bitrateIndex = (buf[i + 2] >> 4) & 0xf;
				int rateIndex = (buf[i + 2] >> 2) & 3;
				if (bitrateIndex != 0 && bitrateIndex != 15 && rateIndex != 3) {
					return FORMAT_MP3;
				}
			}
		}
		return 0;
	}

	private void decodeMp3(InputStream in) throws IOException {
		Bitstream bs = new Bitstream(in);
		javazoom.jl.decoder.Decoder dec = new javazoom.jl.decoder.Decoder();
		boolean first = true;
		int errors = 0;
		while (!stop) {
			Header h;
			try {
				h = bs.readFrame();
			} catch (BitstreamException e) {
				errors++;
				if (errors > MaxDecodeErrors) {
					fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_DECODER_ERROR);
					return;
				}
				bs.closeFrame();
				continue;
			}
			if (h == null) {
				break;
			}
			if (first) {
				first = false;
				engine.m_audioMode = 1000;
				engine.aac_frameLen = 0;
				engine.nSamplesPerSec = h.frequency();
				engine.bitrate_mp3 = Math.max(1, h.bitrate() / 8);
				engine.nChannels = h.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
				engine.wBitsPerSample = 16;
				int total = totalSize();
				if (total > 0 && engine.demandWholeTime <= 0) {
					engine.demandWholeTime = (int) (h.total_ms(total) / 1000);
				}
			}
			try {
				SampleBuffer out = (SampleBuffer) dec.decodeFrame(h, bs);
				errors = 0;
				int samples = out.getBufferLength();
				int channels = out.getChannelCount();
				if (samples > 0 && channels > 0) {
					short[] s = out.getBuffer();
					byte[] pcm = new byte[samples * 2];
					for (int i = 0; i < samples; i++) {
						pcm[2 * i] = (byte) s[i];
						pcm[2 * i + 1] = (byte) (s[i] >> 8);
					}
					int src = (int) (h.ms_per_frame() * engine.bitrate_mp3 / 1000f);
					if (!queuePcm(pcm, pcm.length, out.getSampleFrequency(), channels, src)) {
						return;
					}
				}
			} catch (Exception e) {
				errors++;
				LogUtils.d("DataDecodeThread mp3 frame error " + e);
				if (errors > MaxDecodeErrors) {
					fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_DECODER_ERROR);
					return;
				}
			}
			bs.closeFrame();
		}
	}

	/** ADTS AAC as a byte stream (downloaded replays: joined HLS segments, ID3 tags between). */
	private void decodeAdts(InputStream in) throws IOException {
		net.sourceforge.jaad.aac.Decoder dec = null;
		AacPnsFilter pns = null;
		int decKey = -1;
		net.sourceforge.jaad.aac.SampleBuffer sb = new net.sourceforge.jaad.aac.SampleBuffer();
		sb.setBigEndian(false);
		byte[] h = new byte[9];
		int errors = 0;
		int frames = 0;
		long frameBytes = 0;
		int b0 = -1;
		while (!stop) {
			if (b0 < 0) {
				b0 = in.read();
				if (b0 < 0) {
					break;
				}
			}
			if (b0 == 'I') {
				int b1 = in.read();
				int b2 = b1 < 0 ? -1 : in.read();
				if (b1 == 'D' && b2 == '3') {
					byte[] seven = new byte[7];
					if (readFully(in, seven, 0, 7) < 7) {
						break;
					}
					long skip = engine.GetTagLenFromFile(seven) - 10;
					while (skip > 0 && in.read() >= 0) {
						skip--;
					}
				}
				b0 = -1;
				continue;
			}
			if (b0 != 0xff) {
				b0 = -1;
				continue;
			}
			int b1 = in.read();
			if (b1 < 0) {
				break;
			}
			if ((b1 & 0xf6) != 0xf0) {
				b0 = b1 == 0xff ? 0xff : -1;
				continue;
			}
			b0 = -1;
			h[0] = (byte) 0xff;
			h[1] = (byte) b1;
			if (readFully(in, h, 2, 5) < 5) {
				break;
			}
			boolean crc = (b1 & 1) == 0;
			int profile = (h[2] >> 6) & 3;
			int sfi = (h[2] >> 2) & 0xf;
			int channels = ((h[2] & 1) << 2) | ((h[3] >> 6) & 3);
			int frameLen = ((h[3] & 3) << 11) | ((h[4] & 0xff) << 3) | ((h[5] & 0xff) >> 5);
			int headerLen = crc ? 9 : 7;
			if (sfi >= 13 || frameLen <= headerLen) {
				continue;
			}
			if (crc && readFully(in, h, 7, 2) < 2) {
				break;
			}
			byte[] raw = new byte[frameLen - headerLen];
			if (readFully(in, raw, 0, raw.length) < raw.length) {
				break;
			}
			if (channels == 0) {
				channels = 2;
			}
			int key = (profile << 16) | (sfi << 8) | channels;
			if (dec == null || key != decKey) {
				byte[] asc = makeAsc(profile + 1, sfi, channels);
				dec = new net.sourceforge.jaad.aac.Decoder(asc);
				pns = newPnsFilter(asc);
				decKey = key;
				engine.m_audioMode = 1001;
				engine.aacSample_Index = sfi;
				engine.nChannels = channels;
				engine.nChannels_decoder = channels;
				engine.nSamplesPerSec = sampleRateOf(sfi);
			}
			if (engine.aac_frameLen == 0) {
				engine.aac_frameLen = frameLen - 6;
			}
			frames++;
			frameBytes += frameLen;
			if (frames == 20 && engine.demandWholeTime <= 0) {
				int total = totalSize();
				if (total > 0) {
					double bytesPerSecond = frameBytes / (double) frames * sampleRateOf(sfi) / 1024.0;
					engine.demandWholeTime = (int) (total / bytesPerSecond);
				}
			}
			try {
				dec.decodeFrame(pns != null ? pns.apply(raw) : raw, sb);
				errors = 0;
				byte[] pcm = sb.getData();
				if (pcm != null && pcm.length > 0 && sb.getChannels() > 0) {
					byte[] copy = new byte[pcm.length];
					System.arraycopy(pcm, 0, copy, 0, pcm.length);
					if (!queuePcm(copy, copy.length, sb.getSampleRate(), sb.getChannels(), engine.aac_frameLen)) {
						return;
					}
				}
			} catch (Exception e) {
				errors++;
				LogUtils.d("DataDecodeThread adts frame error " + e);
				if (errors > MaxDecodeErrors) {
					fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_DECODER_ERROR);
					return;
				}
			}
		}
		if (frames == 0 && !stop && !failed) {
			fail(PlaybackEngine.MSG_ARG2_PLAY_STATE_UNSUPPORTED);
		}
	}

	private int totalSize() {
		if (demandReader != null) {
			int t = demandReader.getTotalSize();
			if (t <= 0) {
				t = demandReader.getCacheManager().getTotalSize();
			}
			return t;
		}
		return 0;
	}

	/** The PNS work-around for JAAD (see AacPnsFilter); null if it cannot be set up. */
	private static AacPnsFilter newPnsFilter(byte[] asc) {
		try {
			return new AacPnsFilter(asc);
		} catch (Exception e) {
			return null;
		}
	}

	/** AudioSpecificConfig: object type (5 bits), sampling index (4), channel configuration (4). */
	private static byte[] makeAsc(int objectType, int sampleIndex, int channels) {
		if (objectType < 1 || objectType > 4) {
			objectType = 2;
		}
		int sfi = sampleIndex & 0xf;
		int ch = channels & 0xf;
		return new byte[] { (byte) ((objectType << 3) | (sfi >> 1)), (byte) (((sfi & 1) << 7) | (ch << 3)) };
	}

	/** Queues one decoded block; false once stopped. */
	private boolean queuePcm(byte[] pcm, int len, int rate, int channels, int srcBytes) {
		if (rate <= 0 || channels <= 0) {
			return !stop;
		}
		if (rate != outRate || channels != outChannels) {
			outRate = rate;
			outChannels = channels;
			engine.onOutputFormat(rate, channels);
		}
		sourceBytes += srcBytes;
		SolteTro_PcmBlock block = new SolteTro_PcmBlock(pcm, len);
		block.sourceDataLen = sourceBytes;
		block.frames = len / (2 * channels);
		synchronized (pcmQueue) {
			int max = maxQueueFrames();
			while (!stop && queuedFrames >= max) {
				waitQueue(50);
			}
			if (stop) {
				return false;
			}
			pcmQueue.addLast(block);
			queuedFrames += block.frames;
			pcmQueue.notifyAll();
		}
		return true;
	}

	private void fail(int state) {
		if (failed || stop) {
			return;
		}
		failed = true;
		engine.onDecodeError(state);
	}

	private void finishDecode() {
		synchronized (pcmQueue) {
			if (!stop && !failed && sourceEnded) {
				SolteTro_PcmBlock last = new SolteTro_PcmBlock(new byte[0], 0);
				last.lastBlock = true;
				last.sourceDataLen = sourceBytes;
				pcmQueue.addLast(last);
			}
			decodeEnded = true;
			pcmQueue.notifyAll();
		}
	}

	private int readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		int done = 0;
		while (done < len) {
			int n = in.read(b, off + done, len - done);
			if (n < 0) {
				break;
			}
			done += n;
		}
		return done;
	}

	private static void sleepQuietly(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** The blocks of the reader as one byte stream; ends at the last block or when stopped. */
	private class PayloadStream extends InputStream {
		private byte[] cur;
		private int pos;
		private boolean endAfterCurrent = false;
		private boolean ended = false;

		private boolean fill() {
			while (cur == null || pos >= cur.length) {
				if (ended || endAfterCurrent) {
					ended = true;
					return false;
				}
				SolteTro_ItemPayload p = nextPayload();
				if (p == null) {
					ended = true;
					return false;
				}
				engine.onDataArrived();
				cur = p.data == null ? new byte[0] : p.data;
				pos = 0;
				if (p.lastBlock) {
					endAfterCurrent = true;
					sourceEnded = true;
				}
			}
			return true;
		}

		@Override
		public int read() {
			if (!fill()) {
				return -1;
			}
			return cur[pos++] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) {
			if (len == 0) {
				return 0;
			}
			if (!fill()) {
				return -1;
			}
			int n = Math.min(len, cur.length - pos);
			System.arraycopy(cur, pos, b, off, n);
			pos += n;
			return n;
		}

		@Override
		public int available() {
			return cur == null ? 0 : cur.length - pos;
		}
	}
}
