/*
 * A wheel that keeps a current item index and a pixel offset, mOffset, from the middle slot. Touch
 * moves and scroller steps both go through scrollBy, which moves the current index by one item
 * each time the offset passes half an item. On release a fast fling runs the Scroller; a slow
 * release animates the offset back to 0. computeScroll feeds the scroller's position changes to
 * scrollBy and then calls settle, which snaps the nearest item to the middle. Listeners hear each
 * index change, both while scrolling and from setCurrentItem.
 */
package cn.soltetro.alarm.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import cn.privilin.cloudfm.R;

/**
 * A vertical picker wheel (hour, minute, weekday of the alarm screens): a column of texts that is
 * dragged or flung up and down and settles with one item in the middle between two divider lines.
 * Items away from the middle fade; setSelectorPaintCoeff sets how strongly (0 none, 1 fully at the
 * edges). Attributes (styleable AbstractWheelView / WheelVerticalView): visibleItems, isCyclic,
 * itemsDimmedAlpha, selectionDivider, selectionDividerHeight.
 */
public class WheelVerticalView extends View {
	public interface OnWheelChangedListener {
		void onChanged(WheelVerticalView wheel, int oldValue, int newValue);
	}

	/**
	 * Never null: setItems turns null into an empty array, and every drawing and touch path checks
	 * the length.
	 */
	private CharSequence[] mItems = new CharSequence[0];
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private boolean mCyclic = false;
	private int mDimmedAlpha = 80;
	/**
	 * Kept within 0..1 by setSelectorPaintCoeff and multiplied into the fade in onDraw.
	 */
	private float mSelectorPaintCoeff = 1.0f;
	private Drawable mDivider;
	private int mDividerHeight;

	/** Scroll offset from the current item in pixels (positive: the column moved down). */
	private int mOffset = 0;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private float mLastY;
	/**
	 * The scroller reports absolute positions starting from 0, so this holds the previous one and
	 * computeScroll passes only the difference to scrollBy.
	 */
	private int mLastScrollerY;
	private OnWheelChangedListener mListener;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.abstractWheelViewStyle);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		// Default divider thickness is 1dp rounded to pixels: density 1.5 gives 2px, density 2
		// gives 2px.
		mDividerHeight = (int) (1 * density + 0.5f);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView, defStyle, 0);
			mVisibleItems = a.getInt(R.styleable.AbstractWheelView_visibleItems, mVisibleItems);
			mCyclic = a.getBoolean(R.styleable.AbstractWheelView_isCyclic, mCyclic);
			mDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_itemsDimmedAlpha, mDimmedAlpha);
			mDivider = a.getDrawable(R.styleable.AbstractWheelView_selectionDivider);
			a.recycle();
			TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.WheelVerticalView, defStyle, 0);
			mDividerHeight = b.getDimensionPixelSize(R.styleable.WheelVerticalView_selectionDividerHeight, mDividerHeight);
			b.recycle();
		}
		// At least one row is kept visible, so onMeasure never returns a zero content height.
		if (mVisibleItems < 1) {
			mVisibleItems = 1;
		}
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(18 * density);
		mTextPaint.setColor(0xFF333333);
		mLinePaint.setColor(0xFFFF6D00);
		mScroller = new Scroller(context);
	}

	// ---- data ----

	public void setItems(CharSequence[] items) {
		mItems = items == null ? new CharSequence[0] : items;
		// A shorter list pulls the current index down to its last item, or to 0 when the list is
		// empty, without telling the listener.
		if (mCurrentItem >= mItems.length) {
			mCurrentItem = Math.max(0, mItems.length - 1);
		}
		mOffset = 0;
		invalidate();
	}

	/** Items "from".."to" as numbers, each of at least two digits when pad is set ("08"). */
	public void setNumbers(int from, int to, boolean pad) {
		// A reversed range such as from 5, to 3 gives an empty list; setNumbers(0, 59, true) gives
		// "00" to "59".
		CharSequence[] items = new CharSequence[Math.max(0, to - from + 1)];
		for (int i = 0; i < items.length; i++) {
			int v = from + i;
			// Only values 0 to 9 are padded; negative numbers are written as they are.
			items[i] = pad && v < 10 && v >= 0 ? "0" + v : String.valueOf(v);
		}
		setItems(items);
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mItems.length == 0) {
			return;
		}
		// Cyclic wheels wrap the index and others clamp it: with 12 items, -1 becomes 11 when
		// cyclic and 0 when not.
		index = normalize(index);
		// Stops any running fling, so it cannot move the wheel away from the item just set.
		mScroller.forceFinished(true);
		mOffset = 0;
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			if (mListener != null) {
				mListener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return mCyclic;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = Math.max(1, count);
		requestLayout();
	}

	public void setOnChangedListener(OnWheelChangedListener l) {
		mListener = l;
	}

	/** How strongly items away from the middle fade: 0 not at all, 1 down to itemsDimmedAlpha at the edges. */
	public void setSelectorPaintCoeff(float coeff) {
		mSelectorPaintCoeff = Math.max(0f, Math.min(1f, coeff));
		invalidate();
	}

	public float getSelectorPaintCoeff() {
		return mSelectorPaintCoeff;
	}

	private int normalize(int index) {
		int n = mItems.length;
		if (n == 0) {
			return 0;
		}
		if (mCyclic) {
			index %= n;
			return index < 0 ? index + n : index;
		}
		// Non-cyclic clamp: with 12 items, 15 becomes 11.
		return Math.max(0, Math.min(n - 1, index));
	}

	// ---- layout and drawing ----

	private int itemHeight() {
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Row height is the font's full height plus 12dp of spacing; it is recomputed on each
		// call, so text size changes take effect.
		return (int) (fm.bottom - fm.top) + (int) (12 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred width is a fixed 72dp plus padding; resolveSize lets the parent's spec
		// override both sizes.
		int w = (int) (72 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
		int h = itemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int ih = itemHeight();
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row past each edge is drawn so that rows sliding in during a scroll appear at
		// once: 5 visible items give half 3, rows -3 to 3.
		int half = mVisibleItems / 2 + 1;
		int n = mItems.length;
		for (int i = -half; i <= half; i++) {
			int idx = mCurrentItem + i;
			if (!mCyclic && (idx < 0 || idx >= n)) {
				continue;
			}
			// Here n can only be 0 on a cyclic wheel, where normalize would return 0 and index an
			// empty array.
			if (n == 0) {
				break;
			}
			idx = normalize(idx);
			float y = cy + i * ih + mOffset;
			// Distance is a fraction of half rows from the middle, capped at 1: with ih 40 and
			// half 3, a row 60px away gives 0.5, and with alpha 80 and coeff 1 it draws at
			// 255-175*0.5, which is 167.
			float dist = Math.min(1f, Math.abs(y - cy) / (float) (ih * half));
			int alpha = (int) (255 - (255 - mDimmedAlpha) * dist * mSelectorPaintCoeff);
			mTextPaint.setAlpha(Math.max(0, Math.min(255, alpha)));
			canvas.drawText(mItems[idx].toString(), cx, y + baseline, mTextPaint);
		}
		// The two dividers sit just outside the middle row's slot: one ends at its top and one
		// starts at its bottom.
		int top = cy - ih / 2;
		int bottom = cy + ih / 2;
		if (mDivider != null) {
			mDivider.setBounds(0, top - mDividerHeight, getWidth(), top);
			mDivider.draw(canvas);
			mDivider.setBounds(0, bottom, getWidth(), bottom + mDividerHeight);
			mDivider.draw(canvas);
		} else {
			canvas.drawRect(0, top - mDividerHeight, getWidth(), top, mLinePaint);
			canvas.drawRect(0, bottom, getWidth(), bottom + mDividerHeight, mLinePaint);
		}
	}

	// ---- touch ----

	/** Moves the column by dy pixels, stepping the current item as whole items pass the middle. */
	private void scrollBy(int dy) {
		if (mItems.length == 0) {
			return;
		}
		int ih = itemHeight();
		mOffset += dy;
		// Once the column has moved down by half a row, the previous item is nearer the middle:
		// with ih 40, an offset of 25 becomes -15 and the index drops by one.
		while (mOffset >= ih / 2) {
			// At the first item of a non-cyclic wheel the offset stops at half a row, so the wheel
			// cannot be dragged past its start.
			if (!mCyclic && mCurrentItem == 0) {
				mOffset = Math.min(mOffset, ih / 2);
				break;
			}
			mOffset -= ih;
			stepTo(mCurrentItem - 1);
		}
		while (mOffset <= -ih / 2) {
			// At the last item of a non-cyclic wheel the offset stops at minus half a row.
			if (!mCyclic && mCurrentItem == mItems.length - 1) {
				mOffset = Math.max(mOffset, -ih / 2);
				break;
			}
			mOffset += ih;
			stepTo(mCurrentItem + 1);
		}
		invalidate();
	}

	private void stepTo(int index) {
		int old = mCurrentItem;
		mCurrentItem = normalize(index);
		if (old != mCurrentItem && mListener != null) {
			mListener.onChanged(this, old, mCurrentItem);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mItems.length == 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch down stops a running fling so the finger takes over, and the parent is asked
			// not to intercept, so vertical drags stay with the wheel.
			mScroller.forceFinished(true);
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// mLastY moves only when a whole-pixel step was applied, so sub-pixel movements add up
			// over later events.
			int dy = (int) (event.getY() - mLastY);
			if (dy != 0) {
				scrollBy(dy);
				mLastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; the tracker is recycled here and a new one is
			// obtained on the next gesture.
			mVelocity.computeCurrentVelocity(1000);
			int vy = (int) mVelocity.getYVelocity();
			mVelocity.recycle();
			mVelocity = null;
			// Both scroll kinds below start at y 0, so the previous scroller position is reset to
			// match.
			mLastScrollerY = 0;
			// Above 300 px/s the wheel flings with wide limits, and non-cyclic ends are held by
			// scrollBy; slower releases just animate the offset back to 0 over 200 ms.
			if (Math.abs(vy) > 300) {
				mScroller.fling(0, 0, 0, vy, 0, 0, -100000, 100000);
			} else {
				mScroller.startScroll(0, 0, 0, -mOffset, 200);
			}
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// Only the change since the last frame is applied, because scrollBy adds dy to
			// mOffset.
			scrollBy(y - mLastScrollerY);
			mLastScrollerY = y;
			if (mScroller.isFinished()) {
				// A finished scroll leads to settle. After the settle animation the offset is 0,
				// so the next settle does nothing and the loop stops.
				settle();
			} else {
				postInvalidate();
			}
		}
	}

	/** After a fling: moves the nearest item exactly to the middle. */
	private void settle() {
		if (mOffset != 0) {
			mLastScrollerY = 0;
			// Animates the remaining offset to 0 over 150 ms; computeScroll keeps driving it frame
			// by frame.
			mScroller.startScroll(0, 0, 0, -mOffset, 150);
			postInvalidate();
		}
	}
}
