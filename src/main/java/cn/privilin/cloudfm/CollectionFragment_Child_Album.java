package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.privilin.cloudfm.bean.CollectionBean;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SubscribeManager;

/**
 * The followed albums (collection type "album") of MineCollectionAlbumActivity's second page:
 * as CollectionFragment_Child, but a tap opens the album's page, and each row shows how many new
 * chapters the update list holds for it (those are cleared when the album is opened).
 */
@SuppressLint("ValidFragment")
public class CollectionFragment_Child_Album extends CollectionFragment_Child {

	/** Whether the rows show their new-chapter count. */
	private boolean mShowHeadlines = true;

	public CollectionFragment_Child_Album() {
	}

	public CollectionFragment_Child_Album(CheckBox selectCheck) {
		super(selectCheck);
	}

	@Override
	protected String getCollType() {
		return CollectionBean.TYPE_ALBUM;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.collection_center_child_3_album;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.coll_album_edit_item;
	}

	@Override
	protected void onItemOpen(CollectionBean b, int position, View view) {
		SubscribeManager.getInstance().removeAlubmRefresh(b.rid);
		ActivityUtils.startAlbumDetailsActivity(getActivity(), b.toAlbumData());
		if (view != null) {
			View badge = view.findViewById(R.id.item_count);
			if (badge != null) {
				badge.setVisibility(View.GONE);
			}
		}
	}

	/** Shows (true) or hides the new-chapter counts, and redraws the rows. */
	public void changeHeadinesState(boolean show) {
		mShowHeadlines = show;
		notifyDataSetChanged();
	}

	@Override
	protected boolean isPlaying(CollectionBean b) {
		try {
			GeneralBaseData cur = PlayManager.getInstance().getCurPlayData();
			if (cur instanceof ChaptersData) {
				AlbumData a = ((ChaptersData) cur).album;
				return a != null && b.rid.equals(a.id);
			}
		} catch (Throwable e) {
			return false;
		}
		return false;
	}

	@Override
	protected void bindExtra(View row, CollectionBean b) {
		TextView count = (TextView) row.findViewById(R.id.item_count);
		if (count == null) {
			return;
		}
		int n = mShowHeadlines && !mIsEdit ? SubscribeManager.getInstance().checkAlubmRefreshCount(b.rid) : 0;
		if (n > 0) {
			count.setText(n > 99 ? "99+" : String.valueOf(n));
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}
	}
}
