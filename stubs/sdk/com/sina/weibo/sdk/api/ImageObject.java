package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/** Stand-in for the Weibo SDK's picture of a share (com.sina.weibo.sdk.api.ImageObject). */
public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = jpeg(bitmap);
	}
}
