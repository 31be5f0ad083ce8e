/*
 * Scroll view that reports each scroll change to a listener. It also signals a downward pull that
 * starts while the content is scrolled to the top. The last offset from onScrollChanged tells
 * onTouchEvent whether a touch begins at the top, and every touch event is still passed on to
 * ScrollView.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import cn.soltetro.utils.LogUtils;

public class CustomScrollView extends ScrollView {

	private onScrollListener listener;
	/**
	 * Vertical offset from the last scroll change. It stays 0 before any scroll, so the view
	 * counts as being at the top.
	 */
	int lastY;

	float lastMoveY = 0;
	boolean isTouchFromTop = false;
	

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Children cannot take focus, so ScrollView never scrolls on its own to bring a focused
		// child into view.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		
	}
	

	public void setListener(onScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean ret = true;
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A press arms the pull check only when the content sits at offset 0; lastMoveY
			// records where the press started.
			if(lastY == 0){
				lastMoveY = ev.getY();
				isTouchFromTop = true;
				
			}

			LogUtils.d("customscroll onTouchEvent ACTION_DOWN lastY== "+lastY+" lastMovey == "+lastMoveY+" y == "+ev.getY()+" istouchfromtop == "+isTouchFromTop);

			break;
		case MotionEvent.ACTION_UP:

			LogUtils.d("customscroll onTouchEvent ACTION_UP lastY== "+lastY+" lastMovey == "+lastMoveY+" y == "+ev.getY()+" istouchfromtop == "+isTouchFromTop);
			if (lastY == 0 && isTouchFromTop) {
				// A release more than 5 px below the start counts as a pull. That event is
				// still passed to ScrollView so it can finish the drag.
				if (ev.getY() - lastMoveY > 5 && listener!= null){
					listener.top2Down();
				}
			}

			isTouchFromTop = false;
			break;
		// A cancelled gesture disarms the check, so a later release cannot fire top2Down.
		case MotionEvent.ACTION_CANCEL:
			isTouchFromTop = false;
			break;
		}
		ret = super.onTouchEvent(ev);
		

		return ret;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if(listener != null){
			LogUtils.d("customscroll onScrollChanged x == "+x+" y == "+y+" oldx == "+oldx+" oldy == "+oldy);
			listener.onScrollChanged(this, x, y, oldx, oldy);
		}

		lastY = y;
	}

	public interface onScrollListener {
		boolean onScrollChanged(ScrollView scrollView, int x, int y, int oldx,
								int oldy);

		// 在顶部向下拉时回调
		void top2Down();
	}
}
