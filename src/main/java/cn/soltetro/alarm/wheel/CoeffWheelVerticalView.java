package cn.soltetro.alarm.wheel;

import android.content.Context;
import android.util.AttributeSet;

import cn.privilin.cloudfm.R;

/**
 * Vertical wheel whose selector paint coefficient cannot be changed by callers or by the base
 * class.
 */
public class CoeffWheelVerticalView extends WheelVerticalView {

	public CoeffWheelVerticalView(Context context) {
		this(context, null);
	}

	public CoeffWheelVerticalView(Context context, AttributeSet attrs) {
		// Uses the wheel style attribute as the default, so inflation from XML picks up the
		// theme's wheel styling.
		this(context, attrs, R.attr.abstractWheelViewStyle);
	}

	public CoeffWheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets selector paint coeff. The given value is ignored and 1.0 is always used.
	 *
	 * @param coeff
	 *            the paint coefficient (ignored).
	 */
	@Override
	public void setSelectorPaintCoeff(float coeff) {
		super.setSelectorPaintCoeff(1.0f);
	}
}
