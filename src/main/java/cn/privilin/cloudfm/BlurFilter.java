package cn.privilin.cloudfm;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.utils.blur.Bitmap2Blur;

/**
 * Box blur for the DJ page backdrop (DJDetailsActivity): the bitmap blurred as a drawable, made
 * with the blur of utils.blur.Bitmap2Blur.
 */
public class BlurFilter {
	/** Blur radius, in pixels of the full-size bitmap. */
	private static final int RADIUS = 15;

	/** A blurred drawable of bmp; null for a missing or recycled bitmap. */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		Bitmap blurred = Bitmap2Blur.getBitmap_Blur(SolteTroApplication.smAppContext, bmp, RADIUS);
		if (blurred == null) {
			return null;
		}
		if (SolteTroApplication.smAppContext != null) {
			return new BitmapDrawable(SolteTroApplication.smAppContext.getResources(), blurred);
		}
		return new BitmapDrawable(blurred);
	}
}
