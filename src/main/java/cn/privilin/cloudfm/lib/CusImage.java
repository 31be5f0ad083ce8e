/*
 * Draws a faint full circle and, over it, an orange arc whose sweep follows a stored percentage,
 * both inset by padding and half the stroke width. setupprogress clamps its input and redraws only
 * when the value changes, while reset always redraws at zero.
 */
package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring drawn around the play button of the play-state bar. setupprogress takes a
 * percentage (0..100) of the current programme; reset empties the ring.
 */
public class CusImage extends View {
	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress = 0;

	public CusImage(Context context) {
		super(context);
		init();
	}

	public CusImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The stroke is 2 dp turned into pixels: at density 3 it is 6 px, and both paints share
		// it.
		float stroke = 2 * getResources().getDisplayMetrics().density;
		mBackPaint.setStyle(Paint.Style.STROKE);
		mBackPaint.setStrokeWidth(stroke);
		mBackPaint.setColor(Color.parseColor("#33000000"));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setColor(Color.parseColor("#FF6A00"));
	}

	/** Sets the ring to ratio percent; values outside 0..100 are clamped. */
	public void setupprogress(int ratio) {
		if (ratio < 0) {
			ratio = 0;
		} else if (ratio > 100) {
			ratio = 100;
		}
		// An unchanged value skips invalidate, so repeated progress ticks cost no redraw.
		if (ratio != mProgress) {
			mProgress = ratio;
			invalidate();
		}
	}

	public void reset() {
		mProgress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke keeps the whole line inside the view; without it the outer
		// half of the ring would be clipped at the edges.
		float half = mProgressPaint.getStrokeWidth() / 2;
		mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(mOval, 0, 360, false, mBackPaint);
		if (mProgress > 0) {
			// The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise: 25 percent
			// gives 360f * 25 / 100 = 90 degrees.
			canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mProgressPaint);
		}
	}
}
