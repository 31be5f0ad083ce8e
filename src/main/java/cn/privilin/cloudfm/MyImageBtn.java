/*
 * Compound button that inflates my_image_view into itself and exposes its image, its background
 * layout and a comment-count area for callers to style.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

public class MyImageBtn extends RelativeLayout {
	private ImageView imageView;
	public TextView comment_count;
	public LinearLayout comment_layout;
	private RelativeLayout reaLayout;

	/**
	 * Inflates nothing, so the child view fields stay null; the setters need the attribute-set
	 * constructor, which the XML inflater uses.
	 */
	public MyImageBtn(Context context) {
		super(context);
	}

	public MyImageBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.my_image_view, this);
		imageView = (ImageView) findViewById(R.id.play_btn_real);
		comment_count = (TextView) findViewById(R.id.comment_count_btn);
		comment_layout = (LinearLayout) findViewById(R.id.comment_layout_btn);
		reaLayout = (RelativeLayout) findViewById(R.id.btn_layout);
	}

	public void setCacheImageResource(Context context, int resId) {
		CommUtils.setCacheImageResource(context, imageView, resId);
	}

	/**
	 * Width and height are in dp and converted to pixels; the image gets fresh RelativeLayout
	 * params, so any earlier layout rules on it are dropped.
	 */
	public void setWidthAndHeight(Context context, int width, int height) {
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(CommUtils.dip2px(context, width), CommUtils.dip2px(context, height)));
	}

	public void setBackGround(int resId) {
		// -1 removes the background; any other value is passed on as a resource id.
		if (resId == -1) {
			reaLayout.setBackgroundDrawable(null);
		} else {
			CommUtils.setViewBackgroundResource(reaLayout, resId);
		}
	}

	public void setTextCount(String count) {
	}

	public void setCountGo() {
		comment_layout.setVisibility(View.GONE);
	}

	// 颜色矩阵（4x5）
	public static final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1f * 0.47f, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0 };
}
