/*
 * Shows one collection type from the local table. Tapping, long pressing and the more button drive
 * an edit mode whose marks live on the beans (mIsDelete) in mList. mList feeds the adapter and is
 * swapped for a fresh copy by updateCollectionList, which carries marks across by rid. Changes of
 * edit state and marks are reported to whichever collection activity hosts the fragment, found by
 * instanceof; with any other host only mSelectCheck is updated. Subclasses change the collection
 * type, layouts, opening, playing check, sub line and extra row views through the protected hooks.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.privilin.cloudfm.bean.CollectionBean;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

/**
 * The favourite radios (collection type "radio") of MineCollecionActivity: tap plays the list from
 * that radio, long press enters edit mode, the row's more button opens the host's radio menu. In
 * edit mode rows are marked, and delete removes the marked ones after a confirm. The host's
 * select-all box and count follow the marks. CollectionFragment_Child_Album reuses it for albums.
 */
@SuppressLint("ValidFragment")
public class CollectionFragment_Child extends BaseFragment {

	/**
	 * Select-all box used only when the host is neither collection activity; it is null when the
	 * no-argument constructor made this fragment.
	 */
	protected CheckBox mSelectCheck;
	protected ListView mListView;
	protected ImageView mNothing;
	protected CollectAdapter mAdapter;
	/**
	 * Rows shown by the adapter; updateCollectionList replaces this list rather than changing it
	 * in place.
	 */
	protected ArrayList<CollectionBean> mList = new ArrayList<CollectionBean>();
	/**
	 * While true, a tap toggles a row's mark instead of opening it, and rows show a check image
	 * instead of the more button.
	 */
	protected boolean mIsEdit = false;

	/**
	 * The framework re-creates fragments through this constructor; a fragment made this way has no
	 * mSelectCheck.
	 */
	public CollectionFragment_Child() {
	}

	public CollectionFragment_Child(CheckBox selectCheck) {
		mSelectCheck = selectCheck;
	}

	/** The collection type this list shows. */
	protected String getCollType() {
		// This and the two layout getters are what CollectionFragment_Child_Album overrides to
		// reuse the whole list logic.
		return CollectionBean.TYPE_RADIO;
	}

	protected int getLayoutId() {
		return R.layout.collection_center_child_3;
	}

	protected int getItemLayoutId() {
		return R.layout.coll_radio_edit_item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		mListView = (ListView) v.findViewById(R.id.listView);
		mNothing = (ImageView) v.findViewById(R.id.nothing);
		mAdapter = new CollectAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position outside the current list is ignored.
				if (position < 0 || position >= mList.size()) {
					return;
				}
				CollectionBean b = mList.get(position);
				if (mIsEdit) {
					// In edit mode a tap flips the row's mark, redraws, and reports the new
					// all-marked state and count to the host.
					b.mIsDelete = !b.mIsDelete;
					mAdapter.notifyDataSetChanged();
					syncSelect();
				} else {
					onItemOpen(b, position, view);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mIsEdit) {
					// A long press only starts edit mode, never leaves it; returning true consumes
					// the press.
					hostInToEdit();
				}
				return true;
			}
		});
		// The list is filled from the table as soon as the view exists.
		updateCollectionList();
		return v;
	}

	/** Opens (plays) a row outside edit mode. */
	protected void onItemOpen(CollectionBean b, int position, View view) {
		// The player gets every row of the list in order, plus the tapped position to start from.
		RadioListData list = new RadioListData();
		for (CollectionBean c : mList) {
			list.mList.add(c.toRadioData());
		}
		ActivityUtils.startPlayActivity(getActivity(), list, position, view, true);
	}

	/** Re-reads the collections from the table. */
	public void updateCollectionList() {
		// Falls back to the application context when the fragment is detached; if that is null
		// too, nothing is reloaded.
		Context c = getActivity() != null ? getActivity() : SolteTroApplication.mContext;
		if (c == null) {
			return;
		}
		ArrayList<CollectionBean> fresh = CollectionManager.getInstance().getCollList(
				DatabaseHelper.getInstance(c.getApplicationContext()), getCollType());
		// marks survive a reload
		for (CollectionBean n : fresh) {
			// Marks are matched by rid: if the old list had A and C marked and the reload returns
			// A and B, only A stays marked.
			for (CollectionBean o : mList) {
				if (o.mIsDelete && o.rid.equals(n.rid)) {
					n.mIsDelete = true;
					break;
				}
			}
		}
		mList = fresh;
		// A reload that leaves nothing to mark ends edit mode here and tells the host.
		if (mIsEdit && mList.size() == 0) {
			mIsEdit = false;
			hostExitEdit();
		}
		notifyDataSetChanged();
		// Runs after the redraw so the host's count matches the reloaded marks; a marked row that
		// vanished is no longer counted.
		if (mIsEdit) {
			syncSelect();
		}
	}

	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mNothing != null) {
			mNothing.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The playing row's title colour is worked out in getView, so a redraw is enough to follow a
	 * new track.
	 */
	public void playIndexChanged() {
		notifyDataSetChanged();
	}

	// ------------------------------------------------------------------ edit

	/** Toggles edit mode; true when edit mode is now on. */
	public boolean setEdit() {
		if (!mIsEdit) {
			// An empty list cannot enter edit mode; the caller gets false and a toast is shown.
			if (mList.size() == 0) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "没有可编辑的收藏", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			edite(true);
			return true;
		}
		edite(false);
		return false;
	}

	/** Sets edit mode; entering it clears the marks. */
	public void edite(boolean edit) {
		// Marks are cleared only when edit mode turns on from off; calling edite(true) while
		// already editing keeps them.
		if (edit && !mIsEdit) {
			for (CollectionBean b : mList) {
				b.mIsDelete = false;
			}
		}
		mIsEdit = edit;
		notifyDataSetChanged();
	}

	public boolean isEditState() {
		return mIsEdit;
	}

	/** Marks or unmarks every row. */
	public void select(boolean all) {
		for (CollectionBean b : mList) {
			b.mIsDelete = all;
		}
		notifyDataSetChanged();
		syncSelect();
	}

	/** Every row is marked (an empty list is not). */
	public boolean isAllSelect() {
		if (mList.size() == 0) {
			return false;
		}
		for (CollectionBean b : mList) {
			if (!b.mIsDelete) {
				return false;
			}
		}
		return true;
	}

	public int getSelectCount() {
		int n = 0;
		for (CollectionBean b : mList) {
			if (b.mIsDelete) {
				n++;
			}
		}
		return n;
	}

	/** Removes the marked rows after a confirm. */
	public void delete() {
		// Snapshot of the marked beans; the confirm handler deletes exactly these even if mList is
		// reloaded while the dialog is open.
		final ArrayList<CollectionBean> marked = new ArrayList<CollectionBean>();
		for (CollectionBean b : mList) {
			if (b.mIsDelete) {
				marked.add(b);
			}
		}
		final Activity act = getActivity();
		if (act == null) {
			return;
		}
		// With nothing marked a toast is shown and no dialog opens.
		if (marked.size() == 0) {
			CommUtils.showToast(act, act.getString(R.string.mypage_nodata_edit_album));
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(act);
		dialog.setContent("是否确认删除所选的" + marked.size() + "项收藏");
		dialog.setOnCancelListener("取消", null);
		dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {
			@Override
			public void onClick(View v) {
				// The confirmed delete goes to the table; n is how many rows it reports removed,
				// and a success toast shows only when that is above zero.
				int n = CollectionManager.getInstance().delete(
						DatabaseHelper.getInstance(act.getApplicationContext()), marked);
				if (n > 0) {
					CommUtils.showToast(act, act.getString(R.string.Select_Del_Success));
				}
				// Edit mode then ends whatever n was, the host is told, and the list is reloaded
				// from the table.
				mIsEdit = false;
				hostExitEdit();
				updateCollectionList();
			}
		});
		dialog.show();
	}

	// ------------------------------------------------------------------ host

	protected void syncSelect() {
		// A collection activity host gets both the all-marked flag and the count; any other host
		// only gets the select-all box ticked or not.
		boolean all = isAllSelect();
		int count = getSelectCount();
		Activity a = getActivity();
		if (a instanceof MineCollecionActivity) {
			((MineCollecionActivity) a).updateSelectCheck(all);
			((MineCollecionActivity) a).updateSelectCount(count);
		} else if (a instanceof MineCollectionAlbumActivity) {
			((MineCollectionAlbumActivity) a).updateSelectCheck(all);
			((MineCollectionAlbumActivity) a).updateSelectCount(count);
		} else if (mSelectCheck != null) {
			mSelectCheck.setChecked(all);
		}
	}

	protected void hostInToEdit() {
		Activity a = getActivity();
		if (a instanceof MineCollecionActivity) {
			((MineCollecionActivity) a).inToEdit();
		} else if (a instanceof MineCollectionAlbumActivity) {
			((MineCollectionAlbumActivity) a).inToEdit();
		} else {
			// With no collection activity as host, the long press toggles edit mode here directly.
			setEdit();
		}
	}

	/**
	 * Only the two collection activities are told; any other host hears nothing.
	 */
	protected void hostExitEdit() {
		Activity a = getActivity();
		if (a instanceof MineCollecionActivity) {
			((MineCollecionActivity) a).exitEditState();
		} else if (a instanceof MineCollectionAlbumActivity) {
			((MineCollectionAlbumActivity) a).exitEditState();
		}
	}

	protected void hostShowMenu(String rid) {
		Activity a = getActivity();
		if (a instanceof MineCollecionActivity) {
			((MineCollecionActivity) a).showPopMenu(rid);
		} else if (a instanceof MineCollectionAlbumActivity) {
			((MineCollectionAlbumActivity) a).showPopMenu(rid);
		}
	}

	/** Whether this row is what plays now. */
	protected boolean isPlaying(CollectionBean b) {
		// Any failure while reading the current play data counts as not playing.
		try {
			GeneralBaseData cur = PlayManager.getInstance().getCurPlayData();
			if (cur instanceof RadioData) {
				// Only radio playback counts; it matches when the playing item's id equals this
				// row's rid.
				return b.rid.equals(cur.id);
			}
		} catch (Throwable e) {
			return false;
		}
		return false;
	}

	/** A line under the name. */
	protected String getSubText(CollectionBean b) {
		// An empty string hides the sub line in getView.
		return "";
	}

	/** Binds the extra views of a row (the album list adds its update badge). */
	protected void bindExtra(View row, CollectionBean b) {
	}

	/**
	 * Reads mList directly, so a swapped list appears after notifyDataSetChanged.
	 */
	protected class CollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CollectionBean getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every per-row state below is set in both branches each time.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
			}
			final CollectionBean b = getItem(position);
			ImageView logo = (ImageView) convertView.findViewById(R.id.item_logo);
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			TextView sub = (TextView) convertView.findViewById(R.id.item_sub);
			ImageView check = (ImageView) convertView.findViewById(R.id.item_check);
			View more = convertView.findViewById(R.id.item_more);

			CommUtils.setImage(logo, b.RadioLogo, SolteTroApplication.getAlbumRoundOption(parent.getContext()));
			name.setText(b.ChannelName);
			// The playing row's title takes the highlight colour; all others use the normal title
			// colour.
			boolean playing = isPlaying(b);
			name.setTextColor(parent.getContext().getResources().getColor(
					playing ? R.color.radio_check_text_color : R.color.comm_list_title_text));
			String s = getSubText(b);
			if (sub != null) {
				sub.setText(s);
				// Only a non-empty sub text shows its view.
				sub.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
			if (mIsEdit) {
				check.setVisibility(View.VISIBLE);
				CommUtils.setViewBackgroundResource(check,
						b.mIsDelete ? R.drawable.comm_checkbox_checked : R.drawable.comm_checkbox_unchecked);
				// The content description names what a tap will do, selecting or unselecting,
				// followed by the channel name.
				convertView.setContentDescription((b.mIsDelete ? "取消选中" : "选中") + b.ChannelName);
				if (more != null) {
					more.setVisibility(View.GONE);
				}
			} else {
				check.setVisibility(View.GONE);
				convertView.setContentDescription(b.ChannelName);
				if (more != null) {
					more.setVisibility(View.VISIBLE);
					// The listener is set again on each bind so a recycled row opens the menu for
					// its current bean.
					more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hostShowMenu(b.rid);
						}
					});
				}
			}
			// Runs last, so a subclass can override any view set above.
			bindExtra(convertView, b);
			return convertView;
		}
	}
}
