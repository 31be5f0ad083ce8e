package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Weibo SDK's shared-object base (com.sina.weibo.sdk.api.BaseMediaObject), which
 * no registry serves: what a share carries besides its text.
 */
public class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;

	/** Keeps the picture as JPEG bytes. */
	public void setThumbImage(Bitmap bitmap) {
		thumbData = jpeg(bitmap);
	}

	static byte[] jpeg(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
