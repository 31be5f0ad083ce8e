package cn.soltetro.utils;

import net.sourceforge.jaad.aac.AACDecoderConfig;
import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.huffman.Huffman;
import net.sourceforge.jaad.aac.syntax.BitStream;
import net.sourceforge.jaad.aac.syntax.ICSInfo;

import java.util.ArrayList;

/**
 * Works around a fault of the JAAD decoder shipped in jcodec 0.2.5: its noise generator for
 * perceptual noise substitution (PNS, codebook 13) multiplies without adding, reaches zero after a
 * few values, and the zero noise energy turns the band, and from then on the whole output, into
 * NaN. Encoders use PNS freely at low bit rates, so such streams decoded to noise.
 * <p>
 * This filter rewrites one raw AAC frame (raw_data_block) before it goes to JAAD: each noise band
 * becomes a zero band (its 4-bit section codebook set to 0) and its noise-energy bits are taken out
 * of the scale factor data. Everything else is copied bit for bit. Those bands then play as
 * silence instead of noise. A frame it cannot follow (CCE, PCE, gain control, a byte-aligned DSE
 * after a change) is passed on unchanged.
 */
final class AacPnsFilter {
	private static final int ZERO_HCB = 0;
	private static final int NOISE_HCB = 13;
	private static final int ELEM_SCE = 0;
	private static final int ELEM_CPE = 1;
	private static final int ELEM_CCE = 2;
	private static final int ELEM_LFE = 3;
	private static final int ELEM_DSE = 4;
	private static final int ELEM_PCE = 5;
	private static final int ELEM_FIL = 6;
	private static final int ELEM_END = 7;

	private final AACDecoderConfig config;
	private final int[] spectral = new int[4];

	// edits found in the current frame: codebook fields to zero (bit position) and bit ranges to drop
	private final ArrayList<int[]> zeroFields = new ArrayList<int[]>();
	private final ArrayList<int[]> drops = new ArrayList<int[]>();

	/** asc: the AudioSpecificConfig the frames' decoder is made from. */
	AacPnsFilter(byte[] asc) throws Exception {
		config = new Decoder(asc).getConfig();
	}

	/** The frame without noise bands; the same array when it has none or cannot be followed. */
	byte[] apply(byte[] frame) {
		zeroFields.clear();
		drops.clear();
		int end;
		try {
			end = parse(frame);
		} catch (Exception e) {
			return frame;
		}
		if (end < 0 || zeroFields.isEmpty()) {
			return frame;
		}
		return rewrite(frame, end);
	}

	/** Bit position after the END element, or -1 when the frame must stay as it is. */
	private int parse(byte[] frame) throws Exception {
		BitStream in = new BitStream();
		in.setData(frame);
		while (true) {
			int id = in.readBits(3);
			switch (id) {
				case ELEM_SCE:
				case ELEM_LFE:
					in.readBits(4);
					if (!parseIcs(in, false, null)) {
						return -1;
					}
					break;
				case ELEM_CPE: {
					in.readBits(4);
					boolean common = in.readBool();
					ICSInfo info = null;
					if (common) {
						info = new ICSInfo(1024);
						info.decode(in, config, true);
						int msMask = in.readBits(2);
						if (msMask == 1) {
							int bands = info.getWindowGroupCount() * info.getMaxSFB();
							for (int i = 0; i < bands; i++) {
								in.readBit();
							}
						}
					}
					if (!parseIcs(in, common, info) || !parseIcs(in, common, info)) {
						return -1;
					}
					break;
				}
				case ELEM_DSE: {
					in.readBits(4);
					boolean align = in.readBool();
					int count = in.readBits(8);
					if (count == 255) {
						count += in.readBits(8);
					}
					if (align) {
						if (!zeroFields.isEmpty()) {
							return -1;
						}
						in.byteAlign();
					}
					in.skipBits(count * 8);
					break;
				}
				case ELEM_FIL: {
					int count = in.readBits(4);
					if (count == 15) {
						count += in.readBits(8) - 1;
					}
					in.skipBits(count * 8);
					break;
				}
				case ELEM_END:
					return in.getPosition();
				case ELEM_CCE:
				case ELEM_PCE:
				default:
					return -1;
			}
		}
	}

	/** One individual_channel_stream; false when it uses something this filter does not follow. */
	private boolean parseIcs(BitStream in, boolean common, ICSInfo commonInfo) throws Exception {
		in.readBits(8); // global_gain
		ICSInfo info = commonInfo;
		if (!common) {
			info = new ICSInfo(1024);
			info.decode(in, config, false);
		}
		boolean shortWin = info.isEightShortFrame();
		int groups = info.getWindowGroupCount();
		int maxSfb = info.getMaxSFB();
		int[] cbs = new int[groups * maxSfb];

		// section data
		int lenBits = shortWin ? 3 : 5;
		int esc = (1 << lenBits) - 1;
		for (int g = 0; g < groups; g++) {
			int k = 0;
			while (k < maxSfb) {
				int cbPos = in.getPosition();
				int cb = in.readBits(4);
				int len = 0;
				int incr;
				while ((incr = in.readBits(lenBits)) == esc) {
					len += esc;
				}
				len += incr;
				if (len == 0 || k + len > maxSfb) {
					return false;
				}
				for (int i = k; i < k + len; i++) {
					cbs[g * maxSfb + i] = cb;
				}
				if (cb == NOISE_HCB) {
					zeroFields.add(new int[] { cbPos });
				}
				k += len;
			}
		}

		// scale factor data
		boolean firstNoise = true;
		for (int g = 0; g < groups; g++) {
			for (int sfb = 0; sfb < maxSfb; sfb++) {
				int cb = cbs[g * maxSfb + sfb];
				if (cb == ZERO_HCB) {
					continue;
				}
				if (cb == NOISE_HCB) {
					int start = in.getPosition();
					if (firstNoise) {
						in.readBits(9);
						firstNoise = false;
					} else {
						Huffman.decodeScaleFactor(in);
					}
					drops.add(new int[] { start, in.getPosition() });
				} else {
					Huffman.decodeScaleFactor(in);
				}
			}
		}

		// pulse data
		if (in.readBool()) {
			if (shortWin) {
				return false;
			}
			int n = in.readBits(2);
			in.readBits(6);
			for (int i = 0; i <= n; i++) {
				in.readBits(5);
				in.readBits(4);
			}
		}
		// TNS data
		if (in.readBool()) {
			int windows = shortWin ? 8 : 1;
			for (int w = 0; w < windows; w++) {
				int nFilt = in.readBits(shortWin ? 1 : 2);
				if (nFilt == 0) {
					continue;
				}
				int coefRes = in.readBit();
				for (int f = 0; f < nFilt; f++) {
					in.readBits(shortWin ? 4 : 6);
					int order = in.readBits(shortWin ? 3 : 5);
					if (order > 0) {
						in.readBit();
						int compress = in.readBit();
						int coefBits = 3 + coefRes - compress;
						for (int i = 0; i < order; i++) {
							in.readBits(coefBits);
						}
					}
				}
			}
		}
		// gain control (SSR only)
		if (in.readBool()) {
			return false;
		}

		// spectral data
		int[] swb = info.getSWBOffsets();
		for (int g = 0; g < groups; g++) {
			int groupLen = info.getWindowGroupLength(g);
			for (int sfb = 0; sfb < maxSfb; sfb++) {
				int cb = cbs[g * maxSfb + sfb];
				if (cb == ZERO_HCB || cb >= NOISE_HCB) {
					continue;
				}
				int width = (swb[sfb + 1] - swb[sfb]) * groupLen;
				int step = cb < 5 ? 4 : 2;
				for (int k = 0; k < width; k += step) {
					Huffman.decodeSpectralData(in, cb, spectral, 0);
				}
			}
		}
		return true;
	}

	/** Copies the frame up to end, with the noise codebooks zeroed and the dropped bits left out. */
	private byte[] rewrite(byte[] frame, int end) {
		BitWriter out = new BitWriter(frame.length);
		int zi = 0;
		int di = 0;
		int pos = 0;
		while (pos < end) {
			if (di < drops.size() && drops.get(di)[0] == pos) {
				pos = drops.get(di)[1];
				di++;
				continue;
			}
			if (zi < zeroFields.size() && zeroFields.get(zi)[0] == pos) {
				out.write(0, 4);
				pos += 4;
				zi++;
				continue;
			}
			int next = end;
			if (di < drops.size()) {
				next = Math.min(next, drops.get(di)[0]);
			}
			if (zi < zeroFields.size()) {
				next = Math.min(next, zeroFields.get(zi)[0]);
			}
			while (pos < next) {
				int n = Math.min(8, next - pos);
				out.write(readBits(frame, pos, n), n);
				pos += n;
			}
		}
		return out.toByteArray();
	}

	private static int readBits(byte[] b, int pos, int n) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			int p = pos + i;
			v = (v << 1) | ((b[p >> 3] >> (7 - (p & 7))) & 1);
		}
		return v;
	}

	private static final class BitWriter {
		private byte[] buf;
		private int bits = 0;

		BitWriter(int capacity) {
			buf = new byte[Math.max(16, capacity)];
		}

		void write(int value, int n) {
			for (int i = n - 1; i >= 0; i--) {
				if ((bits >> 3) >= buf.length) {
					byte[] b = new byte[buf.length * 2];
					System.arraycopy(buf, 0, b, 0, buf.length);
					buf = b;
				}
				if (((value >> i) & 1) != 0) {
					buf[bits >> 3] |= (byte) (0x80 >> (bits & 7));
				}
				bits++;
			}
		}

		byte[] toByteArray() {
			byte[] out = new byte[(bits + 7) >> 3];
			System.arraycopy(buf, 0, out, 0, out.length);
			return out;
		}
	}
}
