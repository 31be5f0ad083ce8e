package cn.soltetro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls sideways when it does not fit (the player's subtitle). Written for
 * the player screen only: it uses TextView's own marquee; setScrollWidth and setSpeed are kept as
 * the width the text is measured against and a speed factor (1 = normal).
 */
public class MarqueeTextView extends TextView {
	private int mScrollWidth = 0;
	private int mSpeed = 1;

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
		setSelected(true);
	}

	public void setScrollWidth(int width) {
		mScrollWidth = width;
		if (width > 0) {
			setMaxWidth(width);
		}
	}

	public int getScrollWidth() {
		return mScrollWidth;
	}

	public void setSpeed(int speed) {
		mSpeed = speed <= 0 ? 1 : speed;
	}

	public int getSpeed() {
		return mSpeed;
	}

	// The marquee only runs on a focused or selected view; the subtitle never takes focus.
	@Override
	public boolean isFocused() {
		return true;
	}
}
