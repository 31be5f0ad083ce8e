/*
 * Builds one recommendation row and binds it to the first entry of a RecomAdData's contentList.
 * The constructor stores the data, inflates the layout and caches its child views, then calls
 * setData. This order matters because setData writes into the cached views. setData can be called
 * again later to rebind the same view, and it sets the title, subtitle, optional tag, head image,
 * rank and arrow for the new data. Clicks on the inner click area go to whichever mData is bound
 * at click time.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LayoutAd2_1xN_1 extends BaseLayout {

	TextView title;
	TextView subtitle;
	TextView title_tag;
	ImageView headImage;
	TextView rank;
	ImageView arrTips;
	View ranklayout;
	View dividView;

	public LayoutAd2_1xN_1(Context context, ViewGroup viewGroup,
			RecomBaseData content) {
		init(context, viewGroup, content);
	}

	private void init(Context context, ViewGroup viewGroup,
			RecomBaseData content) {
		mData = content;
		// Must run before setData, which dereferences the view fields assigned here; the type
		// argument is passed through but initView does not read it.
		initView(context, viewGroup, content.type);
		setData(content);
	}

	private void initView(Context context, ViewGroup viewGroup, int type) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with attachToRoot false, so the caller is responsible for adding mView to the
		// parent.
		mView = li.inflate(R.layout.recom_ad2_1_layout, viewGroup, false);
		View cur;
		cur = mView.findViewById(R.id.clickLayout1);
		headImage = (ImageView) cur.findViewById(R.id.headImage);
		ranklayout = cur.findViewById(R.id.rank_layout);
		rank = (TextView) cur.findViewById(R.id.rank);
		title = (TextView) cur.findViewById(R.id.title);
		subtitle = (TextView) cur.findViewById(R.id.subTitle);
		title_tag = (TextView) cur.findViewById(R.id.title_tag);
		arrTips = (ImageView) cur.findViewById(R.id.arrtips);
		dividView = mView.findViewById(R.id.divid_view);
		cur.setOnClickListener(itemClick);
		// Only the inner clickLayout1 area dispatches clicks to the bound data; the root gets no
		// listener of its own.
		mView.setOnClickListener(null);
	}

	@Override
	public void setData(RecomBaseData rowData) {
		mData = rowData;
		// Binding null hides the whole row instead of leaving stale content visible.
		if (mData != null) {
			mView.setVisibility(View.VISIBLE);
			
			if(mData.hasDivid){
				dividView.setVisibility(View.VISIBLE);
			}
			else{
				dividView.setVisibility(View.GONE);
			}
			
			// Requires mData to be a RecomAdData with at least one content entry; an empty list
			// throws, and only entry 0 is ever shown.
			ContentBaseData data = ((RecomAdData) mData).contentList
					.get(0);
			
			String title_temp = data.getTitle();
			// With LogUtils.ShowStyle on, the style type is put in front of the title, e.g. style
			// 5 and title "News" give "[5]News".
			if(LogUtils.ShowStyle){
				title_temp = "[" + data.getStyleType() + "]" + data.getTitle();
			}
			title.setText(title_temp);
			
			subtitle.setText(data.getSubLine1());
			
			//标签
			String tag = data.getTagText();
			// Title width budget is the screen width minus 110 dp, e.g. 1080 px at density 3 gives
			// 1080 - 330 = 750 px.
			int maxTitleWidth = CommUtils.getScreenWidth() - CommUtils.dip2px(mView.getContext(), 110);
			int offset = 0;
			if(!TextUtils.isEmpty(tag)){
				title_tag.setVisibility(View.VISIBLE);
				title_tag.setBackgroundColor(data.getTagColor());
				title_tag.setText(tag);
				// Approximates the tag width as text size times character count, e.g. 36 px × 2
				// chars = 72, leaving the title 750 - 72 = 678 px.
				offset = (int)(title_tag.getTextSize() * tag.length());
			}else{
				title_tag.setVisibility(View.GONE);
			}
			title.setMaxWidth(maxTitleWidth - offset);
			
			// The image URL depends on the entry's concrete type; any other type keeps a null URL.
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
					// For a ChaptersData entry with an empty logo, the URL falls back to its
					// album's logo.
					if(TextUtils.isEmpty(ImageUrl) && content.data instanceof ChaptersData){
						ChaptersData cData = (ChaptersData)content.data;
						if(cData.album != null){
							ImageUrl = ((AlbumData)cData.album).logo;
						}
					}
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
			
			// The background resource is set before the image load starts, so the background is in
			// place before any image appears.
			CommUtils.setViewBackgroundResource(headImage, resid);
			CommUtils.setImage(headImage, ImageUrl, opt);
			
			if (mData.hasRank) {
				ranklayout.setVisibility(View.VISIBLE);
				// index is zero-based; only positions 1–20 get a number, e.g. index 19 shows "20",
				// index 20 gives 21 and shows an empty rank.
				int index = ((RecomAdData) mData).index + 1;
				String ranks = "";
				if(index <= 20){
					ranks = Integer.toString(index);
				}
				
				rank.setText(ranks);
				
				int color = mView.getContext().getResources().getColor(R.color.tab_def);
				color = mView.getContext().getResources().getColor(R.color.tab_sel);
				rank.setTextColor(color);
				
			} else {
				ranklayout.setVisibility(View.GONE);
			}
			
			// The arrow hint follows hasArr on every bind, so a reused view never keeps an earlier
			// state.
			if(mData.hasArr){
				arrTips.setVisibility(View.VISIBLE);
			}else{
				arrTips.setVisibility(View.GONE);
			}
		} else {
			mView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads mData when the click happens rather than capturing it, so rebinding through setData
	 * changes the click target, and a click after a null bind does nothing.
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
