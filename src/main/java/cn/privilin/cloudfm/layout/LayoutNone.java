/*
 * Placeholder recommendation row for unsupported data types. The constructor inflates a title
 * layout into mView, and setData writes the record's numeric type into the title, so type 7 shows
 * "NotSupport type: 7".
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.privilin.cloudfm.R;

/**
 * 不支持的类型的占位布局
 * 
 */
public class LayoutNone extends BaseLayout {
	private TextView title;

	public LayoutNone(Context context, ViewGroup parent, RecomBaseData td) {
		init(context, parent, td);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData td) {
		initView(context, parent);
		setData(td);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.recom_ad_title_layout, parent, false);
		title = (TextView) mView.findViewById(R.id.title);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		// A null record is still stored in mData, but the title keeps its inflated text.
		if (null != mData) {
			title.setText("NotSupport type: " + Integer.toString(mData.type));
		}
	}
}
