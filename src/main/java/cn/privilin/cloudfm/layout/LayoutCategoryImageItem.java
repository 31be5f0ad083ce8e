/*
 * A single tile with an image and an optional caption, bound to either a Content or a
 * ContentGeneralBaseData. It is not a View itself, so its owner adds mView. The touch listener
 * shows a cover while the tile is pressed and fires the click on release, and the click forwards
 * to the bound data's OnClick.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LayoutCategoryImageItem {
	public View mView;
	ImageView image;
	TextView title;
	RelativeLayout image_layout;
	private ContentBaseData mData;
	View imageCover;

	/**
	 * Returns true for every event, which consumes the whole gesture; the click runs only through
	 * performClick on ACTION_UP, wherever the finger ends. ACTION_MOVE leaves the cover as it is.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogUtils.d("touchListener " + event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				imageCover.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				imageCover.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				v.performClick();
				imageCover.setVisibility(View.GONE);
				break;
			}
			return true;
		}
	};

	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mData != null) {
				mData.OnClick(v);
			}
		}
	};

	public LayoutCategoryImageItem(Context context, ViewGroup parent, ContentBaseData contentBaseData) {
		init(context, parent, contentBaseData);
	}

	private void init(Context context, ViewGroup parent, ContentBaseData contentBaseData) {
		mData = contentBaseData;
		initView(context, parent);
		setData(contentBaseData);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.category_image_item_layout, parent, false);
		RelativeLayout rl = (RelativeLayout) mView;

		image_layout = (RelativeLayout) rl.findViewById(R.id.image_layout);
		title = (TextView) rl.findViewById(R.id.title);
		image = (ImageView) rl.findViewById(R.id.image);
		imageCover = rl.findViewById(R.id.image_cover);
		int padding = CommUtils.dip2px(context, 4);
		// For example, with padding 12 px on a 1080 px screen: w = (1080 − 24) / 3 = 352, and the
		// image height is 352 − 24 = 328.
		int w = (CommUtils.getScreenWidth() - padding * 2) / 3;
		image_layout.getLayoutParams().width = w;
		image_layout.getLayoutParams().height = w - padding * 2;

		mView.setOnTouchListener(touchListener);
		mView.setOnClickListener(itemClick);
	}

	/**
	 * Null hides the tile. A Content shows the caption from getSubLine1 and its background
	 * picture; a ContentGeneralBaseData hides the caption and shows its logo. Any other type
	 * leaves the view unchanged.
	 */
	public void setData(ContentBaseData contentBaseData) {
		mData = contentBaseData;
		if (mData != null) {
			;
		} else {
			mView.setVisibility(View.GONE);
			return;
		}
		if (mData instanceof Content) {
			Content c = (Content) mData;
			mView.setVisibility(View.VISIBLE);
			updateTv(title, c.getSubLine1());
			// The non-breaking-space description keeps a screen reader from reading the caption as
			// a separate item.
			title.setContentDescription("\u00A0");
			String imgUrl = c.background.pic_url;
			DisplayImageOptions op = SolteTroApplication.getAlbumOption();
			CommUtils.setImage(image, imgUrl, op);
		} else if (mData instanceof ContentGeneralBaseData) {
			GeneralBaseData c = ((ContentGeneralBaseData) mData).data;
			mView.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
			DisplayImageOptions op = SolteTroApplication.getAlbumOption();
			// Types 35 and 36 use the collect display option instead of the album option.
			if (c.type == 36 || c.type == 35) {
				op = SolteTroApplication.getCollectOption();
			}
			title.setContentDescription("\u00A0");
			String imgUrl = c.logo;
			CommUtils.setImage(image, imgUrl, op);
		}
	}
	/**
	 * Null or empty text hides the view rather than showing a blank caption.
	 */
	private void updateTv(TextView tv, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}

}
