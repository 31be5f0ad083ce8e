/*
 * Binds one title row from either a RecomTitleData (title, its tag, and the shortcut's text on the
 * right) or the first entry of a RecomAdData (title and tag only). setData first gathers the text,
 * tag, colour and link, then applies them, so each branch fills only what it has and the rest
 * stays empty or hidden. A tap anywhere on the row, not just on the link, runs the data's OnClick.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.utils.ClickUtils;
import cn.privilin.cloudfm.R;

/**
 * Title right above a big picture (type 4): a section title (RecomTitleData, with the tag of the
 * picture below it and its shortcut link on the right) or an item shown as a title line with its
 * tag (a search row). A tap on the
 * row runs the title's shortcut or the item's action.
 */
public class LayoutRecommAdTitle extends BaseLayout {

	private TextView title;
	private TextView title_tag;
	private TextView more;

	public LayoutRecommAdTitle(Context context, ViewGroup parent, RecomBaseData data) {
		mData = data;
		initView(context, parent);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.recom_ad_title_layout, parent, false);
		title = (TextView) mView.findViewById(R.id.title);
		title_tag = (TextView) mView.findViewById(R.id.title_tag);
		more = (TextView) mView.findViewById(R.id.more);
		mView.setOnClickListener(itemClick);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		if (mData == null) {
			mView.setVisibility(View.GONE);
			return;
		}
		mView.setVisibility(View.VISIBLE);
		String text = "";
		String tag = null;
		// This default colour covers data of neither kind; an empty tag keeps the tag view hidden
		// anyway.
		int tagColor = ContentBaseData.convertTagColor(null);
		String link = null;
		if (mData instanceof RecomTitleData) {
			RecomTitleData rtd = (RecomTitleData) mData;
			text = rtd.title;
			tag = rtd.getTagText();
			tagColor = rtd.getTagColor();
			if (rtd.shortcut != null) {
				link = rtd.shortcut.text;
			}
		} else if (mData instanceof RecomAdData && ((RecomAdData) mData).contentList.size() > 0) {
			ContentBaseData c = ((RecomAdData) mData).contentList.get(0);
			text = c.getTitle();
			tag = c.getTagText();
			tagColor = c.getTagColor();
		}
		title.setText(text);
		// The title's own spoken label is a lone no-break space, so the row's description set
		// below carries the spoken text.
		title.setContentDescription("\u00a0");
		if (!TextUtils.isEmpty(tag)) {
			title_tag.setText(tag);
			title_tag.setBackgroundColor(tagColor);
			title_tag.setVisibility(View.VISIBLE);
		} else {
			title_tag.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(link)) {
			more.setText(link);
			more.setVisibility(View.VISIBLE);
		} else {
			more.setVisibility(View.GONE);
		}
		// The row's spoken description is a fixed prefix followed by the title text.
		mView.setContentDescription("\u8fdb\u5165" + text);
	}

	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that ClickUtils counts as a too-fast repeat are dropped, so one action does not
			// start twice.
			if (ClickUtils.isFastDoubleClick()) {
				return;
			}
			if (mData != null) {
				mData.OnClick(v);
			}
		}
	};
}
