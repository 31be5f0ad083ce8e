package cn.soltetro.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** TextView helpers. */
public class TextViewUtils {

	/** Puts the drawable at the text's left, at its own size (0 removes it). */
	public static void setTextViewLeftDrawable(TextView textView, int resId) {
		if (textView == null) {
			return;
		}
		Drawable d = null;
		if (resId != 0) {
			d = textView.getContext().getResources().getDrawable(resId);
			if (d != null) {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
		}
		Drawable[] ds = textView.getCompoundDrawables();
		textView.setCompoundDrawables(d, ds[1], ds[2], ds[3]);
	}
}
