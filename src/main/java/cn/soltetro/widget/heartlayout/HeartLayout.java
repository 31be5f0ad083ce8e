/*
 * Animates each added heart as its own child view: addHeart places a small HeartView at the bottom
 * centre and starts one AnimatorSet of rise, sideways drift, fade and growth, whose end listener
 * removes that view. Each heart has its own set, so many can be in flight at once.
 */
package cn.soltetro.widget.heartlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Area of the live room the hearts fly up in: each addHeart(color) puts a heart of that colour at
 * the bottom centre, which floats up with a random sideways drift, grows a little and fades out,
 * and is removed when its flight ends.
 */
public class HeartLayout extends RelativeLayout {
	private static final int HEART_DP = 28;
	private static final long DURATION_MS = 2500;
	private final Random random = new Random();

	public HeartLayout(Context context) {
		super(context);
	}

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeart(int color) {
		final HeartView heart = new HeartView(getContext(), color);
		int size = dp(HEART_DP);
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(heart, lp);

		// Rises by the layout's height minus the heart, but at least 200 dp, so a heart added
		// before layout (height 0) still flies.
		float rise = Math.max(getHeight() - size, dp(200));
		// The factor runs from -0.5 to 0.5, so the drift reaches a quarter of the width either
		// way: width 800 gives -200 to 200 px, with a floor of 30 dp each way on narrow layouts.
		float drift = (random.nextFloat() - 0.5f) * Math.max(getWidth() / 2f, dp(60));
		ObjectAnimator up = ObjectAnimator.ofFloat(heart, "translationY", 0f, -rise);
		up.setInterpolator(new LinearInterpolator());
		ObjectAnimator side = ObjectAnimator.ofFloat(heart, "translationX", 0f, drift);
		ObjectAnimator fade = ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f);
		fade.setInterpolator(new AccelerateInterpolator());
		ObjectAnimator growX = ObjectAnimator.ofFloat(heart, "scaleX", 0.6f, 1.1f);
		ObjectAnimator growY = ObjectAnimator.ofFloat(heart, "scaleY", 0.6f, 1.1f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(up, side, fade, growX, growY);
		// Each flight lasts 2500 to 3299 ms, which staggers hearts added together.
		set.setDuration(DURATION_MS + random.nextInt(800));
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(heart);
			}
		});
		set.start();
	}

	private int dp(int v) {
		// Rounds to the nearest pixel: density 3 turns 28 dp into 84.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** One heart shape filled with a colour. */
	private static class HeartView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		HeartView(Context context, int color) {
			super(context);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth();
			float h = getHeight();
			path.reset();
			// The outline starts at the bottom tip, and two cubic curves meet at the top notch at
			// 28% of the height; control points beyond the view's edges give the lobes their
			// width.
			path.moveTo(w / 2f, h * 0.9f);
			path.cubicTo(-w * 0.3f, h * 0.35f, w * 0.25f, -h * 0.15f, w / 2f, h * 0.28f);
			path.cubicTo(w * 0.75f, -h * 0.15f, w * 1.3f, h * 0.35f, w / 2f, h * 0.9f);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}
