/*
 * An ImageView subclass that runs a private hook after each image change made through
 * setImageBitmap or setImageDrawable. It also keeps a companion ImageView and a logo string, which
 * callers pass in through setters.
 */
package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DJPhotoImageView extends ImageView
{
	public DJPhotoImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public DJPhotoImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DJPhotoImageView(Context context)
	{
		super(context);
	}

	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		setbackImage();
	}

	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		setbackImage();
	}

	/**
	 * Companion view supplied by the caller through setBack; this class never creates it.
	 */
	private ImageView back;
	public void setBack(ImageView back)
	{
		this.back = back;
	}
	
    private String logo = "";
	public void setLogo(String logo)
	{
		this.logo = logo;
	}

	public void initBack()
	{
	}

	private void setbackImage()
	{
	}
}
