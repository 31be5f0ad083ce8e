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
 * A row of three DJ cells (LayoutDj, type 2): avatar and two lines each; a cell past the row's
 * data is hidden. Each cell runs its own DJ's action.
 */
public class LayoutRecommDj extends BaseLayout {

	public final static int LineCount = 3;

	private ArrayList<LayoutDj> itemList = new ArrayList<LayoutDj>();

	public LayoutRecommDj(Context context, ViewGroup parent, RecomBaseData data) {
		mData = data;
		initView(context, parent);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.recom_three_layout, parent, false);
		LinearLayout ll = (LinearLayout) mView;
		int padding = CommUtils.dip2px(context, 4);
		ll.setPadding(padding, padding, padding, padding);
		for (int i = 0; i < LineCount; i++) {
			// LayoutDj sizes itself to a third of the screen from the params the parent gives it
			LayoutDj cell = new LayoutDj(context, ll, null);
			itemList.add(cell);
			ll.addView(cell.mView);
		}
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
			if (c == null && rad != null) {
				// keep the slot so the row's cells stay in columns
				itemList.get(i).mView.setVisibility(android.view.View.INVISIBLE);
			}
		}
	}
}
