/*
 * Binds one ranked text row. The first entry of a RecomAdData's contentList gives the title, an
 * optional coloured tag and an optional sub line, and the data's flags decide the divider and the
 * rank number. The constructor inflates and finds the views before setData fills them, and setData
 * hides the whole row when there is no entry.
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
import cn.privilin.cloudfm.R;

/**
 * Ranked text row ("word" layout, type 13): the place in the list (index + 1, the first three
 * highlighted), the title with its tag, and the sub line. A tap runs the item's action.
 */
public class LayoutRecommAd5 extends BaseLayout {

	private TextView rank;
	private TextView title;
	private TextView title_tag;
	private TextView subTitle;
	private View dividView;

	public LayoutRecommAd5(Context context, ViewGroup parent, RecomBaseData data) {
		mData = data;
		initView(context, parent);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.recom_ad5_layout, parent, false);
		rank = (TextView) mView.findViewById(R.id.rank);
		title = (TextView) mView.findViewById(R.id.title);
		title_tag = (TextView) mView.findViewById(R.id.title_tag);
		subTitle = (TextView) mView.findViewById(R.id.subTitle);
		dividView = mView.findViewById(R.id.divid_view);
		mView.setOnClickListener(itemClick);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		ContentBaseData c = null;
		// Only the first entry is used; data of another kind or an empty list leaves c null.
		if (mData instanceof RecomAdData && ((RecomAdData) mData).contentList.size() > 0) {
			c = ((RecomAdData) mData).contentList.get(0);
		}
		if (c == null) {
			mView.setVisibility(View.GONE);
			return;
		}
		mView.setVisibility(View.VISIBLE);
		dividView.setVisibility(mData.hasDivid ? View.VISIBLE : View.GONE);

		if (mData.hasRank) {
			// The rank is the zero-based index plus one: index 0 shows "1" in tab_sel and index 3
			// shows "4" in tab_def. A rank above MaxRankCount shows empty text but keeps its slot.
			int index = ((RecomAdData) mData).index + 1;
			rank.setVisibility(View.VISIBLE);
			rank.setText(index <= MaxRankCount ? Integer.toString(index) : "");
			rank.setTextColor(mView.getContext().getResources().getColor(
					index <= 3 ? R.color.tab_sel : R.color.tab_def));
		} else {
			rank.setVisibility(View.GONE);
		}

		title.setText(c.getTitle());
		String tag = c.getTagText();
		// The tag view shows only for a non-empty tag, taking the item's own background colour.
		if (!TextUtils.isEmpty(tag)) {
			title_tag.setText(tag);
			title_tag.setBackgroundColor(c.getTagColor());
			title_tag.setVisibility(View.VISIBLE);
		} else {
			title_tag.setVisibility(View.GONE);
		}
		String sub = c.getSubLine1();
		if (TextUtils.isEmpty(sub)) {
			subTitle.setVisibility(View.GONE);
		} else {
			subTitle.setText(sub);
			subTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initView attaches it. It reads mData at tap time, so a rebound row acts on its new data.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mData != null) {
				mData.OnClick(v);
			}
		}
	};
}
