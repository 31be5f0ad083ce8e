/*
 * Shows a category header and a flow of tag chips for a RecomAdData group, then sizes the tag
 * container by estimating how many rows the chips wrap into. setData stores the group and rebuilds
 * everything in showTagView. Entries that are ContentGeneralBaseData set the header title, and
 * every other entry becomes a green tag TextView. The container's height is then set explicitly
 * from that estimate.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.XCFlowLayout;

import java.util.ArrayList;

public class LayoutCategoryLabel extends BaseLayout {

	TextView  title;
	private XCFlowLayout tagLayout;
	public LayoutCategoryLabel(Context context, ViewGroup parent, RecomBaseData rad) {
		init(context, parent, rad);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData rad) {
		mData = rad;
		this.initView(context, parent);
		this.setData(rad);
	}

	/**
	 * Clears the old tags first so repeated setData calls don't stack chips; mData must be a
	 * RecomAdData or the cast below throws.
	 */
	private void showTagView() {
		tagLayout.removeAllViews();
		RecomAdData d = (RecomAdData)mData;
		
		ArrayList<ContentBaseData> data = d.contentList;
		
		if(data != null && data.size() > 0){
			// One params object is shared by every tag, and its margins are raw pixels, not dp.
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 8;
			lp.rightMargin = 8;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			
			for(int i = 0; i < data.size(); i++) {
				ContentBaseData c = data.get(i);
				if(c instanceof ContentGeneralBaseData) {
					ContentGeneralBaseData cbd = (ContentGeneralBaseData)c;
					// If several such entries exist, the last one sets the title.
					title.setText(((GeneralBaseData)cbd.data).name);
				}else {
					String name = c.getTitle();
					TextView view = new TextView(mView.getContext());
					view.setText(name);
					view.setBackgroundResource(R.drawable.searchhotbg);
					view.setTextColor(Color.parseColor("#52c276"));
					view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
					tagLayout.addView(view, lp);
				}
			}

			// The height starts at one row when there is a tag: the first tag's unconstrained height plus 10.
			int w1 = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED); 
			int h1 = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED); 
			TextView text1 = (TextView)tagLayout.getChildAt(0);
			int hight = 0;
			// text1 is null when every entry only set the title and no tag was added; the height
			// then stays 0.
			if(text1 != null) {
				text1.measure(w1, h1);
				hight = text1.getMeasuredHeight() + 10;
			}
			int lineWidth = 0;
			int width = CommUtils.getScreenWidth();
			// Greedy row count: tag widths are summed, and when the sum passes the screen width
			// minus 20, a row is added and the sum restarts at this tag's width. Example: screen
			// 720 and three tags of 300 give sums 300, 600, then 900 > 700, so a second row is
			// counted and the sum becomes 300. Margins are not included.
			for(int i = 0; i < tagLayout.getChildCount(); i++) {
				int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED); 
				int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED); 
				TextView text = (TextView)tagLayout.getChildAt(i);
				text.measure(w, h);
				lineWidth += text.getMeasuredWidth();
				if(width - 20 < lineWidth) {
					hight += text.getMeasuredHeight() + 10;
					lineWidth = text.getMeasuredWidth();
				}
			}		
			// The container gets its layout params from the inflated XML, so they are present
			// here.
			ViewGroup.LayoutParams params = tagLayout.getLayoutParams();
			params.height = hight;
			tagLayout.setLayoutParams(params);
		}
	}

	private void initView(Context context, ViewGroup parent){
		mView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.category_label_layout, parent, false);
		title = (TextView)mView.findViewById(R.id.title);
		tagLayout = (XCFlowLayout)mView.findViewById(R.id.labellayout);
		mView.setOnClickListener(null);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		showTagView();
	}

}
