/*
 * Shows the "mine" entries from MineItemKeeper in a drag-sortable list, and tapping an entry runs
 * that entry's own click listener. The sort button switches sort mode, which turns on dragging and
 * swaps each row's arrow for a drag handle. drop reorders the adapter's list in place, and that
 * order is written back to MineItemKeeper when the user taps "完成". A guide image appears
 * automatically once, on the first visit, and again on request.
 */
package cn.privilin.cloudfm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.dslv.DragSortListView;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.MineItemData;
import cn.soltetro.utils.MineItemKeeper;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

public class MineMoreActivity extends BaseFragmentActivity implements
		DragSortListView.DragSortListener {

	private listAdapter mAdapter;
	private DragSortListView mListView;
	private TextView mTextView;
	private boolean isSortState = false;
	private ImageView mGuideView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_minemore);
		initUI();
	}

	private void initUI() {
		initTitleBar();
		setTitle("我的");
		mRight2Btn.setVisibility(View.GONE);
		
		// The default of true makes the guide appear on the first visit; the stored false keeps it
		// from appearing again.
		boolean b = PrefUtils.getPrefBoolean(this, "minemore_guide", true);
		if(b){
			updateGuideView(b);
			PrefUtils.setPrefBoolean(this, "minemore_guide", !b);
		}

		mTextView = (TextView) findViewById(R.id.sort);
		mListView = (DragSortListView) findViewById(R.id.listView);
		mListView.setDragSortListener(this);

		mAdapter = new listAdapter();
		mListView.setAdapter(mAdapter);
		changeSortState(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while sorting so that a drag does not also open an entry.
				if (!isSortState) {
					mAdapter.getItem(position).getClickListener().onClick(view);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class listAdapter extends BaseAdapter {

		private ArrayList<MineItemData> listData = new ArrayList<MineItemData>();

		public listAdapter() {
			listData = MineItemKeeper.getInstance().getData();
		}

		protected void updateList(ArrayList<MineItemData> list) {
			listData = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public MineItemData getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every call rebinds the text, the icon and the trailing image.
			if (null == convertView) {
				convertView = LayoutInflater.from(MineMoreActivity.this)
						.inflate(R.layout.item_mine_more, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.item_text);
			MineItemData data = getItem(position);
			tv.setText(data.getText());
			Drawable nav_up = MineMoreActivity.this.getResources().getDrawable(
					data.getDrawableId());
			// setCompoundDrawables draws with the drawable's bounds, so they are set to its
			// minimum size first.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(nav_up, null, null, null);

			ImageView iv = (ImageView) convertView.findViewById(R.id.sort);
			if (isSortState) {
				CommUtils.setCacheImageResource(iv, R.drawable.col_drag);
			} else {
				CommUtils.setCacheImageResource(iv,
						R.drawable.image_arraw_right);
			}
			return convertView;
		}

	}

	public void xmlClick(View v) {
		switch (v.getId()) {
		case R.id.sort:
			if (isSortState) {
				// 若点击完成处理
				MineItemKeeper.getInstance().updateList(mAdapter.listData);
			}
			changeSortState(!isSortState ? true : false);
			break;
		case R.id.question:
			updateGuideView(true);
			break;
		case R.id.guide:
			updateGuideView(false);
			break;
		default:
			break;
		}
	}

	private void changeSortState(boolean isSort) {
		// Does nothing if the mode doesn't change; otherwise it updates the label and drag
		// enabling, and redraws rows so their trailing icons switch.
		if (isSort != isSortState) {
			isSortState = isSort;
			mTextView.setText(isSortState ? "完成" : "排序");
			mListView.setDragEnabled(isSortState);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void updateGuideView(boolean isShow){
		if(isShow){
			if(mGuideView == null){
				mGuideView = (ImageView) findViewById(R.id.guide);
			}
			mGuideView.setVisibility(View.VISIBLE);
		}else{
			if(mGuideView != null){	
				mGuideView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void drop(int from, int to) {
		// Removes the moved item, then inserts it at the target index. Example: [A,B,C] with from
		// 0 and to 2 becomes [B,C], then [B,C,A].
		ArrayList<MineItemData> list = (ArrayList<MineItemData>) mAdapter.listData;
		MineItemData fData = list.get(from);
		list.remove(fData);
		list.add(to, fData);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void drag(int from, int to) {
	}

	@Override
	public void remove(int which) {
	}

}
