/*
 * A RelativeLayout that collapses and expands a header view by changing its height as the user
 * drags vertically, and shifts a second view by the same amount. The listener supplies both views
 * and says whether the inner content can still scroll. onInterceptTouchEvent takes over a drag
 * while the header can still change size. onTouchEvent then resizes the header through newLayoutP,
 * or hands the movement to the listener. Flings reach the GestureDetector, which opens or closes
 * the header fully. setListener must run before touches arrive, because the touch handlers use
 * stickyView and the height_sticky captured after layout.
 */
package cn.soltetro.stickylist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.soltetro.utils.VersionDiffUtils;

public class CustomRelativelayout extends RelativeLayout {

	public IOnStickyScrollListener listener;

	public View stickyView; // 顶部的标题栏部分
	public View tranView; // 随着顶部标题栏平移的区域
	public int height_sticky;// 顶部标题栏初始的高度
	/**
	 * Header height when the current drag began; newLayoutP adds the drag distance to it, and it
	 * is refreshed on release, cancel and fling.
	 */
	public int cur_sticky_height;
	public Scroller scroller;

	public String TAG = "CustomRelativelayout";

	boolean isSyso = false;

	int l;
	int t;
	int r;
	int b;

	/**
	 * Y of the last ACTION_DOWN seen while intercepting; both touch handlers measure total drag
	 * distance from it.
	 */
	float downY;
	/**
	 * Y of the previous move event, used for per-event steps sent to the listener; reset to 0 on
	 * release or cancel.
	 */
	float moveY = 0;
	float interceptMoveY = 0;

	public CustomRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		scroller = new Scroller(context) {

			@Override
			public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
				if (isSyso)
					System.out.println(TAG + "CustomRelativelayout  fling " + startX);
				super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
			}

		};

		if (isSyso)
			System.out.println(TAG + "CustomRelativelayout");
		gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (isSyso)
					System.out.println(TAG + " OnGestureListener onSingleTapUp ");
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isSyso)
					System.out.println(TAG + " OnGestureListener onScroll " + " disY " + distanceY + " e2 y " + e2.getY());
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// Only the branch with a null start event and a non-null end event acts on a
				// fling; the others just log.
				if (e1 != null && e2 != null) {
					if (isSyso)
						System.out.println(TAG + " OnGestureListener onFling e1 y " + e1.getY() + " e2 y " + e2.getY() + " velocityY " + velocityY);
				} else if (e1 != null) {
					if (isSyso)
						System.out.println(TAG + " OnGestureListener onFling e1 y " + e1.getY() + " velocityY " + velocityY);
				} else if (e2 != null) {
					if (isSyso)
						System.out.println(TAG + " OnGestureListener onFling e2 y " + e2.getY() + " velocityY " + velocityY + " fangxiang " + (e2.getY() - downY));
					// Finger ended above the down point: report a positive speed, then collapse
					// fully, because cur_sticky_height minus height_sticky is at most 0 and is
					// clamped to 0.
					if (e2.getY() - downY < 0) {
						if (listener != null)
							listener.onFling(Math.abs(velocityY - stickyView.getHeight()));
						newLayoutP(-height_sticky);
					} else if (listener != null) {
						listener.onFling(Math.abs(velocityY - stickyView.getHeight()) * -1);

						boolean b = !listener.childCanMoveDown();

						System.out.println(TAG + " OnGestureListener onFling childCanMoveDown " + listener.childCanMoveDown());

						if (b) {
							newLayoutP(height_sticky);
						}
					}
					// Stores the header height as the base for the next drag.
					cur_sticky_height = stickyView.getHeight();
				} else {
					if (isSyso)
						System.out.println(TAG + " OnGestureListener onFling velocityY " + velocityY);
				}

				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		}, new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (isSyso)
					System.out.println(TAG + " OnGestureListener handler msg what " + msg.what + listener.childCanMoveDown());
			}
		});
	}

	GestureDetector gestureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean b = true;

		ev.getX();
		float curY = ev.getY();

		// Header fully open and child unable to move: interception is left to RelativeLayout's
		// default.
		if (listener != null && stickyView.getMeasuredHeight() == height_sticky && !listener.childCanMove()) {
			if (isSyso)
				System.out.println(TAG + " onInterceptTouchEvent !listener.childCanMove");
			b = super.onInterceptTouchEvent(ev);
		} else {
			switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN:
				if (isSyso)
					System.out.println(TAG + " ACTION_DOWN curY " + curY);
				// downY is the origin for every drag distance until the next down.
				downY = curY;
				// moveY is seeded at the start of every new gesture, since the release of a
				// gesture handled by the child never reaches this view.
				moveY = downY;
				break;

			case MotionEvent.ACTION_MOVE:
				float dis = curY - downY;

				interceptMoveY = curY;

				// 标题栏还能收起或展开时拦截
				if (dis < 0) {
					if (stickyView.getHeight() > 0) {
						// Upward drag while the header still has height: intercept so onTouchEvent
						// can collapse it.
						return b;
					}
				} else if (dis > 0) {
					// Downward drag when the child is at its top (or there is no listener) and the
					// header is not fully open: intercept to expand it.
					if ((listener == null || !listener.childCanMoveDown()) && stickyView.getHeight() < height_sticky) {
						return b;
					}
				}

				break;
			default:
				break;
			}
			b = super.onInterceptTouchEvent(ev);
		}

		return b;
	}

	/**
	 * Sets the header height to cur_sticky_height plus dis, clamped toward the direction of
	 * travel, and shifts tranView up by the collapsed amount. With height_sticky 120, cur 120 and
	 * dis -50, the height is 70 and the translation -50; with dis -200 the height clamps to 0 and
	 * the translation to -120.
	 */
	private void newLayoutP(double dis) {
		if (stickyView != null) {
			if (isSyso)
				System.out.println(TAG + "CustomRelativelayout newLayoutP cur_sticky_height " + cur_sticky_height + " dis " + dis);
			LayoutParams lp = ((LayoutParams) stickyView.getLayoutParams());
			lp.height = (int) (cur_sticky_height + dis);

			// 重写调整
			if (dis < 0) {
				if (lp.height < 0)
					lp.height = 0;
			} else if (dis > 0) {
				if (lp.height > height_sticky)
					lp.height = height_sticky;
			}

			stickyView.setLayoutParams(lp);

			if (tranView != null) {
				tranView.setTranslationY(lp.height - height_sticky);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		event.getX();
		float curY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_UP:
			// Release ends the drag, so the current header height becomes the base for the next
			// one.
			moveY = 0;
			cur_sticky_height = stickyView.getHeight();
			System.out.println(TAG + "CustomRelativelayout newLayoutP cur_sticky_height ACTION_UP" + cur_sticky_height);
			break;
		case MotionEvent.ACTION_CANCEL:
			cur_sticky_height = stickyView.getHeight();
			moveY = 0;
			System.out.println(TAG + "CustomRelativelayout newLayoutP cur_sticky_height ACTION_CANCEL" + cur_sticky_height);
			break;
		case MotionEvent.ACTION_MOVE:
			// dd is the total drag since down and drives the header height; cur_dd is the step
			// since the previous event and goes to the listener with its sign flipped.
			float dd = curY - downY;
			float cur_dd = curY - moveY;
			moveY = curY;

			if (dd != 0 && listener != null) {

				if (dd < 0) {

					// Once the header is fully collapsed, further upward movement scrolls the
					// child.
					if (stickyView.getHeight() == 0) {
						listener.onChildMove(-cur_dd);
					}
				}

				if (dd > 0) {
					// While the child can still scroll down, it takes the movement and the header
					// stays unchanged.
					if (listener.childCanMoveDown()) {
						listener.onChildMove(-cur_dd);
						break;
					} else {
						if (stickyView.getHeight() > height_sticky)
							break;
					}
				}

				// Resizes the header from its height at the start of the drag, not step by step.
				newLayoutP(dd);

				if (isSyso)
					System.out.println(TAG + "onTouchEvent ACTION_MOVE dis " + dd);
			}

			moveY = curY;
			break;
		}

		// Every event also goes to the gesture detector so that flings are seen, and its result
		// becomes this method's return value.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isSyso)
			System.out.println(TAG + "onDraw");
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (isSyso)
			System.out.println(TAG + "onLayout changed " + changed + " l " + l + " t " + t + " r " + r + " b " + b);
		this.l = l;
		this.t = t;
		this.r = r;
		this.b = b;
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void computeScroll() {
		// Call computeScrollOffset() to get the current offset
		if (scroller.computeScrollOffset()) {
			// Scroll to the new current offset
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Keep on drawing until the animation has finished.
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * Takes the header and the translated view from the listener. It records the header's full
	 * height once after the first global layout, then removes the observer so that later layouts,
	 * such as those caused by newLayoutP shrinking the header, cannot overwrite height_sticky.
	 */
	public void setListener(final IOnStickyScrollListener layoutListener) {
		this.listener = layoutListener;
		if (listener != null) {
			stickyView = listener.getHeadView();
			if (stickyView != null) {
				// Measuring with unspecified specs (0, 0) gives the header a measured size before
				// its first layout.
				stickyView.measure(0, 0);
				stickyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						height_sticky = stickyView.getMeasuredHeight();
						cur_sticky_height = height_sticky;

						VersionDiffUtils.removeGlobalLayoutListener(stickyView.getViewTreeObserver(), this);

					}
				});

				tranView = listener.getTranView();
			}
		}
	}

}
