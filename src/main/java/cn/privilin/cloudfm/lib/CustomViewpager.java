package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for header slides: while resumed it moves on one page every few seconds (unless auto
 * slide is off), and its own touch handling can be switched off while a child scrolls.
 */
public class CustomViewpager extends ViewPager {

	private static final int MSG_SLIDE = 1;
	private static final long SLIDE_DELAY = 5000;

	private boolean mAutoSlide = true;
	private boolean mTouchEnable = true;
	private boolean mResumed = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SLIDE) {
				PagerAdapter a = getAdapter();
				if (mResumed && mAutoSlide && a != null && a.getCount() > 1) {
					int next = getCurrentItem() + 1;
					if (next >= a.getCount()) {
						next = 0;
					}
					setCurrentItem(next, true);
				}
				schedule();
			}
		}
	};

	public CustomViewpager(Context context) {
		super(context);
	}

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoSlide(boolean autoSlide) {
		mAutoSlide = autoSlide;
		if (!autoSlide) {
			mHandler.removeMessages(MSG_SLIDE);
		} else {
			schedule();
		}
	}

	/** false: the pager ignores touches (a child is scrolling); true: normal paging. */
	public void setDisTouchEnable(boolean enable) {
		mTouchEnable = enable;
	}

	/** Starts (or restarts) the timed sliding. */
	public void onResume() {
		mResumed = true;
		schedule();
	}

	/** Stops the timed sliding. */
	public void onPause() {
		mResumed = false;
		mHandler.removeMessages(MSG_SLIDE);
	}

	private void schedule() {
		mHandler.removeMessages(MSG_SLIDE);
		if (mResumed && mAutoSlide) {
			mHandler.sendEmptyMessageDelayed(MSG_SLIDE, SLIDE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(MSG_SLIDE);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mTouchEnable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchEnable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
