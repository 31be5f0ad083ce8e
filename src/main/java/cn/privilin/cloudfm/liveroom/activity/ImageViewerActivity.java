/*
 * Shows the picture named by the EXTRA_URL string, or the empty text when that string is empty,
 * and finishes on a tap on the background or the picture.
 */
package cn.privilin.cloudfm.liveroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

/**
 * Shows one picture of the live room's chat full screen (extra EXTRA_URL: a web address or a local
 * file path, see ActivityUtils.startImageViewerActivity). A tap anywhere closes it.
 */
public class ImageViewerActivity extends BaseFragmentActivity {
	public static final String EXTRA_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewer);
		String url = getIntent().getStringExtra(EXTRA_URL);
		ImageView image = (ImageView) findViewById(R.id.iv_image_viewer);
		TextView empty = (TextView) findViewById(R.id.tv_image_viewer_empty);
		// A missing or empty extra hides the image and shows the empty text in its place.
		if (TextUtils.isEmpty(url)) {
			image.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
			CommUtils.SetImage(image, url);
		}
		// The image gets its own listener as well, so a tap on the picture also closes the screen.
		findViewById(R.id.layout_image_viewer).setOnClickListener(this);
		image.setOnClickListener(this);
	}

	@Override
	public boolean isFullSrceen() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// The base activity handles the click first; the id check then limits closing to the two
		// registered views.
		super.onClick(v);
		if (v.getId() == R.id.layout_image_viewer || v.getId() == R.id.iv_image_viewer) {
			ActivityUtils.finishActivity(this);
		}
	}
}
