/*
 * Builds a recommendation row from the first entry of a RecomAdData, with two subtitle lines, a
 * live marker and a label image. The constructor caches Resources, then inflates the layout,
 * caches the child views and calls setData; setData reads both the cached views and mRes. On each
 * bind, visibility of the optional views is reset before it is chosen again, because the same view
 * can be rebound through setData. The label drawable and which subtitle lines appear depend on the
 * entry's getshowtype value. Clicks on the inner click area go to the currently bound data.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SearchActivity;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LayoutAd2_1xN_2 extends BaseLayout {

	/**
	 * Taken from the constructor's context and used only for the rank colors.
	 */
	private Resources mRes;
	TextView title;
	TextView subLine1;
	TextView subLine2;
	TextView title_tag;
	ImageView headImage;
	TextView rank;
	View ranklayout;
	View dividView;
	TextView title_num;
	TextView tv_live;
	ImageView laybleImage;//标签
	
	public LayoutAd2_1xN_2(Context context, ViewGroup viewGroup,
			RecomBaseData content) {
		// Has to be assigned before init, because init calls setData, which reads mRes whenever
		// hasRank is set.
		mRes = context.getResources();
		init(context, viewGroup, content);
	}

	private void init(Context context, ViewGroup viewGroup,
			RecomBaseData content) {
		mData = content;
		// Views must exist before setData runs, so inflation comes first.
		initView(context, viewGroup, content.type);
		setData(content);
	}

	private void initView(Context context, ViewGroup viewGroup, int type) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching; the caller adds mView to the parent.
		mView = li.inflate(R.layout.recom_ad2_2_layout, viewGroup, false);
		View cur;
		cur = mView.findViewById(R.id.clickLayout1);
		headImage = (ImageView) cur.findViewById(R.id.headImage);
		laybleImage=(ImageView) cur.findViewById(R.id.layble);
		ranklayout = cur.findViewById(R.id.rank_layout);
		rank = (TextView) cur.findViewById(R.id.rank);
		title = (TextView) cur.findViewById(R.id.title);
		subLine1 = (TextView) cur.findViewById(R.id.subLine1);
		subLine2 = (TextView) cur.findViewById(R.id.subLine2);
		title_tag = (TextView) cur.findViewById(R.id.title_tag);
		title_num = (TextView) cur.findViewById(R.id.title_num);
		tv_live = (TextView) cur.findViewById(R.id.tv_live);
		dividView = mView.findViewById(R.id.divid_view);
		cur.setOnClickListener(itemClick);
		// Only clickLayout1 forwards clicks to the bound data.
		mView.setOnClickListener(null);
	}

	@Override
	public void setData(RecomBaseData rowData) {
		mData = rowData;
		// A null bind hides the row.
		if (mData != null) {
			mView.setVisibility(View.VISIBLE);
			if(mData.hasDivid){
				dividView.setVisibility(View.VISIBLE);
			}
			else{
				dividView.setVisibility(View.GONE);
			}
			
			// Assumes a RecomAdData with a non-empty contentList; only entry 0 is shown.
			ContentBaseData data = ((RecomAdData) mData).contentList
					.get(0);
			String title_temp = data.getTitle();
			// With LogUtils.ShowStyle on, the title reads like "[5]News" for style 5.
			if(LogUtils.ShowStyle){
				title_temp = "[" + data.getStyleType() + "]" + data.getTitle();
			}
			title.setText(title_temp);
			
			// The mapping is crossed: the upper view shows getSubLine2 and the lower view shows
			// getSubLine1.
			subLine1.setText(data.getSubLine2());
			subLine2.setText(data.getSubLine1());
			subLine1.setVisibility(View.VISIBLE);
			
			// Both views are hidden first so a rebound view drops the previous entry's state;
			// tv_live reappears only for Content entries.
			title_num.setVisibility(View.GONE);
			tv_live.setVisibility(View.GONE);
			
			if(data instanceof Content){
				tv_live.setVisibility(View.VISIBLE);
			}
			
			// Every branch below sets laybleImage's visibility and shows subLine2. Show types 1–4
			// use layble1–layble4, 5 reuses layble3, and 0, 9 and any other value hide the label.
			if(data.getshowtype() == 0){
				laybleImage.setVisibility(View.GONE);
				subLine2.setVisibility(View.VISIBLE);
				if(data instanceof ContentGeneralBaseData){
					ContentGeneralBaseData data1=(ContentGeneralBaseData)data;
					// For show type 0, a DjData payload hides subLine1.
					if(data1.data instanceof DjData ){
						if(SolteTroApplication.mContext instanceof SearchActivity){
							subLine2.setVisibility(View.VISIBLE);
						}
						subLine1.setVisibility(View.GONE);
					}
				}
			}else if(data.getshowtype() == 9){
				laybleImage.setVisibility(View.GONE);
				subLine1.setVisibility(View.GONE);
				subLine2.setVisibility(View.VISIBLE);
			}else if(data.getshowtype() == 1){
				CommUtils.setImageViewResource(laybleImage, R.drawable.layble1);
				laybleImage.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
			}else if(data.getshowtype() == 2){
				CommUtils.setImageViewResource(laybleImage, R.drawable.layble2);
				laybleImage.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
			}else if(data.getshowtype() == 3){
				CommUtils.setImageViewResource(laybleImage, R.drawable.layble3);
				laybleImage.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
			}else if(data.getshowtype()==4){
				CommUtils.setImageViewResource(laybleImage, R.drawable.layble4);
				laybleImage.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
			}else if(data.getshowtype()==5){
				CommUtils.setImageViewResource(laybleImage, R.drawable.layble3);
				laybleImage.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
			}else{
				laybleImage.setVisibility(View.GONE);
				subLine2.setVisibility(View.VISIBLE);
			}

			
			int maxTitleWidth = CommUtils.getScreenWidth() - CommUtils.dip2px(mView.getContext(), 110);
			int offset = 0;
			String tag = data.getTagText();
			if(!TextUtils.isEmpty(tag)){
				title_tag.setVisibility(View.VISIBLE);
				title_tag.setBackgroundColor(data.getTagColor());
				title_tag.setText(tag);
				offset = (int)(title_tag.getTextSize() * tag.length());
			}else{
				title_tag.setVisibility(View.GONE);
			}
			
			// Reserves a further 70 dp on top of the tag, e.g. 1080 px at density 3: 750 - (72 +
			// 210) = 468 px for a two-character 36 px tag.
			offset += CommUtils.dip2px(mView.getContext(), 70);
			title.setMaxWidth(maxTitleWidth - offset);
			
			// Content entries take background.pic_url and ContentGeneralBaseData entries take the
			// payload's logo. There is no album-logo fallback here, and other types keep a null
			// URL.
			String ImageUrl = null;
			DisplayImageOptions opt = SolteTroApplication.getAlbumOption();
			int resid = R.drawable.comm_press_bg_recom_icon;
			boolean isDj = false;
			
			//获取背景图片
			if(data instanceof Content){
				Content content = (Content)data;
				ImageUrl = content.background.pic_url;
				if(content.getActionType() == 4){
					isDj = true;
				}
			}else if(data instanceof ContentGeneralBaseData){
				ContentGeneralBaseData content = (ContentGeneralBaseData)data;
				if(content.data != null){
					ImageUrl = ((GeneralBaseData)content.data).logo;
					if(content.data.type == 4){
						isDj = true;
					}
				}
			}
			
			//判断是不是dj
			if(isDj){
				opt = SolteTroApplication.getDjOption();
				resid = R.drawable.comm_press_bg_big_corner;
			}
			
			// The background resource is applied before the image load is requested.
			CommUtils.setViewBackgroundResource(headImage, resid);
			CommUtils.setImage(headImage, ImageUrl, opt);
			
			if (mData.hasRank) {
				ranklayout.setVisibility(View.VISIBLE);
				// The index is zero-based and shown one-based; positions above 20 show an empty
				// rank, e.g. index 20 → 21 → "".
				int index = ((RecomAdData) mData).index + 1;
				String ranks = "";
				if(index <= 20){
					ranks = Integer.toString(index);
				}
				rank.setText(ranks);
				int color = mRes.getColor(R.color.tab_def);
				color = mRes.getColor(R.color.tab_sel);
				rank.setTextColor(color);
			} else {
				ranklayout.setVisibility(View.GONE);
			}
		} else {
			mView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads mData when the click happens, so the latest setData wins, and clicks are ignored while
	 * the bound data is null.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mData != null){
				mData.OnClick(v);
			}
		}
	};
}
