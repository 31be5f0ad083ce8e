package cn.soltetro.utils.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copies of bitmaps, for the frosted backdrops of the album, DJ and live-room headers.
 * A box blur run twice over a scaled-down copy (plain Java, no RenderScript); the result keeps
 * the source's aspect ratio.
 */
public class Bitmap2Blur {
	/** Width the copy is scaled down to before blurring (smaller sources keep their size). */
	private static final int BLUR_WIDTH = 160;

	/**
	 * A blurred copy of bitmap; radius is in pixels of the full-size image. Null for a missing or
	 * recycled bitmap.
	 */
	public static Bitmap getBitmap_Blur(Context context, Bitmap bitmap, int radius) {
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return null;
		}
		int w = bitmap.getWidth();
		int tw = Math.min(w, BLUR_WIDTH);
		int r = Math.max(1, radius * tw / w);
		return boxBlur(scale(bitmap, tw), r, 2);
	}

	/**
	 * A small blurred copy: the bitmap shrunk by scale (2 = half size), then blurred with radius
	 * pixels of the small copy.
	 */
	public static Bitmap blurBitmapSmall(Bitmap bitmap, int scale, int radius) {
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return null;
		}
		int tw = Math.max(1, bitmap.getWidth() / Math.max(1, scale));
		return boxBlur(scale(bitmap, tw), Math.max(1, radius), 2);
	}

	private static Bitmap scale(Bitmap src, int tw) {
		int w = src.getWidth();
		int h = src.getHeight();
		int th = Math.max(1, h * tw / w);
		if (tw == w && th == h && src.getConfig() == Bitmap.Config.ARGB_8888) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, tw, th, true);
	}

	/** A new ARGB_8888 bitmap: passes rounds of a horizontal and a vertical box blur. */
	static Bitmap boxBlur(Bitmap src, int radius, int passes) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		src.getPixels(pix, 0, w, 0, 0, w, h);
		for (int p = 0; p < passes; p++) {
			blurLine(pix, tmp, w, h, radius, true);
			blurLine(tmp, pix, w, h, radius, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/** One box-blur pass along rows (horizontal) or columns; edges repeat the border pixel. */
	private static void blurLine(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int div = r * 2 + 1;
		for (int l = 0; l < lines; l++) {
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[index(l, clamp(i, len), w, horizontal)];
				sa += (c >>> 24);
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[index(l, i, w, horizontal)] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8)
						| (sb / div);
				int cOut = in[index(l, clamp(i - r, len), w, horizontal)];
				int cIn = in[index(l, clamp(i + r + 1, len), w, horizontal)];
				sa += (cIn >>> 24) - (cOut >>> 24);
				sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				sb += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	private static int index(int line, int pos, int w, boolean horizontal) {
		return horizontal ? line * w + pos : pos * w + line;
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
