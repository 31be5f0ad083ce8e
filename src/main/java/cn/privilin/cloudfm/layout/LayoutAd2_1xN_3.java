/*
 * Builds a recommendation row from the first entry of a RecomAdData: title with an optional tag,
 * subtitle, head image, rank and arrow. The constructor stores the data, inflates and caches the
 * views, then calls setData, which can rebind later. When a tag is present, the title is prefixed
 * with enough spaces to clear the tag's measured width instead of having its width limited. Rank
 * numbers 1–3 get a different color from the rest.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextPaint;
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

public class LayoutAd2_1xN_3 extends BaseLayout {
	
	TextView title;
	TextView subtitle;
	TextView title_tag;
	ImageView headImage;
	TextView rank;
	ImageView arrTips;
	View ranklayout;
	View dividView;

	public LayoutAd2_1xN_3(Context context, ViewGroup viewGroup,
			RecomBaseData content) {
		init(context, viewGroup, content);
	}

	private void init(Context context, ViewGroup viewGroup,
			RecomBaseData content) {
		mData = content;
		// Inflation and view lookup must come before setData, which writes into those fields.
		initView(context, viewGroup, content.type);
		setData(content);
	}

	private void initView(Context context, ViewGroup viewGroup, int type) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching; the caller adds mView to its parent.
		mView = li.inflate(R.layout.recom_ad2_3_layout, viewGroup, false);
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
		// Only the inner clickLayout1 dispatches clicks to the bound data.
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
			
			// Needs a RecomAdData with a non-empty contentList; only entry 0 is shown.
			ContentBaseData data = ((RecomAdData) mData).contentList
					.get(0);
			
			// Built here but applied only inside the tag branches below, because the tag branch
			// pads it first.
			String title_temp = data.getTitle();
			if(LogUtils.ShowStyle){
				title_temp = "[" + data.getStyleType() + "]" + data.getTitle();
			}
			
			subtitle.setText(data.getSubLine1());
			
			//标签
			String tag = data.getTagText();
			if(!TextUtils.isEmpty(tag)){
				title_tag.setVisibility(View.VISIBLE);
				title_tag.setBackgroundColor(data.getTagColor());
				title_tag.setText(tag);
				
				// pad the title with spaces so the tag does not cover it
				TextPaint tp = title_tag.getPaint();     
				// Space count is the tag width over one space in the title's paint, plus three,
				// rounded up by the loop condition, e.g. a 60 px tag with a 10 px space gives 9
				// spaces, and 65 px gives 10.
				float l = tp.measureText(tag);
				
				TextPaint tp1 = title.getPaint();     
				float l1 = tp1.measureText(" ");
				StringBuilder sb = new StringBuilder();
				for(int i = 0; i < (l/l1 + 3.0f); i ++){
					sb.append(" ");
				}
				sb.append(title_temp);
				title.setText(sb);
			}else{
				title_tag.setVisibility(View.GONE);
				// With no tag, the title is set unpadded.
				title.setText(title_temp);
			}
			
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
			
			CommUtils.setViewBackgroundResource(headImage, resid);
			CommUtils.setImage(headImage, ImageUrl, opt);
			
			if (mData.hasRank) {
				ranklayout.setVisibility(View.VISIBLE);
				// The index is shown one-based, and positions above 20 show an empty rank.
				int index = ((RecomAdData) mData).index + 1;
				String ranks = "";
				if(index <= 20){
					ranks = Integer.toString(index);
				}
				
				rank.setText(ranks);
				
				int color = mView.getContext().getResources().getColor(R.color.tab_def);
				// Only ranks 1–3 use tab_sel, e.g. index 2 → rank 3 → tab_sel, and index 3 → rank
				// 4 → tab_def.
				if(index <= 3){
					color = mView.getContext().getResources().getColor(R.color.tab_sel);
				}
				rank.setTextColor(color);
				
			} else {
				ranklayout.setVisibility(View.GONE);
			}
			
			// The arrow hint is reset on every bind.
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
	 * Looks up mData at click time, so a rebind changes the target, and a null bind ignores
	 * clicks.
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
