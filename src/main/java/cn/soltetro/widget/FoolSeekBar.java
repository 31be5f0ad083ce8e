/*
 * Draws a 4 dp bar: a full-width background with a fill whose share of the width is progress /
 * max. The setters keep progress within 0..max, and drawing shares their lock.
 */
package cn.soltetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin, read-only bar showing how much of the storage the downloads take (setMax / setProgress),
 * with no thumb and no touch.
 */
public class FoolSeekBar extends View {

	private int mMax = 100;
	private int mProgress = 0;
	private final Paint mBg = new Paint();
	private final Paint mFg = new Paint();

	public FoolSeekBar(Context context) {
		this(context, null);
	}

	public FoolSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBg.setColor(0xFFDDDDDD);
		mFg.setColor(0xFFE8483D);
	}

	public synchronized void setMax(int max) {
		mMax = max < 0 ? 0 : max;
		if (mProgress > mMax) {
			mProgress = mMax;
		}
		invalidate();
	}

	public synchronized int getMax() {
		return mMax;
	}

	public synchronized void setProgress(int progress) {
		mProgress = progress < 0 ? 0 : (progress > mMax ? mMax : progress);
		invalidate();
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The 4 dp height in pixels, truncated; resolveSize lets the parent's exact or smaller
		// height win.
		int h = (int) (4 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, mBg);
		if (mMax > 0) {
			// Float maths avoids integer truncation: width 300, progress 25, max 100 gives a
			// 75-pixel fill. A max of 0 draws only the background and skips the division.
			canvas.drawRect(0, 0, (float) w * mProgress / mMax, h, mFg);
		}
	}
}
