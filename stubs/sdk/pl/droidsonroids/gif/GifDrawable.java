package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the gif-drawable library's GifDrawable (no registry serves it). Only the file-path
 * constructor is used. A file that does not start with a GIF header throws IOException, so callers
 * can fall back to decoding it as a plain bitmap. A GIF is played through android.graphics.Movie
 * when the platform can decode it, else its first frame is shown still.
 */
public class GifDrawable extends Drawable {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Movie mMovie;
	private Bitmap mFirstFrame;
	private long mStartTime = 0;

	public GifDrawable(String filePath) throws IOException {
		if (filePath == null) {
			throw new IOException("no file");
		}
		InputStream in = new FileInputStream(filePath);
		try {
			byte[] head = new byte[6];
			int n = 0;
			while (n < head.length) {
				int r = in.read(head, n, head.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			if (n < 6 || head[0] != 'G' || head[1] != 'I' || head[2] != 'F' || head[3] != '8'
					|| (head[4] != '7' && head[4] != '9') || head[5] != 'a') {
				throw new IOException("not a GIF: " + filePath);
			}
		} finally {
			in.close();
		}
		try {
			mMovie = Movie.decodeFile(filePath);
		} catch (Throwable t) {
			mMovie = null;
		}
		if (mMovie != null && (mMovie.width() <= 0 || mMovie.height() <= 0)) {
			mMovie = null;
		}
		if (mMovie == null) {
			mFirstFrame = BitmapFactory.decodeFile(filePath);
			if (mFirstFrame == null) {
				throw new IOException("GIF cannot be decoded: " + filePath);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		if (mMovie != null) {
			long now = SystemClock.uptimeMillis();
			if (mStartTime == 0) {
				mStartTime = now;
			}
			int dur = mMovie.duration();
			mMovie.setTime(dur > 0 ? (int) ((now - mStartTime) % dur) : 0);
			int save = canvas.save();
			canvas.translate(b.left, b.top);
			canvas.scale((float) b.width() / mMovie.width(), (float) b.height() / mMovie.height());
			mMovie.draw(canvas, 0, 0, mPaint);
			canvas.restoreToCount(save);
			if (dur > 0) {
				invalidateSelf();
			}
		} else if (mFirstFrame != null) {
			canvas.drawBitmap(mFirstFrame, null, b, mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mMovie != null ? mMovie.width() : mFirstFrame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mMovie != null ? mMovie.height() : mFirstFrame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
