/*
 * A titled row in which content item 0 supplies the title (its category name) and items 1 to 3
 * fill three LayoutCategoryImageItem tiles. The constructor builds the tiles once and setData
 * rebinds them. setData also picks vertical padding from the data's pos.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

import java.util.ArrayList;

public class LayoutCategoryImage extends BaseLayout {
	private ArrayList<LayoutCategoryImageItem> itemList;

	public static final int LineCount = 4;
	TextView title;

	public LayoutCategoryImage(Context context, ViewGroup parent, RecomBaseData rad) {
		itemList = new ArrayList<LayoutCategoryImageItem>();
		init(context, parent, rad);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData rad) {
		mData = rad;
		initView(context, parent);
		setData(rad);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.category_three_image_layout, parent, false);
		title = (TextView)mView.findViewById(R.id.title);
		LinearLayout ll = (LinearLayout) mView;
		int padding = CommUtils.dip2px(context, 4);
		// For example, with padding 12 px on a 1080 px screen: w = (1080 − 24 − 90) / 3 = 322, and
		// the height is 322 × 154 / 222 = 223 after integer division.
		int w = (CommUtils.getScreenWidth() - padding * 2 - padding * 30 / 4) / 3;
		RecomAdData d = (RecomAdData)mData;
		for (int i = 0; i < 4; i++) {
			ContentBaseData c = null;
			if (i < d.contentList.size())
				c = d.contentList.get(i);
			// contentList must have a first item that is a ContentGeneralBaseData, because it is
			// cast and dereferenced for the title.
			if (i == 0) {
				ContentGeneralBaseData cbd = (ContentGeneralBaseData)c;
				title.setText(((GeneralBaseData) cbd.data).name);
			} else {
				LayoutCategoryImageItem rl = new LayoutCategoryImageItem(context, parent, c);
				itemList.add(rl);
				ll.addView(rl.mView);
				rl.mView.getLayoutParams().width = w;
				rl.mView.getLayoutParams().height = w * 154 / 222;
				rl.mView.setPadding(padding, padding, padding, 0);
			}
		}
		mView.setOnClickListener(null);
	}

	@Override
	public void setData(RecomBaseData rad) {
		mData = rad;
		// Data must be a non-null RecomAdData, because pos is read before the null check below.
		RecomAdData d = (RecomAdData) mData;
		int SP = CommUtils.dip2px(mView.getContext(), 4);
		int left = SP, right = SP, top ,bottom;
		// pos 0 gets double padding on top and bottom, pos 1 on top only, pos 3 on bottom only,
		// and any other value single padding; with SP = 12, pos 1 gives top 24 and bottom 12.
		if (d.pos == 0) {
			top = SP*2;
			bottom = SP*2;
		} else if (d.pos == 1) {
			top = SP*2;
			bottom = SP;
		} else if (d.pos == 3) {
			top = SP;
			bottom = SP*2;
		} else {
			top = SP;
			bottom = SP;
		}
		mView.setPadding(left, top, right, bottom);
		for (int i = 0; i < 4; i++) {
			ContentBaseData c = null;
			if (mData != null) {
				if (i < d.contentList.size())
					c = d.contentList.get(i);
			}
			if (i == 0) {
				ContentGeneralBaseData cbd = (ContentGeneralBaseData)c;
				title.setText(((GeneralBaseData) cbd.data).name);
			} else {
				// Tile i − 1 shows item i; a missing item passes null, which hides that tile.
				LayoutCategoryImageItem ri = itemList.get(i - 1);
				ri.setData(c);
			}
		}
	}
	
}
