/*
 * A single tappable row whose icon and title come from the first content item of a RecomAdData.
 * The constructor inflates the view and binds the data immediately, and setData can rebind it
 * later. Taps go to the bound data's OnClick.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.ClickUtils;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

public class LayoutAllChannel extends BaseLayout {
	private ImageView icon;
	private TextView title;
	/**
	 * Ignores taps that ClickUtils reports as fast repeats, and taps made while no data is bound.
	 */
	public View.OnClickListener moreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ClickUtils.isFastDoubleClick() && mData != null) {
				mData.OnClick(v);
			}

		}
	};

	public LayoutAllChannel(Context context, ViewGroup parent, RecomBaseData td) {
		init(context, parent, td);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData data) {
		initView(context, parent);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent supplies the layout params, but the view is not attached to it; the caller
		// adds mView.
		mView = inflater.inflate(R.layout.all_channel_layout, parent, false);
		icon = (ImageView) mView.findViewById(R.id.icon);
		title = (TextView) mView.findViewById(R.id.title);
		mView.setOnClickListener(moreClick);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;

		if (mData != null) {
			mView.setVisibility(View.VISIBLE);
		} else {
			mView.setVisibility(View.GONE);
			return;
		}

		// Any non-null data must be a RecomAdData, or the cast throws. An empty contentList leaves
		// the previous icon and title in place.
		RecomAdData rtd = (RecomAdData) mData;
		if (rtd.contentList.size() > 0) {
			Content d = (Content) rtd.contentList.get(0);
			CommUtils.setImage(icon, d.background.pic_url,
					SolteTroApplication.getRadioOption());
			String t = d.getTitle();
			title.setText(t);
			// The title gets a non-breaking-space description and the row gets the title text, so
			// a screen reader announces the title once, on the row.
			title.setContentDescription("\u00A0");
			mView.setContentDescription(t);
		}
	}
}
