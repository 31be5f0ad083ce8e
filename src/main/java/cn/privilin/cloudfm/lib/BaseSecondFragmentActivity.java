package cn.privilin.cloudfm.lib;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;

/**
 * Base of the second-level screens: a BaseFragmentActivity that closes on a fling to the right
 * starting at the left edge (setRightFlingExit(false) turns it off). Views that consume touches
 * themselves, such as web views, may pass this as their OnTouchListener.
 */
public class BaseSecondFragmentActivity extends BaseFragmentActivity implements View.OnTouchListener {
	private boolean mRightFlingExit = true;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!mRightFlingExit || e1 == null || e2 == null) {
					return false;
				}
				float density = getResources().getDisplayMetrics().density;
				int width = getResources().getDisplayMetrics().widthPixels;
				float dx = e2.getX() - e1.getX();
				float dy = Math.abs(e2.getY() - e1.getY());
				// A fling from the left fifth of the screen, mostly horizontal, a quarter of the
				// screen wide: pagers and lists keep their own horizontal swipes.
				if (e1.getX() < width / 5f && dx > width / 4f && dy < dx / 2
						&& velocityX > 300 * density) {
					ActivityUtils.finishActivity(BaseSecondFragmentActivity.this);
					return true;
				}
				return false;
			}
		});
	}

	/** Turns the right-fling exit on or off (on by default). */
	public void setRightFlingExit(boolean enable) {
		mRightFlingExit = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mRightFlingExit && mGestureDetector != null) {
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * dispatchTouchEvent already sees every touch of the screen, so a view passing its touches
	 * here is left to handle them itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
