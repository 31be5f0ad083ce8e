package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.PlayManager;

import org.json.JSONObject;

/**
 * One element of getAlbumDetails: the album with a page of its chapters (mData). As an action
 * target (do 11) a click plays its chapters.
 */
public class AlbumDetailsPageData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public AlbumChaptersListData mData = new AlbumChaptersListData();

	public AlbumDetailsPageData() {
		type = 11;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			mData.parse(jo);
			id = mData.album.id;
			name = mData.album.name;
			if (url == null || url.length() == 0) {
				url = mData.album.url;
			}
		}
	}

	@Override
	public String getKey() {
		return "album_details_" + id;
	}

	@Override
	public void onClick(View v) {
		if (v != null && mData.mList.size() > 0) {
			PlayManager.getInstance().play(mData, mData.playIndex, v.getContext());
		} else {
			super.onClick(v);
		}
	}
}
