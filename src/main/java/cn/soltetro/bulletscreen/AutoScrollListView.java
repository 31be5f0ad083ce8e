/*
 * ListView whose touch handling is switched by isClick: while it is true, both touch methods
 * return false, so the list takes no touches.
 */
package cn.soltetro.bulletscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class AutoScrollListView extends ListView {
	public boolean isClick = true;
	// position of the last ACTION_DOWN, compared on ACTION_UP
	private float down_x = 0;
	private float down_y = 0;

	public AutoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		// Moves are never intercepted, and an ACTION_UP more than 10 px from the down point in x
		// or y is dropped. For example, down at (100,50) and up at (105,58) differ by 5 and 8, so
		// super decides.
		if (!isClick) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				down_x = ev.getX();
				down_y = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				return result;
			case MotionEvent.ACTION_UP:
				float x_temp = down_x - ev.getX();
				float y_temp = down_y - ev.getY();
				if (Math.abs(x_temp) > 10 || Math.abs(y_temp) > 10)
					return result;
				break;
			}
			result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		// With isClick false, only actions other than down, move and up reach ListView's own
		// handling; those three return false.
		if (!isClick) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				result = super.onTouchEvent(ev);
			}
		}
		return result;
	}
}
