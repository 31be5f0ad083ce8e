/*
 * A horizontal row of LineCount LayoutCategoryItem cells, each bound to the content item at the
 * same index of a RecomAdData. The constructor creates and sizes the items once; setData rebinds
 * those same items and passes null for slots with no content.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

import java.util.ArrayList;

public class LayoutCategoryCell extends BaseLayout {
	private ArrayList<LayoutCategoryItem> itemList;

	/**
	 * setData indexes itemList up to this count, so it must match the number of items initView
	 * creates.
	 */
	public static final int LineCount = 2;

	public LayoutCategoryCell(Context context, ViewGroup parent, RecomBaseData rad) {
		itemList = new ArrayList<LayoutCategoryItem>();
		init(context, parent, rad);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData data) {
		mData = data;
		initView(context, parent, data.type);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent, int type) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int SP = CommUtils.dip2px(context, 4);
		mView = inflater.inflate(R.layout.recom_two_layout, parent, false);

		int offH = SP * 2;

		LinearLayout ll = (LinearLayout) mView;

		int sw = CommUtils.getScreenWidth();
		// For example, on a 1080 px screen where 4 dp is 12 px: w = (1080 − 24) / 2 = 528, and the
		// height below is (528 − 24) / 2 + 24 = 276.
		int w = (sw - SP * 2) / 2;
		
		// Unlike setData, this cast needs the constructor's data to be a non-null RecomAdData.
		RecomAdData rad = (RecomAdData)mData;
		for (int i = 0; i < LineCount; i++) {
			ContentBaseData d = null; 
			if (i < rad.contentList.size())
				d = rad.contentList.get(i);
			LayoutCategoryItem rl = new LayoutCategoryItem(context, parent, d);
			itemList.add(rl);
			ll.addView(rl.mView);
			ViewGroup.LayoutParams lp = rl.mView.getLayoutParams();
			// If an item view has no layout params, its inflated size is kept.
			if (lp != null) {
				lp.width = w;
				lp.height = (w - SP * 2) / 2 + offH;
			}
		}
		mView.setOnClickListener(null);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		for (int i = 0; i < LineCount; i++) {
			LayoutCategoryItem la = itemList.get(i);
			ContentBaseData d = null;
			// With null data, every item receives null.
			if (mData != null) {
				RecomAdData rad = (RecomAdData)mData;
				if (i < rad.contentList.size())
					d = rad.contentList.get(i);
			}
			la.setData(d);
		}
	}
}
