/*
 * Stand-in for the app's own server (test and demo use only): the media it serves.
 * - /img/NAME.png          plain PNG pictures of data/media/img
 * - /media/chapter/ID.mp3  a chapter's MP3 (data/media/audio), with HTTP Range (206 + Content-Range)
 * - /live/RADIO/index.m3u8 a radio's live HLS playlist: a sliding window of ADTS AAC segments whose
 *                          media sequence rises with the clock (no ENDLIST)
 * - /live/RADIO/SEQ.aac    one live segment: an ID3 tag (PRIV transport-stream timestamp) + ADTS AAC
 * - /replay/RADIO/yyyyMMdd/PROGRAM/index.m3u8 and rN.aac: a programme's replay (VOD, ENDLIST,
 *                          plain ADTS segments), only once the programme has ended
 * - /upload/NAME           files received by upFile / upUserPhoto
 * - /web/...               a tiny page for the web links the config hands out
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

final class Media {
	/** Nominal length of one live segment; the live sequence number is the clock divided by it. */
	static final long SEGMENT_MS = 2000;
	/** Segments listed in the live window. */
	static final int WINDOW = 4;

	/** One ADTS AAC file cut into segments, with its exact length from the frame count. */
	static final class Segment {
		final byte[] data;
		final double seconds;

		Segment(byte[] data, double seconds) {
			this.data = data;
			this.seconds = seconds;
		}
	}

	private final StubServer srv;
	private final File imgDir;
	private final File audioDir;
	private final Map<String, List<Segment>> segmentSets = new HashMap<String, List<Segment>>();

	Media(StubServer srv, File dataDir) throws IOException {
		this.srv = srv;
		imgDir = new File(dataDir, "media/img");
		audioDir = new File(dataDir, "media/audio");
		File[] files = audioDir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			Pattern p = Pattern.compile("(.+)-(\\d+)\\.aac");
			Map<String, Map<Integer, Segment>> sets = new HashMap<String, Map<Integer, Segment>>();
			for (File f : files) {
				Matcher m = p.matcher(f.getName());
				if (m.matches()) {
					byte[] d = Files.readAllBytes(f.toPath());
					Map<Integer, Segment> set = sets.get(m.group(1));
					if (set == null) {
						set = new java.util.TreeMap<Integer, Segment>();
						sets.put(m.group(1), set);
					}
					set.put(Integer.parseInt(m.group(2)), new Segment(d, adtsSeconds(d)));
				}
			}
			for (Map.Entry<String, Map<Integer, Segment>> e : sets.entrySet()) {
				segmentSets.put(e.getKey(), new ArrayList<Segment>(e.getValue().values()));
			}
		}
	}

	long audioSize(String file) {
		return new File(audioDir, file).length();
	}

	/** Length of ADTS AAC data in seconds: frames x 1024 samples / sampling rate. */
	static double adtsSeconds(byte[] d) {
		int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
		int i = 0;
		int frames = 0;
		int rate = 44100;
		while (i + 7 <= d.length && (d[i] & 0xff) == 0xff && (d[i + 1] & 0xf0) == 0xf0) {
			int len = ((d[i + 3] & 3) << 11) | ((d[i + 4] & 0xff) << 3) | ((d[i + 5] & 0xff) >> 5);
			int idx = (d[i + 2] >> 2) & 15;
			if (idx < rates.length) {
				rate = rates[idx];
			}
			if (len < 7) {
				break;
			}
			i += len;
			frames++;
		}
		return frames * 1024.0 / rate;
	}

	/** Length of a CBR MP3 file in whole seconds, from the bit rate of its first frame. */
	static int mp3Seconds(File f) {
		try {
			byte[] d = Files.readAllBytes(f.toPath());
			int i = 0;
			if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
				i = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
			}
			while (i + 4 < d.length && !((d[i] & 0xff) == 0xff && (d[i + 1] & 0xe0) == 0xe0)) {
				i++;
			}
			if (i + 4 >= d.length) {
				return 0;
			}
			boolean mpeg1 = ((d[i + 1] >> 3) & 3) == 3;
			int idx = (d[i + 2] >> 4) & 15;
			int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
			int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
			int kbps = idx < 15 ? (mpeg1 ? v1[idx] : v2[idx]) : 0;
			if (kbps == 0) {
				return 0;
			}
			return (int) Math.round((d.length - i) * 8.0 / (kbps * 1000.0));
		} catch (IOException e) {
			return 0;
		}
	}

	/** An ID3v2.4 tag with the PRIV transport-stream timestamp HLS packed audio carries (90 kHz). */
	static byte[] id3Timestamp(long ts90k) {
		try {
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			payload.write("com.apple.streaming.transportStreamTimestamp".getBytes("ISO-8859-1"));
			payload.write(0);
			ts90k &= 0x1FFFFFFFFL;
			for (int s = 56; s >= 0; s -= 8) {
				payload.write((int) (ts90k >> s) & 0xff);
			}
			byte[] p = payload.toByteArray();
			ByteArrayOutputStream tag = new ByteArrayOutputStream();
			int frameSize = p.length;
			int tagSize = 10 + frameSize;
			tag.write(new byte[] {'I', 'D', '3', 4, 0, 0});
			tag.write(syncsafe(tagSize));
			tag.write("PRIV".getBytes("ISO-8859-1"));
			tag.write(syncsafe(frameSize));
			tag.write(new byte[] {0, 0});
			tag.write(p);
			return tag.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] syncsafe(int n) {
		return new byte[] {(byte) ((n >> 21) & 0x7f), (byte) ((n >> 14) & 0x7f), (byte) ((n >> 7) & 0x7f), (byte) (n & 0x7f)};
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] p = path.substring(1).split("/");
		if (p[0].equals("img") && p.length == 2) {
			sendFile(ex, new File(imgDir, safe(p[1])), "image/png");
		} else if (p[0].equals("media") && p.length == 3 && p[1].equals("chapter") && p[2].endsWith(".mp3")) {
			Catalog.Chapter c = srv.catalog.chapters.get(p[2].substring(0, p[2].length() - 4));
			if (c == null) {
				notFound(ex);
			} else {
				sendFile(ex, new File(audioDir, c.audio + ".mp3"), "audio/mpeg");
			}
		} else if (p[0].equals("live") && p.length == 3) {
			live(ex, p[1], p[2]);
		} else if (p[0].equals("replay") && p.length == 5) {
			replay(ex, p[1], p[2], p[3], p[4]);
		} else if (p[0].equals("upload") && p.length == 2) {
			sendFile(ex, new File(srv.getUploadDir(), safe(p[1])), guessType(p[1]));
		} else if (p[0].equals("web")) {
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(path) + "</title></head>"
					+ "<body><h3>" + esc(path) + "</h3><p>" + esc(String.valueOf(ex.getRequestURI().getQuery()))
					+ "</p></body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
		} else {
			notFound(ex);
		}
	}

	private void live(HttpExchange ex, String radioId, String name) throws IOException {
		JSONObject radio = srv.catalog.radios.get(radioId);
		List<Segment> set = radio == null ? null : segmentSets.get(J.s(radio, "live"));
		if (set == null || set.isEmpty()) {
			notFound(ex);
			return;
		}
		long seqNow = srv.now() / SEGMENT_MS;
		if (name.equals("index.m3u8")) {
			long first = seqNow - WINDOW + 1;
			StringBuilder sb = new StringBuilder();
			sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(targetDuration(set)).append('\n');
			sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
			for (long s = first; s <= seqNow; s++) {
				Segment seg = set.get((int) (s % set.size()));
				sb.append("#EXTINF:").append(String.format(java.util.Locale.ROOT, "%.3f", seg.seconds)).append(",\n");
				sb.append(s).append(".aac\n");
			}
			send(ex, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes("UTF-8"));
			return;
		}
		Matcher m = Pattern.compile("(\\d+)\\.aac").matcher(name);
		if (!m.matches()) {
			notFound(ex);
			return;
		}
		long seq = Long.parseLong(m.group(1));
		if (seq > seqNow) {
			// not yet "broadcast"
			notFound(ex);
			return;
		}
		Segment seg = set.get((int) (seq % set.size()));
		sendBytes(ex, concat(id3Timestamp(seq * SEGMENT_MS * 90), seg.data), "audio/aac");
	}

	private void replay(HttpExchange ex, String radioId, String day, String programId, String name) throws IOException {
		JSONObject radio = srv.catalog.radios.get(radioId);
		JSONObject prog = srv.catalog.programs.get(programId);
		List<Segment> set = segmentSets.get("replay");
		if (radio == null || prog == null || set == null || !radioId.equals(srv.catalog.programRadio.get(programId))) {
			notFound(ex);
			return;
		}
		long dayStart;
		try {
			dayStart = new java.text.SimpleDateFormat("yyyyMMdd").parse(day).getTime();
		} catch (java.text.ParseException e) {
			notFound(ex);
			return;
		}
		Calendar c = srv.catalog.cal(dayStart);
		boolean onAir = false;
		for (JSONObject p : srv.catalog.programsOn(radio, c)) {
			onAir |= p == prog;
		}
		long end = dayStart + J.minutes(J.s(prog, "end")) * Catalog.MINUTE;
		if (!onAir || end > srv.now()) {
			// no such broadcast, or it has not ended yet
			notFound(ex);
			return;
		}
		if (name.equals("index.m3u8")) {
			StringBuilder sb = new StringBuilder();
			sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:")
					.append(targetDuration(set)).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int i = 0; i < set.size(); i++) {
				sb.append("#EXTINF:").append(String.format(java.util.Locale.ROOT, "%.3f", set.get(i).seconds)).append(",\n");
				sb.append('r').append(i).append(".aac\n");
			}
			sb.append("#EXT-X-ENDLIST\n");
			send(ex, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes("UTF-8"));
			return;
		}
		Matcher m = Pattern.compile("r(\\d+)\\.aac").matcher(name);
		int i = m.matches() ? Integer.parseInt(m.group(1)) : -1;
		if (i < 0 || i >= set.size()) {
			notFound(ex);
			return;
		}
		// plain ADTS (no ID3): the app's replay download joins the segments into one .aac file
		sendBytes(ex, set.get(i).data, "audio/aac");
	}

	private static int targetDuration(List<Segment> set) {
		double max = 0;
		for (Segment s : set) {
			max = Math.max(max, s.seconds);
		}
		return (int) Math.ceil(max);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static String safe(String name) {
		return name.replace("..", "").replace("/", "").replace("\\", "");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String guessType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		if (n.endsWith(".aac")) {
			return "audio/aac";
		}
		return "application/octet-stream";
	}

	/** A whole file, or the byte range the request asks for (206 + Content-Range). */
	private void sendFile(HttpExchange ex, File f, String type) throws IOException {
		if (!f.isFile()) {
			notFound(ex);
			return;
		}
		long total = f.length();
		long from = 0;
		long to = total - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = false;
		if (range != null) {
			Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
			if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
				if (m.group(1).isEmpty()) {
					from = Math.max(0, total - Long.parseLong(m.group(2)));
				} else {
					from = Long.parseLong(m.group(1));
					if (!m.group(2).isEmpty()) {
						to = Math.min(to, Long.parseLong(m.group(2)));
					}
				}
				if (from >= total || from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
					send(ex, 416, "text/plain", new byte[0]);
					return;
				}
				partial = true;
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long len = to - from + 1;
		if (partial) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
		}
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		if (head) {
			// a HEAD reply carries no body; the length is told by hand
			ex.getResponseHeaders().set("Content-Length", Long.toString(len));
		}
		ex.sendResponseHeaders(partial ? 206 : 200, head ? -1 : len);
		if (head) {
			ex.close();
			return;
		}
		OutputStream os = ex.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(from);
			byte[] buf = new byte[8192];
			long left = len;
			while (left > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				os.write(buf, 0, n);
				left -= n;
			}
		} catch (IOException e) {
			// the client went away (players stop reading mid-file)
		} finally {
			raf.close();
			try {
				os.close();
			} catch (IOException e) {
				// same
			}
		}
	}

	private void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches()) {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
			if (from < data.length && from <= to) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(206, to - from + 1);
				OutputStream os = ex.getResponseBody();
				try {
					os.write(data, from, to - from + 1);
				} catch (IOException e) {
					// client gone
				}
				os.close();
				return;
			}
		}
		send(ex, 200, type, data);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		try {
			if (!head) {
				os.write(body);
			}
		} catch (IOException e) {
			// client gone
		}
		os.close();
	}

	static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
	}
}
