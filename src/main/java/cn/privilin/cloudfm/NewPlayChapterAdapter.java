/*
 * Shows the items of a BaseListData in the player's list and plays the tapped one. Chapter entries
 * get name, duration, an upload-age label and a marker line when they equal PlayManager's current
 * item; other entries show only a title, with extensions stripped for local on-demand and
 * recording items and the current one coloured. A row tap re-seeks in a NewPlayActivity host when
 * the index changes, plays through the shared PlayManager and closes the list fragment, while the
 * download area queues the item with DownloadManager according to the current play type.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;

/***
 * 播放页面列表的自定义ListViewAdapter
 * 
 * 
 */
public class NewPlayChapterAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private BaseListData mDataList;
    /**
     * Fetched once when the adapter is built; the row tap plays through this reference.
     */
    private PlayManager pm = PlayManager.getInstance();

    public NewPlayChapterAdapter(Context context, BaseListData dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    public BaseListData getDataList() {
        return mDataList;
    }

    public int getCount() {
        // A null mList counts as zero rows, so the ListView shows nothing instead of failing.
        return mDataList.mList == null ? 0 : mDataList.mList.size();
    }

    public Object getItem(int position) {
        return mDataList.mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Chapter rows and other entries share one layout; ad stays null for anything that is not
        // ChaptersData, which selects the second branch below.
        GeneralBaseData d = mDataList.mList.get(position);
        ChaptersData ad = null;
        if (d instanceof ChaptersData) {
            ad = (ChaptersData) d;
        }
        StationViewHolder holder;
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.new_playchapter_item, null);

            holder = new StationViewHolder();

            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
            holder.downLayout = (RelativeLayout) view.findViewById(R.id.downlayout);
            holder.vlineLayout = (RelativeLayout) view.findViewById(R.id.vlinelayout);
            holder.down = (ImageView) view.findViewById(R.id.image_down);
            holder.timeImage = (ImageView) view.findViewById(R.id.updateTimeImg);

            holder.title = (TextView) view.findViewById(R.id.title);
            // Keeps the layout's original title colours once per inflated view, so a recycled view
            // painted white or highlighted by the other branch is restored for chapters.
            holder.titleColors = holder.title.getTextColors();
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.updateTime = (TextView) view.findViewById(R.id.updateTime);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (StationViewHolder) convertView.getTag();
        }

        // 设置节目名称、时长、是否正在播放状态
        if (ad != null) {
            holder.title.setText(ad.name);
            holder.title.setTextColor(holder.titleColors);
            // An empty duration hides the clock icon; otherwise it is shown.
            if ("".equals(ad.duration)) {
                holder.timeImage.setVisibility(View.GONE);
            } else {
                holder.timeImage.setVisibility(View.VISIBLE);
            }
            holder.time.setText(CommUtils.getTimeFormat(ad.duration));
            // An empty age string hides the update label; otherwise the label shows the age
            // followed by a fixed suffix.
            if (CommUtils.getTimeAgoDisplay(ad.uptime, mContext).equals("")) {
                holder.updateTime.setVisibility(View.GONE);
            } else {
                holder.updateTime.setVisibility(View.VISIBLE);
                holder.updateTime.setText(CommUtils.getTimeAgoDisplay(ad.uptime, mContext) + "收录");
            }
            // Equality with PlayManager's current item decides the marker line; INVISIBLE keeps
            // its space so rows stay aligned.
            if (mDataList.mList.get(position).equals(PlayManager.getInstance().getCurPlayData())) {
                holder.vlineLayout.setVisibility(View.VISIBLE); // 显示标记线
            } else {
                holder.vlineLayout.setVisibility(View.INVISIBLE); // 隐藏标记线
            }

            if (pm.getPlayType() == 4) {

            } else if (pm.getPlayType() == 1) {

            } else if (pm.getPlayType() == 3) {
                AodData aodData = (AodData) pm.getCurPlayData();
                if (aodData.isLocalFile()) {
                }
            } else if (pm.getPlayType() == 2) {

            }
        } else { // 非章节数据
            holder.title.setText(d.name);
            // Local on-demand or recording entries, whose url is not an http address, show their
            // name without the extension.
            if ((d instanceof AodData) && (!CommUtils.isHttpAddress(d.url))) {
                holder.title.setText(CommUtils.getDeleteExtraName(d.name));
            } else if ((d instanceof RecordItemBean) && (!CommUtils.isHttpAddress(d.url))) {
                holder.title.setText(CommUtils.getDeleteExtraName(d.name));
            }
            // Clears text and hides views a recycled chapter row may have left set.
            holder.time.setText("");
            holder.updateTime.setText("");
            holder.timeImage.setVisibility(View.GONE);
            holder.vlineLayout.setVisibility(View.INVISIBLE);

            // The current item is coloured from a resource and every other row is reset to white.
            if (mDataList.mList.get(position).equals(PlayManager.getInstance().getCurPlayData())) {
                holder.title.setTextColor(mContext.getResources().getColor(R.color.play_list_select));
            } else {
                holder.title.setTextColor(Color.WHITE);
            }

            PlayManager pm = PlayManager.getInstance();
            if (pm.getPlayType() == 4) {

            } else if (pm.getPlayType() == 1) {

            } else if (pm.getPlayType() == 3) {
                AodData aodData = (AodData) pm.getCurPlayData();
                if (aodData.isLocalFile()) {
                }
            } else if (pm.getPlayType() == 2) {

            }
        }

        // Rebound on each bind so the captured position matches the recycled row.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 播放所选项
                if (mDataList != null) {
                    // initSeek is skipped when the tapped index equals the list's current
                    // playIndex.
                    if ((mContext != null) && (mContext instanceof NewPlayActivity) && (mDataList.playIndex != position)) {
                        ((NewPlayActivity) mContext).initSeek();
                    }
                    pm.play(mDataList, position, mContext);
                }
                // The fragment is closed even when mDataList is null.
                if ((mContext != null) && (mContext instanceof NewPlayActivity)) { // 关闭节目列表fragment
                    ((NewPlayActivity) mContext).closeFragment();
                }
            }
        });

        holder.downLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                PlayManager pm = PlayManager.getInstance();
                // Download follows the current play type, not the row's own type: for type 3 the
                // row is cast to AodData and a local file only gets a toast, and for type 2 the
                // row is queued as it is.
                if (pm.getPlayType() == 4) {

                } else if (pm.getPlayType() == 1) {

                } else if (pm.getPlayType() == 3) { // 节目下载
                    AodData d = (AodData) mDataList.mList.get(position);
                    if (!d.isLocalFile()) {
                        DownloadManager.getInstance().add(d, mContext);
                    } else {
                        CommUtils.showToast(mContext, R.string.local_play_not_supported);
                    }
                } else if (pm.getPlayType() == 2) {
                    DownloadManager.getInstance().add(mDataList.mList.get(position), mContext);
                }
            }
        });

        return view;
    }

    private class StationViewHolder {
        TextView title, time, updateTime; // 标题，时长，时间
        ImageView timeImage, down;
        RelativeLayout contentLayout, vlineLayout, downLayout;
        /**
         * Original title colours captured at inflate time, read back by chapter rows.
         */
        ColorStateList titleColors;
    }

    public void onClick(View v) {
    }

    public void setmDataList(BaseListData mDataList) {
        // Replaces the list without redrawing; notifyDataSetChanged is needed for the view to show
        // it.
        this.mDataList = mDataList;
    }
}
