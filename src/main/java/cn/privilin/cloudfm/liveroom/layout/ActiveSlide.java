/*
 * Adds a row of page-indicator dots to this SlideView. setImage must run first: it stores the
 * selected and unselected drawable ids and adds the empty dot container. setTagImage then fills
 * that container with one dot per page and marks the first. updateIndex shows the selected
 * drawable only on the dot at index modulo the dot count.
 */
package cn.privilin.cloudfm.liveroom.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.lib.SlideView;

public class ActiveSlide extends SlideView {

	/**
	 * 点的图标
	 */
	private ImageView[] imageView;
	
	private int tagImageId_seleced;
	private int tagImageId_nomorl;
	/**
	 * 点图的容器
	 */
	private LinearLayout tagImageLayout;

	private int margin = 8;
	private Context context;

	public ActiveSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ActiveSlide(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	@SuppressLint("NewApi")
	public void setImage(int seltImage,int normalImage) {
		tagImageId_seleced = seltImage;
		tagImageId_nomorl = normalImage;
		tagImageLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams iconlayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tagImageLayout.setLayoutParams(iconlayoutParams);
		this.addView(tagImageLayout);
		tagImageLayout.setGravity(Gravity.CENTER_VERTICAL);

	// One dip in pixels, used to scale the padding to screen density.
	int dipNum =	CommUtils.dip2px(getContext(), 1); 
		tagImageLayout.setPadding(7*dipNum, 0, 7*dipNum, 0);
	}

	@Override
	public void setTagImage(int count) {
		// Cleared first so that calling again with a new page count replaces the old dots instead
		// of adding to them.
		tagImageLayout.removeAllViews();
		int temp=CommUtils.dip2px(getContext(), 1);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(10*temp,6*temp);
		imageView = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView imageView_temp = new ImageView(context);
			imageView[i] = imageView_temp;
			imageView[i].setLayoutParams(imageParams);
			imageView[i].setScaleType(ScaleType.FIT_XY);
			tagImageLayout.addView(imageView_temp);
			imageView_temp.setPadding(2*temp, 0, 2*temp, 0);
		}
		// Moves the dot row above its sibling children.
		tagImageLayout.bringToFront();
		updateIndex(0);
	}

	@Override
	public void updateIndex(int index) {
		if(imageView!=null){
			int temp = imageView.length;
			for (int i = 0; i < imageView.length; i++) {
				// Wraps indices past the last dot, e.g. 3 dots and index 4 select dot 1. With no
				// dots the loop never runs, so there is no division by zero.
				if (i == index % temp) {
					imageView[i].setImageResource(tagImageId_seleced);
				} else {
					imageView[i].setImageResource(tagImageId_nomorl);
				}
			}
		}
	}

}
