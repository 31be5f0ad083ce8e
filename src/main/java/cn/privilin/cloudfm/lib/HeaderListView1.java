package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that tells a listener, as it scrolls, how much of its first row (a large header) has
 * gone off the top: 0 while the header is fully shown, 1 once it is gone.
 */
public class HeaderListView1 extends ListView {

	private ListViewHeaderInterface mTitleBack;
	private float mLastScale = -1f;

	public HeaderListView1(Context context) {
		super(context);
	}

	public HeaderListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTitleBackInterface(ListViewHeaderInterface titleBack) {
		mTitleBack = titleBack;
		mLastScale = -1f;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScale();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		reportScale();
	}

	private void reportScale() {
		if (mTitleBack == null) {
			return;
		}
		float scale = 1f;
		if (getFirstVisiblePosition() == 0) {
			View first = getChildAt(0);
			if (first == null || first.getHeight() <= 0) {
				scale = 0f;
			} else {
				scale = -first.getTop() / (float) first.getHeight();
				if (scale < 0f) {
					scale = 0f;
				} else if (scale > 1f) {
					scale = 1f;
				}
			}
		}
		if (scale != mLastScale) {
			mLastScale = scale;
			mTitleBack.upDateTitleLayoutBack(scale);
		}
	}
}
