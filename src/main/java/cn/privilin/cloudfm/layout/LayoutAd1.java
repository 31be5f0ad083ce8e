/*
 * Builds one tile about a third of the screen wide, with a picture, an optional corner label, a
 * title and a subtitle. It is filled from either a Content entry or the GeneralBaseData wrapped in
 * a ContentGeneralBaseData. initView sizes the picture from the screen width and sets a touch
 * listener that shows a pressed cover and turns each release into a click. The click listener
 * calls OnClick on whichever data is bound at that moment. setData chooses the label, colors,
 * image options and accessibility text for each data type, and hides the tile when given null.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumCollectData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioCollectData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LayoutAd1 {
	/**
	 * Background captured once after inflation, so setData can restore it on a tile that a
	 * collection entry had cleared.
	 */
	private Drawable background;

	public View mView;

	private ContentBaseData mData;

	private final static String LiveText = "直播";

	ImageView image;

	View clickview;

	View imageCover;

	TextView corner_sw;

	TextView title;

	TextView subTitle;

	RelativeLayout image_layout;

	
	/**
	 * Returns true, so it consumes every event and the view's own click detection never runs. The
	 * release calls performClick, which is what triggers itemClick. The cover is visible only from
	 * press until release or cancel.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			LogUtils.d("touchListener "+event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				imageCover.setVisibility(View.VISIBLE);
				break;

			case MotionEvent.ACTION_UP: {
				// performClick runs on any release, even when the finger has moved off the tile.
				v.performClick();
				imageCover.setVisibility(View.GONE);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				imageCover.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	public LayoutAd1(Context context, ViewGroup parent, ContentBaseData data) {

		init(context, parent, data);
	}

	private void init(Context context, ViewGroup parent, ContentBaseData data) {

		mData = data;

		initView(context, parent);
		setData(data);

	}

	private void initView(Context context, ViewGroup parent) {

		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.recom_ad1_grid_layout, parent, false);
		
		RelativeLayout rl = (RelativeLayout) mView;
		
		image_layout = (RelativeLayout) rl.findViewById(R.id.image_layout);

		corner_sw = (TextView) rl.findViewById(R.id.corner_sw);
		title = (TextView) rl.findViewById(R.id.title);
		subTitle = (TextView) rl.findViewById(R.id.subtitle);

		clickview = mView;
		image = (ImageView) rl.findViewById(R.id.image);
		imageCover = rl.findViewById(R.id.image_cover);

		// The corner label text is set only here; setData just shows or hides it.
		corner_sw.setText(LiveText);
		
		// Padding is twice 4 dp. For example, if 4 dp is 12 px on a 1080 px screen, padding is 24
		// px. The picture is then (1080 - 24) / 3 = 352 px wide and 352 - 24 = 328 px tall.
		int padding = CommUtils.dip2px(context, 4)*2;
		
		int w = (CommUtils.getScreenWidth()-padding)/3;
		
		image_layout.getLayoutParams().width = w;
		image_layout.getLayoutParams().height = w-padding;
		
		clickview.setOnTouchListener(touchListener);


		clickview.setOnClickListener(itemClick);
		background = clickview.getBackground();

	}

	public void setData(ContentBaseData data) {
		mData = data;
		if (mData != null) {
			// Only Content and ContentGeneralBaseData are bound. Any other non-null subclass
			// leaves the tile showing its previous data.
			if (mData instanceof Content) {
				Content c = (Content) mData;

				mView.setVisibility(View.VISIBLE);

				// The action code defaults to 0 when the background has no actions. So the corner
				// label and the radio-style description appear only when the first action has code
				// 9.
				int _do = 0;
				if (c.background.actionList.size() > 0) {
					_do = c.background.actionList.get(0)._do;
				}

				if (_do == 9) {
					corner_sw.setVisibility(View.VISIBLE);
				} else {
					corner_sw.setVisibility(View.GONE);
				}

				updateTv(title, c.getTitle());
				subTitle.setTextColor(mView.getContext().getResources().getColor(R.color.default_text_0));
				subTitle.setText(c.getSubLine1());

				// A non-breaking space replaces these views' text as their accessibility label.
				// Screen readers therefore use clickview's combined description instead.
				title.setContentDescription("\u00a0");
				subTitle.setContentDescription("\u00a0");
				String imgUrl = c.background.pic_url;

				DisplayImageOptions op = SolteTroApplication.getAlbumOption();
				CommUtils.setImage(image, imgUrl,op);
				

				if (_do == 9) {
					clickview.setContentDescription("播放电台-" + c.title.text + "-"
							+ c.subtitle1.text);
				} else {
					clickview.setContentDescription("进入专辑-" + c.title.text);
				}
				clickview.setBackgroundDrawable(background);
			} else if (mData instanceof ContentGeneralBaseData) {
				GeneralBaseData c = ((ContentGeneralBaseData) mData).data;

				mView.setVisibility(View.VISIBLE);

				if (c instanceof RadioData) {
					// Radio types 35 and 36 hide the corner label; every other RadioData shows it.
					if (c.type == 36
							|| c.type == 35) {
						corner_sw.setVisibility(View.GONE);
					} else {
						corner_sw.setVisibility(View.VISIBLE);
					}
					clickview.setContentDescription("播放电台-" + c.name);
				} else {
					corner_sw.setVisibility(View.GONE);
					clickview.setContentDescription("进入专辑-" + c.name);
				}

				// Collection entries drop the tile background. All other tiles get the saved
				// background back, since a tile may be rebound with different data.
				if (c instanceof RadioCollectData
						|| c instanceof AlbumCollectData) {
					clickview.setBackgroundDrawable(null);
				} else {
					clickview.setBackgroundDrawable(background);
				}

				// The title is hidden in this branch, and the item's title goes into the subtitle
				// line instead.
				title.setVisibility(View.GONE);
				subTitle.setText(c.getTitle());

				DisplayImageOptions op = SolteTroApplication.getAlbumOption() ;
				
				// Types 35 and 36 also switch to the second text color and the collection image
				// options, whatever the data subclass.
				if (c.type == 36
						|| c.type == 35) {
					subTitle.setTextColor(mView.getContext().getResources().getColor(R.color.default_text_1));
					op = SolteTroApplication.getCollectOption();
				} else {
					subTitle.setTextColor(mView.getContext().getResources().getColor(R.color.default_text_0));
				}
				title.setContentDescription("\u00a0");
				subTitle.setContentDescription("\u00a0");
				String imgUrl = c.logo;
				// 章节优先使用所属专辑的封面
				if (c instanceof ChaptersData) {
					ChaptersData cp = (ChaptersData) c;
					AlbumData ad = cp.album;
					if(ad != null){
						imgUrl = ad.logo;
					}
				}

				CommUtils.setImage(image, imgUrl,op);

			}

		} else {
			mView.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads mData at click time, so rebinding with setData redirects taps without attaching new
	 * listeners.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mData != null) {

				mData.OnClick(v);
			}
		}
	};
	
	/**
	 * Empty or null text hides the view instead of leaving a blank line.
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
