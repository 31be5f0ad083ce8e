/*
 * Lays children out in rows: each child, with its margins, joins the current row until it would
 * pass the inner width, then a new row starts below the tallest child of the row before. onMeasure
 * and onLayout use the same wrap test, skip GONE children, and cast to MarginLayoutParams, which
 * the generateLayoutParams overrides supply.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that lays its children out left to right and wraps to a new row when the next one
 * does not fit (tag clouds). Children's margins are honoured.
 */
public class XCFlowLayout extends ViewGroup {

	public XCFlowLayout(Context context) {
		super(context);
	}

	public XCFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// With no width limit every child stays on one row; otherwise the limit is the spec's size
		// less the horizontal padding.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test puts a child wider than maxWidth alone on its own row rather
			// than after an empty one. With maxWidth 300 and three 120-wide children, the first
			// two make a 240 row and the third (240 + 120 = 360) wraps.
			if (lineWidth > 0 && lineWidth + cw > maxWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = cw;
				lineHeight = ch;
			} else {
				lineWidth += cw;
				lineHeight = Math.max(lineHeight, ch);
			}
		}
		// Folds in the last row, which the loop never closes, then adds padding.
		usedWidth = Math.max(usedWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
		usedHeight += lineHeight + getPaddingTop() + getPaddingBottom();

		// EXACTLY takes the given size, AT_MOST clips the content size to it, and UNSPECIFIED
		// takes the content size.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : Math.min(usedWidth,
				widthMode == MeasureSpec.AT_MOST ? widthSize : usedWidth),
				heightMode == MeasureSpec.EXACTLY ? heightSize : (heightMode == MeasureSpec.AT_MOST
						? Math.min(usedHeight, heightSize) : usedHeight));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x + cw > maxRight is the lineWidth + cw > maxWidth test of onMeasure, measured from
			// the left padding.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int cl = x + lp.leftMargin;
			int ct = y + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Children added with plain LayoutParams are converted by
		// generateLayoutParams(LayoutParams), so the casts never fail.
		return p instanceof MarginLayoutParams;
	}
}
