/*
 * Feeds a sticky-header list that shows either a DJ's introduction or the DJ's albums, chosen by
 * showType. The owning screen pushes state in through the setters: display mode, intro text, album
 * list and the two load-status codes. The list must then be told to redraw, because getCount and
 * getView read that state only at draw time. When the chosen content is empty, both modes fall
 * back to a single status row whose text and spinner follow the matching load-status code. Each
 * row type caches its child views in a holder stored as the view's tag, so recycled rows skip
 * inflation and view lookups.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.stickylist.CustomStickyListHeadersAdapter;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.util.ArrayList;

public class DJDetailsAdapter extends BaseAdapter implements View.OnClickListener, CustomStickyListHeadersAdapter,
		SectionIndexer {
	private Context mContext;
	public static final int DJ_Msg = 0;// 播主介绍
	public static final int DJ_Album = 1;// 专辑列表
	private int showType = DJ_Album;// 展示的类型
	private String djMsg = "";// 播主介绍
	/**
	 * Album list supplied by the caller and kept by reference. In album mode each element is cast
	 * to AlbumData in getView, so the list must hold only that type whenever it is shown.
	 */
	ArrayList<GeneralBaseData> mData;
	private int djLoadSuccess = -1;// 标记数据加载状态，-1加载中，1无数据，其他为失败
	private int albumLoadSuccess = -1;// 同上

	public DJDetailsAdapter(Context c) {
		mContext = c;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public int getCount() {

		// Intro mode always has one row. Album mode has one row per album, or a single status row
		// when the list is null or empty: 3 albums give 3 rows, 0 albums give 1. Any other
		// showType yields no rows.
		int count = 1;
		switch (showType) {
		case DJ_Msg:
			count = 1;
			break;
		case DJ_Album:
			if (mData == null || mData.size() == 0) {
				count = 1;
			} else {
				count = mData.size();
			}
			break;

		default:
			count = 0;
			break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Position doubles as both item and id, since nothing here looks rows up by item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		switch (showType) {
		case DJ_Msg:
			// Trimming makes whitespace-only text count as empty, so it falls through to the
			// status row.
			if (!TextUtils.isEmpty(djMsg.trim())) {// 播主介绍
				IntroViewHolder holder = null;
				// A recycled view may come from another row type after showType or the data
				// changed. Its tag is therefore checked with instanceof, and a fresh layout is
				// inflated when the holder type doesn't match.
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof IntroViewHolder) {
						holder = (IntroViewHolder) object;
					}
				}
				if (holder == null) {
					holder = new IntroViewHolder();
					convertView = View.inflate(mContext, R.layout.dj_list_info_intro, null);
					holder.intro = (TextView) convertView.findViewById(R.id.intro);
					convertView.setTag(holder);
				}
				holder.intro.setText(djMsg);
			} else {
				ShowViewHolder shwoholder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof ShowViewHolder) {
						shwoholder = (ShowViewHolder) object;
					}
				}
				if (shwoholder == null) {
					shwoholder = new ShowViewHolder();
					convertView = View.inflate(mContext, R.layout.album_list_info_show, null);
					shwoholder.title = (TextView) convertView.findViewById(R.id.title);
					shwoholder.image = (ImageView) convertView.findViewById(R.id.image);
					shwoholder.wait = (FrameLayout) convertView.findViewById(R.id.wait);
					convertView.setTag(shwoholder);
				}
				// The spinner and the image are toggled as opposites so only one is visible. The
				// loading state also clears any title left over from a reused row.
				if (djLoadSuccess == -1) {
					// 数据正在加载
					shwoholder.wait.setVisibility(View.VISIBLE);
					shwoholder.image.setVisibility(View.GONE);
					shwoholder.title.setText("");
				} else if (djLoadSuccess == 1) {
					// 加载成功，无数据
					shwoholder.wait.setVisibility(View.GONE);
					shwoholder.image.setVisibility(View.VISIBLE);
					shwoholder.title.setText("暂时没有主播信息");
				} else {
					// 加载失败
					shwoholder.wait.setVisibility(View.GONE);
					shwoholder.image.setVisibility(View.VISIBLE);
					shwoholder.title.setText("主播信息加载失败");
				}
			}
			break;
		case DJ_Album:
			// Same fallback as intro mode, but driven by albumLoadSuccess and using album-specific
			// messages.
			if (mData == null || mData.size() <= 0) {
				ShowViewHolder shwoholder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof ShowViewHolder) {
						shwoholder = (ShowViewHolder) object;
					}
				}
				if (shwoholder == null) {
					shwoholder = new ShowViewHolder();
					convertView = View.inflate(mContext, R.layout.album_list_info_show, null);
					shwoholder.title = (TextView) convertView.findViewById(R.id.title);
					shwoholder.image = (ImageView) convertView.findViewById(R.id.image);
					shwoholder.wait = (FrameLayout) convertView.findViewById(R.id.wait);
					convertView.setTag(shwoholder);
				}
				if (albumLoadSuccess == -1) {
					// 数据正在加载
					shwoholder.wait.setVisibility(View.VISIBLE);
					shwoholder.image.setVisibility(View.GONE);
					shwoholder.title.setText("");
				} else if (albumLoadSuccess == 1) {
					// 加载成功，无数据
					shwoholder.image.setVisibility(View.VISIBLE);
					shwoholder.wait.setVisibility(View.GONE);
					shwoholder.title.setText("主播正在努力录制中，关注主播，为您带来最新鲜的节目");
				} else {
					// 加载失败
					shwoholder.image.setVisibility(View.VISIBLE);
					shwoholder.wait.setVisibility(View.GONE);
					shwoholder.title.setText("主播信息加载失败");
				}
			} else {
				AlbumHolder albumHolder = null;
				if (convertView != null) {
					Object object = convertView.getTag();
					if (object != null && object instanceof AlbumHolder) {
						albumHolder = (AlbumHolder) object;
					}
				}
				if (albumHolder == null) {
					albumHolder = new AlbumHolder();
					convertView = View.inflate(mContext, R.layout.dj_album_item, null);
					albumHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					albumHolder.title = (TextView) convertView.findViewById(R.id.title);
					albumHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
					albumHolder.play_layout = (LinearLayout) convertView.findViewById(R.id.play_layout);
					convertView.setTag(albumHolder);
				}
				// Position indexes mData directly because getCount returned mData.size() for this
				// branch.
				GeneralBaseData d = mData.get(position);
				AlbumData albumData = (AlbumData) d;
				// Rows without a logo get the bundled default image, which also replaces any
				// picture left on a recycled view.
				if (!TextUtils.isEmpty(albumData.logo)) {
					CommUtils.setImage(albumHolder.headImage, albumData.logo,
							SolteTroApplication.getAlbumRoundOption(mContext.getApplicationContext()));
				} else {
					CommUtils.setCacheImageResource(albumHolder.headImage, R.drawable.default_album);
				}
				CommUtils.autoAdjustSetText(albumHolder.title, albumData.name, 0, 0);
				albumHolder.subTitle
						.setText(albumData.getUpTime() + "     " + albumData.favorites_count + "人收藏");
				// A new listener is set on every bind so a recycled row opens the album it now
				// shows rather than its previous one. d is captured from this call.
				albumHolder.play_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ActivityUtils.startAlbumDetailsActivity(mContext, d);
					}
				});
			}
			break;

		default:
			break;
		}

		// Returns whichever view was bound; the default branch hands back convertView unchanged.
		return convertView;
	}

	@Override
	public int getPositionForSection(int arg0) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getHeaderView(int arg0, View arg1, ViewGroup arg2) {
		// Every row gets an empty header view and the same header id, so all rows sit under one
		// sticky header.
		return new View(mContext);
	}

	@Override
	public long getHeaderId(int arg0) {
		return 0;
	}

	private class IntroViewHolder {
		TextView intro;
	}

	private class ShowViewHolder {
		TextView title;
		ImageView image;
		FrameLayout wait;
	}

	static class AlbumHolder {
		ImageView headImage;
		TextView title;
		TextView subTitle;
		LinearLayout play_layout;
	}

	/**
	 * Changing the mode alone does not redraw; the list must be told the data changed.
	 */
	public void setShowType(int showType) {
		this.showType = showType;

	}

	public void setDjMsg(String djMsg) {
		// Concatenating keeps the field non-null, so the trim() in getView cannot throw on it.
		this.djMsg = "" + djMsg;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it appear on the next
	 * redraw.
	 */
	public void setmDataList(ArrayList<GeneralBaseData> mData) {
		this.mData = mData;
	}

	public void setDjLoadSuccess(int djLoadSuccess) {
		this.djLoadSuccess = djLoadSuccess;
	}

	public void setAlbumLoadSuccess(int albumLoadSuccess) {
		this.albumLoadSuccess = albumLoadSuccess;
	}

}
