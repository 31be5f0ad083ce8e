/*
 * Builds a row of two LayoutSlide2x1 cells sized from the screen width and fills them from the
 * first two entries of a RecomAdData's contentList. The constructor must run initView before
 * setData, because setData reads the cells and the SP spacing that initView creates. setData can
 * be called again to rebind the same views, and the data's type decides whether the row gets
 * double spacing above, below or both.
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

/**
 * A row of two 2:1 pictures (LayoutSlide2x1), types 9-12: the row's place in its block (one, top,
 * mid, bottom) sets the space above and below it. Each picture runs its own item's action.
 */
public class LayoutRecommAd4 extends BaseLayout {

	public static final int LineCount = 2;

	private ArrayList<LayoutSlide2x1> itemList = new ArrayList<LayoutSlide2x1>();
	/**
	 * Four dp in pixels, set in initView; every margin and padding of the row is a multiple of it.
	 */
	private int SP;

	public LayoutRecommAd4(Context context, ViewGroup parent, RecomBaseData data) {
		mData = data;
		initView(context, parent);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.recom_two_layout, parent, false);
		LinearLayout ll = (LinearLayout) mView;
		SP = CommUtils.dip2px(context, 4);

		// The margins are 2SP outside each end cell and SP on each inner side, 6SP in all. With a
		// 1080 px screen and SP of 12 px, w is (1080 - 72) / 2 = 504, so each cell is 504 x 252.
		int w = (CommUtils.getScreenWidth() - SP * 6) / LineCount;
		for (int i = 0; i < LineCount; i++) {
			LayoutSlide2x1 cell = new LayoutSlide2x1(context, ll, null);
			itemList.add(cell);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w / 2);
			lp.leftMargin = i == 0 ? SP * 2 : SP;
			lp.rightMargin = i == LineCount - 1 ? SP * 2 : SP;
			ll.addView(cell.mView, lp);
			cell.image_layout.getLayoutParams().width = w;
			cell.image_layout.getLayoutParams().height = w / 2;
		}
		// The row itself gets no action; each cell handles its own taps.
		mView.setOnClickListener(null);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		RecomAdData rad = mData instanceof RecomAdData ? (RecomAdData) mData : null;
		for (int i = 0; i < LineCount; i++) {
			ContentBaseData c = null;
			if (rad != null && i < rad.contentList.size()) {
				c = rad.contentList.get(i);
			}
			itemList.get(i).setData(c);
			// an empty second cell keeps its place so the first stays half wide
			if (c == null && rad != null && i > 0) {
				itemList.get(i).mView.setVisibility(android.view.View.INVISIBLE);
			}
		}

		// Mid and any other type keep SP on both sides. One doubles both, top doubles only the
		// top, and bottom doubles only the bottom.
		int top = SP;
		int bottom = SP;
		if (mData != null) {
			switch (mData.type) {
			case RecomBaseData.TypeAd4_one:
				top = SP * 2;
				bottom = SP * 2;
				break;
			case RecomBaseData.TypeAd4_top:
				top = SP * 2;
				break;
			case RecomBaseData.TypeAd4_bottom:
				bottom = SP * 2;
				break;
			default:
				break;
			}
		}
		mView.setPadding(0, top, 0, bottom);
	}
}
