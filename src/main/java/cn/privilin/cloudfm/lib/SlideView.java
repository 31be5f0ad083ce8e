package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.utils.CommUtils;

/**
 * Page indicator: a centred row of dots, one per page, the current one drawn with the focused
 * image. updateIndex takes any pager position and wraps it onto the dots, so endless pagers can
 * pass their raw position.
 */
public class SlideView extends RelativeLayout {

	private LinearLayout mDotLayout;
	private ImageView[] mDots;
	private int mFocusedRes;
	private int mNormalRes;

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the dot images; call before setTagImage. */
	public void setImage(int focusedRes, int normalRes) {
		mFocusedRes = focusedRes;
		mNormalRes = normalRes;
		if (mDotLayout == null) {
			mDotLayout = new LinearLayout(getContext());
			mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
			mDotLayout.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(mDotLayout, lp);
		}
	}

	/** Builds count dots and selects the first. */
	public void setTagImage(int count) {
		if (mDotLayout == null) {
			setImage(mFocusedRes, mNormalRes);
		}
		mDotLayout.removeAllViews();
		if (count < 0) {
			count = 0;
		}
		int gap = CommUtils.dip2px(getContext(), 3);
		mDots = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = gap;
			lp.rightMargin = gap;
			mDotLayout.addView(iv, lp);
			mDots[i] = iv;
		}
		updateIndex(0);
	}

	/** Marks the dot of the given position (position modulo the dot count). */
	public void updateIndex(int index) {
		if (mDots == null || mDots.length == 0) {
			return;
		}
		int n = mDots.length;
		int cur = ((index % n) + n) % n;
		for (int i = 0; i < n; i++) {
			int res = (i == cur) ? mFocusedRes : mNormalRes;
			if (res != 0) {
				mDots[i].setImageResource(res);
			}
		}
	}
}
