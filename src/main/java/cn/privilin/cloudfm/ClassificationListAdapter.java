/*
 * Supplies the rows of the category album list from its own copy of the data handed to refresh.
 * The copy is ordered by curSortMode: SORT_LIVE filters it to live albums, and every other mode
 * sorts it in descending order through Comparator_list. getView binds AlbumData rows with a live
 * badge, listener count and click forwarding to the item. NewCategoryData rows are made
 * non-clickable. The activity sets the mode with setCurSortMode, and it takes effect at the next
 * refresh that receives a different list instance.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.NewCategoryData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClassificationListAdapter extends BaseAdapter {
	
	/**
	 * Sort modes, also used as positions in the activity's sort bar.
	 */
	public static final int SORT_ALL = 0;
	public static final int SORT_LIVE = 1;
	public static final int SORT_HOT = 2;
	public static final int SORT_MOST = 3;

	private boolean isTest = false;
	private Context context;
	/**
	 * Owned copy: refresh replaces it with a shallow clone, so sorting or filtering never reorders
	 * the caller's list.
	 */
	private ArrayList<GeneralBaseData> listData = new ArrayList<GeneralBaseData>();

	private ArrayList<TestData> testDatas;
	private int curSortMode = SORT_ALL;

	public ClassificationListAdapter(Context context) {
		this.context = context;
		if (isTest) {
			test();
		}
	}

	@Override
	public int getCount() {
		return isTest ? testDatas.size() : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return isTest ? testDatas.get(position) : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is given; the holder cached in its tag
		// avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album_classification, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
			viewHolder.btn_play = (ImageView) convertView.findViewById(R.id.btn_play);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
			viewHolder.djs = (TextView) convertView.findViewById(R.id.djs);
			viewHolder.intr = (TextView) convertView.findViewById(R.id.intr);
			viewHolder.focus = (TextView) convertView.findViewById(R.id.focus);
			viewHolder.live = (TextView) convertView.findViewById(R.id.live);
			viewHolder.zhiboRenshu = (TextView) convertView.findViewById(R.id.zhibo_renshu_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isTest) {
			TestData d = (TestData) getItem(position);
			viewHolder.focus.setText("" + d.most);

			if (d.live) {
				viewHolder.live.setVisibility(View.VISIBLE);
				viewHolder.zhiboRenshu.setVisibility(View.VISIBLE);
			} else {
				viewHolder.live.setVisibility(View.GONE);
				viewHolder.zhiboRenshu.setVisibility(View.GONE);
			}
		} else {
			final GeneralBaseData data = (GeneralBaseData) getItem(position);
			CommUtils.SetImage(viewHolder.logo, data.logo);
			// The name is trimmed before display.
			viewHolder.title.setText(data.name.trim());
			viewHolder.intr.setText(data.intro);
			if (data instanceof AlbumData) {
				final AlbumData albumData = (AlbumData) data;
				GetChatRoomConData chatRoomConData = albumData.getLiveRoom();
				// A live album with a chat room shows "直播间" and the room count. A live album
				// without one shows "直播中" and hides the count with INVISIBLE, keeping its space.
				// Non-live rows hide both with GONE.
				if (albumData.isLive()) {
					viewHolder.live.setVisibility(View.VISIBLE);
					if (chatRoomConData != null) {
						viewHolder.live.setText("直播间");
						// 直播类
						viewHolder.zhiboRenshu.setVisibility(View.VISIBLE);
						viewHolder.zhiboRenshu.setText(String.valueOf(chatRoomConData.mCount) + "人正在互动");
					} else {
						// 直播类
						viewHolder.live.setText("直播中");
						viewHolder.zhiboRenshu.setVisibility(View.INVISIBLE);
						viewHolder.zhiboRenshu.setText("");
					}
				} else {
					viewHolder.live.setVisibility(View.GONE);
					viewHolder.zhiboRenshu.setVisibility(View.GONE);
				}
				viewHolder.djs.setText(albumData.getDjsName());
				viewHolder.subTitle.setText(albumData.author);
				viewHolder.focus.setText(albumData.favorites_count);
				// The listener is reset on every bind because recycled views keep the listener
				// from their previous row.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						data.onClick(v);
					}
				});
			} else if(data instanceof NewCategoryData){
				// 新分类
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
				viewHolder.live.setVisibility(View.GONE);
				viewHolder.zhiboRenshu.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		ImageView btn_play;
		TextView title;
		TextView subTitle;
		TextView djs;
		TextView intr;
		TextView focus;
		TextView live;
		TextView zhiboRenshu;
	}

	public void refresh(ArrayList<GeneralBaseData> mData) {
		// Passing the adapter's own list does nothing. A null argument empties the list. Any other
		// list is cloned and sorted in the current mode.
		if (mData != null && mData != listData) {
			listData = (ArrayList<GeneralBaseData>) mData.clone();
			sort(curSortMode);
			notifyDataSetChanged();
		} else if (mData == null) {
			listData.clear();
			notifyDataSetChanged();
		}
	}

	private void test() {
		if (testDatas == null) {
			testDatas = new ArrayList<ClassificationListAdapter.TestData>();
			for (int i = 0; i < 10; i++) {
				TestData d = new TestData();
				d.most = (int) (Math.random() * 100);
				d.hot = (int) (Math.random() * 100);
				d.live = (i % 3 == 0);
				testDatas.add(d);
			}
		}
	}

	private void sort(int pos) {
		if (curSortMode != pos) {
			curSortMode = pos;
		}
		// SORT_LIVE keeps only live AlbumData items. For example, 5 items with 2 live albums give
		// 2 rows. The full list returns only when refresh is given data again.
		if (pos == SORT_LIVE) {
			listData = getLiveData();
		} else {
			sortListData();
		}
		notifyDataSetChanged();
	}

	private ArrayList<GeneralBaseData> getLiveData() {
		ArrayList<GeneralBaseData> data = new ArrayList<GeneralBaseData>();
		for (GeneralBaseData info : listData) {
			if (info instanceof AlbumData) {
				if (((AlbumData) info).isLive()) {
					data.add(info);
				}
			}
		}
		return data;
	}

	/**
	 * 里面会根据mode自行进行排序处理
	 */
	private void sortListData() {
		if (isTest) {
			Collections.sort(testDatas, new Comparator_list());
		} else {
			Collections.sort(listData, new Comparator_list());
		}
	}

	class TestData {
		int most;
		int hot;
		boolean live;
	}

	/**
	 * 排序
	 * 
	 */
	class Comparator_list implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			double l = 0, r = 0;
			if (isTest){
				TestData tl = (TestData) arg0;
				TestData tr = (TestData) arg1;
				if (curSortMode == SORT_HOT) {
					l = tl.hot;
					r = tr.hot;
				} else if (curSortMode == SORT_LIVE) {
					l = tl.live ? 1 : 0;
					r = tr.live ? 1 : 0;
				} else if (curSortMode == SORT_MOST) {
					l = tl.most;
					r = tr.most;
				}
			} else if (arg0 instanceof AlbumData && arg1 instanceof AlbumData){
				AlbumData tl = (AlbumData) arg0;
				AlbumData tr = (AlbumData) arg1;
				if (curSortMode == SORT_HOT) {
					l = Integer.valueOf(tl.favorites_count_);
					r = Integer.valueOf(tr.favorites_count_);
				} else if (curSortMode == SORT_LIVE) {
					l = tl.isLive() ? 1 : 0;
					r = tr.isLive() ? 1 : 0;
				} else if (curSortMode == SORT_MOST) {
					l = CommUtils.dateConverToLongTime(tl.uptime);
					r = CommUtils.dateConverToLongTime(tr.uptime);
				} else if(curSortMode == SORT_ALL){
					l = CommUtils.dateConverToLongTime(tl.listened_count);
					r = CommUtils.dateConverToLongTime(tr.listened_count);
				}
			} else {
				return 0;
			}

			if (l > r)
				return -1;
			else if (l < r)
				return 1;
			else
				return 0;
		}
	}

	/**
	 * Only stores the mode; the list is re-sorted at the next refresh that receives a different
	 * list instance.
	 */
	public void setCurSortMode(int curSortMode) {
		this.curSortMode = curSortMode;
	}

}
