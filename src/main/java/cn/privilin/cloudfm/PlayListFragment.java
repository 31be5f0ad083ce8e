package cn.privilin.cloudfm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.utils.PlayManager;

/**
 * The player's play-list panel for albums, on-demand and recorded items (tag "album"), shown over
 * the player (play_main_frame hidden) and hidden again by NewPlayActivity.closeFragment or the back
 * key. It lists the play list with NewPlayChapterAdapter: a row plays its item (and closes the
 * panel), its download button adds the item to the downloads.
 */
public class PlayListFragment extends Fragment {
	public static final String TAG = "album";

	private TextView mTitle;
	private ListView mListView;
	private TextView mEmpty;
	private NewPlayChapterAdapter mAdapter;

	public PlayListFragment() {
	}

	/**
	 * Shows the panel that fits what plays: the radio schedule (PlayLiveBackReplayFragment) for a
	 * live radio or a replay, this play list otherwise.
	 */
	public static void showPanel(FragmentActivity activity) {
		int type = PlayManager.getInstance().getPlayType();
		if (type == PlayManager.PlayType_RadioListPlay || type == PlayManager.PlayType_ProgramListPlay) {
			PlayLiveBackReplayFragment.show(activity);
		} else {
			show(activity);
		}
	}

	/** Shows this panel over the player, adding it the first time. */
	public static void show(FragmentActivity activity) {
		showOverPlayer(activity, TAG, new PlayListFragment());
	}

	/** Shows the panel of this tag over the player (created is added the first time), hiding the player's frame. */
	static void showOverPlayer(FragmentActivity activity, String tag, Fragment created) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(tag);
		FragmentTransaction ts = fm.beginTransaction();
		if (f == null) {
			ts.add(android.R.id.content, created, tag);
		} else {
			ts.show(f);
		}
		ts.commitAllowingStateLoss();
		fm.executePendingTransactions();
		View frame = activity.findViewById(R.id.play_main_frame);
		if (frame != null) {
			frame.setVisibility(View.GONE);
		}
	}

	/** Hides a panel shown by showOverPlayer and shows the player's frame again. */
	static void hideFromPlayer(Fragment panel) {
		if (panel.getActivity() != null) {
			panel.getActivity().getSupportFragmentManager().beginTransaction().hide(panel).commitAllowingStateLoss();
			View frame = panel.getActivity().findViewById(R.id.play_main_frame);
			if (frame != null) {
				frame.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.play_list_panel, container, false);
		mTitle = (TextView) v.findViewById(R.id.playlist_title);
		mListView = (ListView) v.findViewById(R.id.playlist_list);
		mEmpty = (TextView) v.findViewById(R.id.playlist_empty);
		v.findViewById(R.id.playlist_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		v.setClickable(true);
		update();
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			update();
		}
	}

	/** Shows the current play list with the playing row in view. */
	private void update() {
		if (mListView == null) {
			return;
		}
		BaseListData list = PlayManager.getInstance().getPlayListData();
		String title = "";
		if (list instanceof AlbumChaptersListData && ((AlbumChaptersListData) list).album != null) {
			title = ((AlbumChaptersListData) list).album.name;
		}
		mTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.player_list_title) : title);
		if (list == null || list.mList == null || list.mList.size() == 0) {
			mListView.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
			return;
		}
		if (mAdapter == null) {
			mAdapter = new NewPlayChapterAdapter(getActivity(), list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setmDataList(list);
			mAdapter.notifyDataSetChanged();
		}
		mListView.setVisibility(View.VISIBLE);
		mEmpty.setVisibility(View.GONE);
		if (list.playIndex >= 0 && list.playIndex < list.mList.size()) {
			mListView.setSelection(list.playIndex);
		}
	}

	private void close() {
		int type = PlayManager.getInstance().getPlayType();
		// closeFragment hides this panel only while no radio or replay plays
		if (getActivity() instanceof NewPlayActivity && type != PlayManager.PlayType_RadioListPlay
				&& type != PlayManager.PlayType_ProgramListPlay) {
			((NewPlayActivity) getActivity()).closeFragment();
			return;
		}
		hideFromPlayer(this);
	}
}
