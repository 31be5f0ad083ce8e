/*
 * Lets the user drag a data row up or down while dragging is enabled. A touch-down on a data row
 * claims the whole gesture, so the list neither scrolls nor clicks until the finger lifts.
 * onInterceptTouchEvent records the start row, and onTouchEvent shifts that row's view with the
 * finger. onTouchEvent also tracks the row being passed over and reports the final slot. The drag
 * state is shared by these methods, and endDrag resets all of it on release, on cancel and when
 * dragging is switched off.
 */
package cn.soltetro.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place while dragging is enabled. The row under the
 * finger follows it; on release the listener's drop(from, to) gets the data positions (headers
 * not counted) and the owner reorders its data. drag(from, to) reports the slot passed over while
 * moving. With dragging off it is a plain ListView.
 */
public class DragSortListView extends ListView {

	public interface DragSortListener {
		public void drop(int from, int to);

		public void drag(int from, int to);

		public void remove(int which);
	}

	private DragSortListener mListener;
	private boolean mDragEnabled = true;

	private boolean mDragging = false;
	private boolean mDragStarted = false;
	/**
	 * Adapter positions, headers included; the header count is subtracted only when calling the
	 * listener.
	 */
	private int mFromPos = INVALID_POSITION;
	private int mOverPos = INVALID_POSITION;
	private float mDownY;
	private View mDragView;
	/**
	 * Finger travel up to this many pixels from mDownY does not start a drag, so a slightly shaky
	 * tap gives no drag or drop calls.
	 */
	private final int mTouchSlop;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragSortListener(DragSortListener l) {
		mListener = l;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		if (!enabled) {
			endDrag();
		}
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (isDataPosition(pos)) {
				mDragging = true;
				mDragStarted = false;
				mFromPos = pos;
				mOverPos = pos;
				mDownY = ev.getY();
				// pos came from pointToPosition, so it is a visible row and this child index is
				// valid.
				mDragView = getChildAt(pos - getFirstVisiblePosition());
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			// dy is measured from the touch-down, not the last move, so the row's offset equals
			// the total travel: down at 200 and now at 260 gives 60.
			float dy = ev.getY() - mDownY;
			// Once started, the drag stays started even if the finger comes back inside the slop.
			if (!mDragStarted && Math.abs(dy) > mTouchSlop) {
				mDragStarted = true;
			}
			if (mDragStarted) {
				if (mDragView != null) {
					mDragView.setTranslationY(dy);
				}
				int over = targetPosition(ev.getY());
				if (over != mOverPos) {
					int old = mOverPos;
					mOverPos = over;
					if (mListener != null) {
						mListener.drag(old - getHeaderViewsCount(), over - getHeaderViewsCount());
					}
				}
			}
			return true;
		}
		case MotionEvent.ACTION_UP: {
			int from = mFromPos;
			// Without a started drag, to equals from and the check below sends no drop.
			int to = mDragStarted ? targetPosition(ev.getY()) : from;
			// State is cleared and the row's offset reset before the listener runs, so the drop
			// callback finds the list idle.
			endDrag();
			if (mListener != null && isDataPosition(from) && to != from) {
				mListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
			}
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			return true;
		default:
			return true;
		}
	}

	private void endDrag() {
		if (mDragView != null) {
			mDragView.setTranslationY(0);
		}
		mDragView = null;
		mDragging = false;
		mDragStarted = false;
		mFromPos = INVALID_POSITION;
		mOverPos = INVALID_POSITION;
	}

	private boolean isDataPosition(int pos) {
		return pos != INVALID_POSITION && pos >= getHeaderViewsCount()
				&& pos < getCount() - getFooterViewsCount();
	}

	/** The data row under y, clamped to the first and last data rows. */
	private int targetPosition(float y) {
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		int pos = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// The dragged view's top and bottom ignore its translation, so it still marks its
			// original slot; that slot is tested separately below.
			if (c != mDragView && y >= c.getTop() && y < c.getBottom()) {
				pos = getFirstVisiblePosition() + i;
				break;
			}
		}
		if (pos == INVALID_POSITION) {
			// Above the first child gives the first visible row; inside the dragged row's slot
			// gives the start row; any other y gives the last visible row.
			if (getChildCount() > 0 && y < getChildAt(0).getTop()) {
				pos = getFirstVisiblePosition();
			} else if (mDragView != null && y >= mDragView.getTop() && y < mDragView.getBottom()) {
				pos = mFromPos;
			} else {
				pos = getLastVisiblePosition();
			}
		}
		// Clamping turns header and footer rows into the nearest data row: with 1 header, 8 data
		// rows and 1 footer, first is 1 and last is 10-1-1=8, so footer position 9 becomes 8.
		if (pos < first) {
			pos = first;
		}
		if (pos > last) {
			pos = last;
		}
		return pos;
	}
}
