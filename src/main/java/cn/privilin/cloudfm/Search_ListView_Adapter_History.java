/*
 * Fills the search page's suggestion list with rows chosen by each item's type: 0 for hot-search
 * words, 1 for the history title row and 2 for past search words. A screen-orientation flag from
 * the application picks one of two layout sets; the second fits eight hot words and up to three
 * history words per row. Each word view carries its word as its tag and uses this adapter as its
 * click listener. A tap records the word in the fragment's history, opens SearchActivity with it
 * as "kwd" and finishes the fragment, while tapping the title row asks the fragment to clear the
 * history.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.privilin.cloudfm.bean.SearchListItemData;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.util.ArrayList;
import java.util.Random;

public class Search_ListView_Adapter_History extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Holds the caller's list by reference, and rows are read from it by position.
	 */
	ArrayList<SearchListItemData> listData = new ArrayList<SearchListItemData>();
	private Context mContext;
	/**
	 * Receives history changes and is finished once a word is chosen.
	 */
	private SearchFragment_Child fragment;

	public Search_ListView_Adapter_History(Context c,
			ArrayList<SearchListItemData> listData,
			SearchFragment_Child fragment) {
		mContext = c;
		this.listData = listData;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final SearchListItemData data = listData.get(position);
		// When true, hot rows use three slots and history rows one; when false, the _hor layouts
		// are used.
		if (SolteTroApplication.getScreenOrientation() == true) {
			switch (data.type) {
			case 0: {// 热门搜索
				HotHolder holder = null;
				// Rows of different types share recycled views, so each case reuses convertView
				// only when its tag is that case's holder; otherwise it inflates its own layout.
				if (view != null) {
					Object object = view.getTag();
					if (object != null && object instanceof HotHolder) {
						holder = (HotHolder) object;
					}
				}
				if (holder == null) {
					holder = new HotHolder();
					view = View.inflate(mContext, R.layout.item_hot_search,
							null);
					holder.text1 = (TextView) view.findViewById(R.id.text1);
					holder.text2 = (TextView) view.findViewById(R.id.text2);
					holder.text3 = (TextView) view.findViewById(R.id.text3);
					view.setTag(holder);
				}
				// Each hot word gets a colour from getTextColor, drawn again on every bind, so a
				// row's colours can change when it scrolls back into view.
				holder.text1.setText(data.title1);
				holder.text1.setTextColor(getTextColor());
				holder.text2.setText(data.title2);
				holder.text2.setTextColor(getTextColor());
				holder.text3.setText(data.title3);
				holder.text3.setTextColor(getTextColor());
				// The tag holds the word that onClick sends as the search keyword.
				holder.text1.setTag(data.title1);
				holder.text2.setTag(data.title2);
				holder.text3.setTag(data.title3);
				holder.text1.setOnClickListener(this);
				holder.text2.setOnClickListener(this);
				holder.text3.setOnClickListener(this);
			}
				break;
			case 1: {// 搜索历史
				TitleHolder holder = null;
				if (view != null) {
					Object object = view.getTag();
					if (object != null && object instanceof TitleHolder) {
						holder = (TitleHolder) object;
					}
				}
				if (holder == null) {
					holder = new TitleHolder();
					view = View.inflate(mContext, R.layout.item_title_search,
							null);
					holder.text = (TextView) view.findViewById(R.id.text);
					view.setTag(holder);
				}
				holder.text.setText(data.title1);

				// The title row gets its own listener, which clears the whole history instead of
				// starting a search.
				holder.text.setClickable(true);
				holder.text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fragment.clearHistory();
					}
				});

			}

				break;
			case 2: {// 历史搜索词条
				HistoryHolder holder = null;
				if (view != null) {
					Object object = view.getTag();
					if (object != null && object instanceof HistoryHolder) {
						holder = (HistoryHolder) object;
					}
				}
				if (holder == null) {
					holder = new HistoryHolder();
					view = View.inflate(mContext,
							R.layout.search_listview_item_history, null);
					holder.text = (TextView) view.findViewById(R.id.text);
					view.setTag(holder);
				}
				holder.text.setText(data.title1);
				holder.text.setTag(data.title1);
				holder.text.setOnClickListener(this);
			}
				break;
			}
		} else {
			switch (data.type) {
			case 0: {// 热门搜索
				HotHolderHor holder = null;
				if (view != null) {
					Object object = view.getTag();
					if (object != null && object instanceof HotHolderHor) {
						holder = (HotHolderHor) object;
					}
				}
				if (holder == null) {
					holder = new HotHolderHor();
					view = View.inflate(mContext,
							R.layout.item_hot_search_hor, null);
					holder.text1 = (TextView) view.findViewById(R.id.text1);
					holder.text2 = (TextView) view.findViewById(R.id.text2);
					holder.text3 = (TextView) view.findViewById(R.id.text3);
					holder.text4 = (TextView) view.findViewById(R.id.text4);
					holder.text5 = (TextView) view.findViewById(R.id.text5);
					holder.text6 = (TextView) view.findViewById(R.id.text6);
					holder.text7 = (TextView) view.findViewById(R.id.text7);
					holder.text8 = (TextView) view.findViewById(R.id.text8);
					view.setTag(holder);
				}
				// SetText hides slots whose word is empty, so a row with fewer than eight hot
				// words shows only its filled slots.
				SetText(holder.text1, data.title1);
				SetText(holder.text2, data.title2);
				SetText(holder.text3, data.title3);
				SetText(holder.text4, data.title4);
				SetText(holder.text5, data.title5);
				SetText(holder.text6, data.title6);
				SetText(holder.text7, data.title7);
				SetText(holder.text8, data.title8);
				holder.text1.setTag(data.title1);
				holder.text2.setTag(data.title2);
				holder.text3.setTag(data.title3);
				holder.text4.setTag(data.title4);
				holder.text5.setTag(data.title5);
				holder.text6.setTag(data.title6);
				holder.text7.setTag(data.title7);
				holder.text8.setTag(data.title8);
				holder.text1.setOnClickListener(this);
				holder.text2.setOnClickListener(this);
				holder.text3.setOnClickListener(this);
				holder.text4.setOnClickListener(this);
				holder.text5.setOnClickListener(this);
				holder.text6.setOnClickListener(this);
				holder.text7.setOnClickListener(this);
				holder.text8.setOnClickListener(this);

			}
				break;
			case 1: {// 搜索历史
				TitleHolder holder = null;
				if (view != null) {
					Object object = view.getTag();
					if (object != null && object instanceof TitleHolder) {
						holder = (TitleHolder) object;
					}
				}
				if (holder == null) {
					holder = new TitleHolder();
					view = View.inflate(mContext, R.layout.item_title_search,
							null);
					holder.text = (TextView) view.findViewById(R.id.text);
					view.setTag(holder);
				}
				holder.text.setText(data.title1);
				holder.text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fragment.clearHistory();
					}
				});
			}
				break;
			case 2: {// 历史搜索词条
				HistoryHolderHor holder = null;
				if (view != null) {
					Object object = view.getTag();
					if (object != null && object instanceof HistoryHolderHor) {
						holder = (HistoryHolderHor) object;
					}
				}
				if (holder == null) {
					holder = new HistoryHolderHor();
					view = View.inflate(mContext,
							R.layout.search_listview_item_history_hor, null);

					holder.text1 = (TextView) view.findViewById(R.id.text1);
					holder.text2 = (TextView) view.findViewById(R.id.text2);
					holder.text3 = (TextView) view.findViewById(R.id.text3);
					view.setTag(holder);
				}
				// The branches cover rows with three, two or one words filled from the left. Empty
				// trailing slots get a null listener so tapping them starts no search.
				if (!(data.title1.equals("")) && !(data.title2.equals(""))
						&& !(data.title3.equals(""))) {
					holder.text1.setText(data.title1);
					holder.text2.setText(data.title2);
					holder.text3.setText(data.title3);
					holder.text1.setTag(data.title1);
					holder.text2.setTag(data.title2);
					holder.text3.setTag(data.title3);
					holder.text1.setOnClickListener(this);
					holder.text2.setOnClickListener(this);
					holder.text3.setOnClickListener(this);
				} else if (!(data.title1.equals("")) && !(data.title2.equals(""))
						&& (data.title3.equals(""))) {
					holder.text1.setText(data.title1);
					holder.text2.setText(data.title2);
					holder.text3.setText(data.title3);
					holder.text1.setTag(data.title1);
					holder.text2.setTag(data.title2);
					holder.text3.setTag(data.title3);
					holder.text1.setOnClickListener(this);
					holder.text2.setOnClickListener(this);
					holder.text3.setOnClickListener(null);

				} else if (!(data.title1.equals("")) && (data.title2.equals(""))
						&& (data.title3.equals(""))) {

					holder.text1.setText(data.title1);
					holder.text2.setText(data.title2);
					holder.text3.setText(data.title3);
					holder.text1.setTag(data.title1);
					holder.text2.setTag(data.title2);
					holder.text3.setTag(data.title3);
					holder.text1.setOnClickListener(this);
					holder.text2.setOnClickListener(null);
					holder.text3.setOnClickListener(null);
				}
			}
				break;
			}
		}
		return view;
	}

	private class HotHolder {
		TextView text1;
		TextView text2;
		TextView text3;
	}

	private class TitleHolder {
		TextView text;
		Button delete;
	}

	private class HistoryHolder {
		TextView text;
	}

	private class HotHolderHor {
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView text5;
		TextView text6;
		TextView text7;
		TextView text8;
	}

	private class HistoryHolderHor {
		TextView text1;
		TextView text2;
		TextView text3;
	}

	/**
	 * An empty string hides the view; any other text makes it visible again, which a recycled row
	 * that was hidden before needs.
	 */
	private void SetText(TextView textView, String str) {
		if (str.equals("")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(str);
		}
	}

	// picks one of the text colours at random and resolves it to a colour value
	private int getTextColor() {
		int i = R.color.grey;
		Random ran = new Random();
		// nextInt(5) gives 0 to 4: grey for 0 and 1, text_color for 2 and 3, and text_noblack for
		// 4. So grey and text_color each come up two times in five, and text_noblack one time in
		// five.
		int j = ran.nextInt(5);
		switch (j) {
		case 0:
			i = R.color.grey;
			break;
		case 1:
			i = R.color.grey;
			break;
		case 2:
			i = R.color.text_color;
			break;
		case 3:
			i = R.color.text_color;
			break;
		case 4:
			i = R.color.text_noblack;
			break;
		}
		// The resource id is turned into a colour value because setTextColor takes a colour, not a
		// resource id.
		return mContext.getResources().getColor(i);
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored; a tagged view must carry a String, which is the word it
		// shows.
		if (v.getTag() != null) {
			String searchCondition = (String) v.getTag();
			// The word is saved to history before SearchActivity starts with it as "kwd", and the
			// fragment is finished afterwards.
			fragment.addHistory(searchCondition);

			Intent intent = new Intent();
			intent.setClass(mContext, SearchActivity.class);
			intent.putExtra("kwd", searchCondition);
			ActivityUtils.startActivity(mContext, intent);
			fragment.finish();
		}
	}
}
