/*
 * Builds one card from a RecomBaseData. The constructor binds the views and sizes the picture from
 * the variant, then setData fills it. setData reads only the first content item of a RecomAdData
 * and hides the whole card when there is none. The picture URL and image options depend on the
 * content's type. A touch shows a press cover over the picture, and a click passes to
 * mData.OnClick.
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
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Big-picture card: one item per row, a full-width picture with its tag (or a live mark) and
 * count on it, the title and a sub line below. Variant 1 is the recommend feed card (type 8),
 * 2 the special slide banner (type 16, picture only unless the item has text), 3 the special
 * big picture (type 15). A tap runs the item's action.
 */
public class LayoutRecommAd3 extends BaseLayout {

	/**
	 * In this class the variant only decides the picture's height.
	 */
	public static final int VariantFeed = 1;
	public static final int VariantSlide = 2;
	public static final int VariantSpecial = 3;

	private static final String LiveText = "直播";

	private int mVariant;
	private RelativeLayout image_layout;
	private ImageView image;
	private View image_cover;
	private TextView corner_sw;
	private TextView corner_ne;
	private TextView title;
	private TextView subtitle;

	/**
	 * mVariant must be set before initView because initView reads it for the height, and setData
	 * needs the views that initView binds.
	 */
	public LayoutRecommAd3(Context context, ViewGroup parent, RecomBaseData data, int variant) {
		mVariant = variant;
		mData = data;
		initView(context, parent);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.recom_ad3_grid_layout, parent, false);
		image_layout = (RelativeLayout) mView.findViewById(R.id.image_layout);
		image = (ImageView) mView.findViewById(R.id.image);
		image_cover = mView.findViewById(R.id.image_cover);
		corner_sw = (TextView) mView.findViewById(R.id.corner_sw);
		corner_ne = (TextView) mView.findViewById(R.id.corner_ne);
		title = (TextView) mView.findViewById(R.id.title);
		subtitle = (TextView) mView.findViewById(R.id.subtitle);

		// full width less the side padding; feed and special pictures are 2:1, slide banners 5:2
		int padding = CommUtils.dip2px(context, 8);
		int w = CommUtils.getScreenWidth() - padding * 2;
		// For example, with a 1080 px screen and 8 dp = 24 px, w = 1032. A slide then gets 1032 *
		// 2 / 5 = 412 (integer division drops .8), and the others get 516.
		int h = mVariant == VariantSlide ? w * 2 / 5 : w / 2;
		image_layout.getLayoutParams().height = h;

		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					image_cover.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					image_cover.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		mView.setOnClickListener(itemClick);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		ContentBaseData c = null;
		if (mData instanceof RecomAdData) {
			RecomAdData rad = (RecomAdData) mData;
			// Any item after the first is ignored. An empty list, or data that is not a
			// RecomAdData, leaves c null and hides the card.
			if (rad.contentList.size() > 0) {
				c = rad.contentList.get(0);
			}
		}
		if (c == null) {
			mView.setVisibility(View.GONE);
			return;
		}
		mView.setVisibility(View.VISIBLE);

		String url = null;
		String count = null;
		boolean live = false;
		DisplayImageOptions op = SolteTroApplication.getSecHeadOption();
		if (c instanceof Content) {
			Content content = (Content) c;
			// Only Content gives a count and a live flag. A slide item gives just its picture, and
			// any other content type gets a null URL.
			url = content.background.pic_url;
			count = content.corner_ne.text;
			live = content.checkLive();
		} else if (c instanceof RecommendSlideItem) {
			url = ((RecommendSlideItem) c).pic_url;
		} else if (c instanceof ContentGeneralBaseData) {
			ContentGeneralBaseData cg = (ContentGeneralBaseData) c;
			if (cg.data != null) {
				url = cg.data.logo;
			}
			// Items wrapping general data show their logo with the album image options instead of
			// the section head options.
			op = SolteTroApplication.getAlbumOption();
		}
		CommUtils.setImage(image, url, op);

		// The item's own tag wins over the live mark. The live mark takes the colour
		// convertTagColor gives for no colour.
		String tag = c.getTagText();
		if (!TextUtils.isEmpty(tag)) {
			corner_sw.setText(tag);
			corner_sw.setBackgroundColor(c.getTagColor());
			corner_sw.setVisibility(View.VISIBLE);
		} else if (live) {
			corner_sw.setText(LiveText);
			corner_sw.setBackgroundColor(ContentBaseData.convertTagColor(null));
			corner_sw.setVisibility(View.VISIBLE);
		} else {
			corner_sw.setVisibility(View.GONE);
		}
		updateTv(corner_ne, count);
		updateTv(title, c.getTitle());
		updateTv(subtitle, c.getSubLine1());
		// setData is public and may run again on the same view, so a pressed look left from before
		// is cleared.
		image_cover.setVisibility(View.GONE);
		// A missing title gives a non-breaking space, so the description is never empty.
		mView.setContentDescription(TextUtils.isEmpty(c.getTitle()) ? "\u00a0" : c.getTitle());
	}

	/**
	 * Null or empty text hides the view rather than leaving a blank line.
	 */
	private void updateTv(TextView tv, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A card built with null data ignores taps.
			if (mData != null) {
				mData.OnClick(v);
			}
		}
	};
}
