/*
 * Binds active downloads to rows that show a status, a start or pause button, a progress bar and
 * size text, with an edit mode that swaps the button for a selection checkbox. getView fully
 * rebinds a row from a DownloadData and passes taps to the owning DownLondFragment_Child2.
 * updateView refreshes the progress and size text of one visible row in place, so progress reports
 * do not rebind the whole list. It falls back to notifyDataSetChanged when the row no longer
 * matches. Type 2 items show a percentage and a title built from the name and time around the
 * first underscore.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.downloadmanager.DownloadData;

import java.util.ArrayList;

public class DownLond_Adapter2 extends BaseAdapter {

    private Context mContext;
    /**
     * Receives the row click and long-click callbacks from the listeners attached in getView.
     */
    private DownLondFragment_Child2 fragment;
    private LayoutInflater inflater;
    private ArrayList<DownloadData> downloadFileList = new ArrayList<DownloadData>();
    private boolean isOperate = false;
    /**
     * The list this adapter fills; updateView reads its visible range and children to find a row
     * on screen.
     */
    private ListView mListView;

    public DownLond_Adapter2(Context context, DownLondFragment_Child2 fragment, ArrayList<DownloadData> pDownloadFileList, ListView pListView) {
        this.mContext = context;
        this.fragment = fragment;
        this.downloadFileList = pDownloadFileList;
        mListView = pListView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return downloadFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("UseValueOf")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.download_adpater_child2, null);
            mHolder.per_tView = (TextView) convertView.findViewById(R.id.file_per);
            mHolder.title_tView = (TextView) convertView.findViewById(R.id.file_title);
            mHolder.size_tView = (TextView) convertView.findViewById(R.id.file_totalSize);
            mHolder.curSize_tView = (TextView) convertView.findViewById(R.id.file_curSize);
            mHolder.iView = (ImageView) convertView.findViewById(R.id.select_button);
            mHolder.play_btn = (TextView) convertView.findViewById(R.id.play_btn);
            mHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            mHolder.loadProgress = (ProgressBar) convertView.findViewById(R.id.loadProgress);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.iView.setTag(new Integer(position));
        final int index = position;
        final DownloadData data = downloadFileList.get(index);
        // Overwrites data.index with the current position on every bind, so it tracks the row the
        // item was last drawn in.
        data.index = position;
        // In edit mode the checkbox replaces the play button and the description says whether a
        // tap selects or deselects; otherwise the descriptions tell running, waiting and paused
        // items apart.
        if (isOperate) {
            mHolder.iView.setVisibility(View.VISIBLE);
            mHolder.play_btn.setVisibility(View.GONE);
            if (data.mIsDelete) {
                mHolder.layout.setContentDescription("取消选中" + data.name);
                CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_checked);
            } else {
                mHolder.layout.setContentDescription("选中" + data.name);
                CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_unchecked);
            }
        } else {
            if (data.running()) {
                mHolder.layout.setContentDescription(data.name + "正在下载,可以点击右侧按钮暂停开始");
            } else {
                mHolder.layout.setContentDescription("选中" + data.name);
                if (data.getIsWaiting()) {
                    mHolder.layout.setContentDescription(data.name + "等待下载,可以点击右侧按钮优先下载");
                } else {
                    mHolder.layout.setContentDescription(data.name + "暂停下载,可以点击右侧按钮开始下载");
                }
            }

            mHolder.play_btn.setVisibility(View.VISIBLE);
            mHolder.iView.setVisibility(View.GONE);
        }

        // Three states in priority order: running shows a pause button, while waiting and paused
        // both show a start button and differ only in the status label.
        if (data.running()) {
            mHolder.per_tView.setText("下载中");
            mHolder.play_btn.setText("暂停");
            mHolder.play_btn.setContentDescription("暂停" + data.name + "下载");
            mHolder.play_btn.setTextColor(mContext.getResources().getColor(R.color.write));
            CommUtils.setViewBackgroundResource(mHolder.play_btn, R.drawable.btn_bg_download_pause);
        } else if (data.getIsWaiting()) {
            mHolder.per_tView.setText("等待下载");
            mHolder.play_btn.setContentDescription("开始" + data.name + "下载");
            mHolder.play_btn.setText("开始");
            mHolder.play_btn.setTextColor(mContext.getResources().getColor(R.color.default_bg_1));
            CommUtils.setViewBackgroundResource(mHolder.play_btn, R.drawable.btn_bg_download_start);
        } else {
            mHolder.play_btn.setText("开始");
            mHolder.per_tView.setText("暂停下载");
            mHolder.play_btn.setContentDescription("开始" + data.name + "下载");
            mHolder.play_btn.setTextColor(mContext.getResources().getColor(R.color.default_bg_1));
            CommUtils.setViewBackgroundResource(mHolder.play_btn, R.drawable.btn_bg_download_start);
        }
        // INVISIBLE rather than GONE keeps the bar's space, so the row layout does not shift when
        // a download starts or stops.
        if (data.running()) {
            mHolder.loadProgress.setVisibility(View.VISIBLE);
        } else {
            mHolder.loadProgress.setVisibility(View.INVISIBLE);
        }
        // Type 2 shows progress as a percent in curSize_tView and clears the total-size label,
        // e.g. curSize 256 of fileSize 1024 gives 25 and "25%"; the range check keeps values
        // outside 0 to 100 off the bar.
        if(data.type == 2){
            if (data.fileSize != 0) {
                double size = data.fileSize;
                int percent = (int) (data.curSize * 100.0 / size);
                mHolder.curSize_tView.setText(percent + "%");
                if (percent >= 0 && percent <= 100) {
                    mHolder.loadProgress.setProgress(percent);
                }
            } else {
                // With an unknown total size, the bar goes to zero and showSize, when set,
                // replaces the percent.
                mHolder.loadProgress.setProgress(0);
                if(!TextUtils.isEmpty(data.showSize)){
                    mHolder.curSize_tView.setText(data.showSize);
                }else{
                    mHolder.curSize_tView.setText("0%");
                }
            }
            mHolder.size_tView.setText("");
        }else{
            // Other types show the current and total sizes in MB side by side, e.g. fileSize
            // 10,485,760 gives "10.00M" and curSize 3,670,016 gives "3.50M/".
            if (data.fileSize != 0) {
                double size = data.fileSize;
                mHolder.size_tView.setText(String.format("%.2f", size / 1024 / 1024) + "M");
                int percent = (int) (data.curSize * 100.0 / size);
                if (percent >= 0 && percent <= 100)
                    mHolder.loadProgress.setProgress(percent);
            } else {
                mHolder.loadProgress.setProgress(0);
                if(!TextUtils.isEmpty(data.showSize)){
                    mHolder.size_tView.setText(data.showSize);
                }else{
                    mHolder.size_tView.setText("0");
                }
            }
            // Zero bytes shows "0/" instead of a formatted figure.
            double size = (double) data.curSize / 1024 / 1024;
            if(data.curSize != 0){
                mHolder.curSize_tView.setText(String.format("%.2f", size) + "M/");
            }else{
                mHolder.curSize_tView.setText("0/");
            }
        }
        // Type 2 titles are rebuilt as name and time joined by a space, which needs an underscore
        // in data.name.
        if (data.type != 2) {
            mHolder.title_tView.setText(data.name);
        }else{
            mHolder.title_tView.setText(getBackPlayName(data.name)+" "+getBackPlayTime(data.name));
        }
        // Listeners are reattached on every bind because a recycled row still holds those of its
        // previous position, and each closure captures this call's position.
        mHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果正在编辑，单击item后变更选中的item
                if (isOperate) {
                    fragment.onItemClick(position);
                }
            }
        });
        // A long press reaches the fragment only when not already editing, and it returns true so
        // the event is consumed either way.
        mHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isOperate) {
                    fragment.onItemLongClick();
                }
                return true;
            }
        });
        // The play button acts only outside edit mode and calls the same onItemClick as a row tap
        // in edit mode, so the two are told apart only by which mode is active.
        mHolder.play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOperate) {
                    fragment.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Takes effect on the next bind; no redraw is started here.
     */
    public void setIsEdite(boolean isEdite) {
        this.isOperate = isEdite;
    }

    /**
     * Replaces the list reference only, so the caller has to trigger the redraw.
     */
    public void setDownloadFileList(ArrayList<DownloadData> pDownloadFileList) {
        this.downloadFileList = pDownloadFileList;
    }

    public ArrayList<DownloadData> getDownloadFileList() {
        return downloadFileList;
    }

    /**
     * Child views cached once per inflated row; updateView reads them back from the row's tag.
     */
    class ViewHolder {
        ImageView iView;
        TextView size_tView;
        TextView curSize_tView;
        TextView per_tView;
        TextView length_tView;
        TextView title_tView;
        TextView play_btn;
        RelativeLayout layout;
        ProgressBar loadProgress;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Updates one row in place from the list; index is an adapter position and url is compared
     * with DownloadData.name, where an empty url matches any item.
     */
    public void updateView(int index, String url) {
        //获取可以看见的条目Item的第一个和最后一个
        int firstVisiblePos = mListView.getFirstVisiblePosition();
        int lastVisiblePos = mListView.getLastVisiblePosition();
        //更新指定条目
        if (index >= firstVisiblePos || lastVisiblePos <= index) {
            // Turns the adapter position into a child index, e.g. first visible 5 and index 7
            // gives child 2; getChildAt returns null when the index is out of range, and then
            // nothing happens.
            View view = mListView.getChildAt(index - firstVisiblePos);
            if (view != null) {
                Object obj = view.getTag();
                // A row without a holder tag cannot be updated in place, so the method stops.
                if (obj == null) {
                    return;
                }
                ViewHolder mHolder = (ViewHolder) view.getTag();
                if (index < downloadFileList.size()) {
                    DownloadData data = downloadFileList.get(index);
                    // Only progress visibility, the size texts and the title are refreshed; the
                    // status label, button and descriptions keep their last full bind. A name
                    // mismatch means the row now shows another item, so the whole list is rebound.
                    if (url.equals("") || url.equals(data.name)) {
                        if (data.running()) {
                            mHolder.loadProgress.setVisibility(View.VISIBLE);
                        } else {
                            mHolder.loadProgress.setVisibility(View.INVISIBLE);
                        }
                        if(data.type == 2){
                            if (data.fileSize != 0) {
                                double size = data.fileSize;
                                int percent = (int) (data.curSize * 100.0 / size);
                                mHolder.curSize_tView.setText(percent + "%");
                                if (percent >= 0 && percent <= 100) {
                                    mHolder.loadProgress.setProgress(percent);
                                }
                            } else {
                                mHolder.loadProgress.setProgress(0);
                                if(!TextUtils.isEmpty(data.showSize)){
                                    mHolder.curSize_tView.setText(data.showSize);
                                }else{
                                    mHolder.curSize_tView.setText("0%");
                                }
                            }
                            mHolder.size_tView.setText("");
                        }else{
                            if (data.fileSize != 0) {
                                double size = data.fileSize;
                                mHolder.size_tView.setText(String.format("%.2f", size / 1024 / 1024) + "M");
                                int percent = (int) (data.curSize * 100.0 / size);
                                if (percent >= 0 && percent <= 100)
                                    mHolder.loadProgress.setProgress(percent);
                            } else {
                                // With a zero size the bar goes to 0, and showSize is shown
                                // instead when it is set.
                                mHolder.loadProgress.setProgress(0);
                                if(!TextUtils.isEmpty(data.showSize)){
                                    mHolder.size_tView.setText(data.showSize);
                                }else{
                                    mHolder.size_tView.setText("0");
                                }
                            }
                            // Here zero bytes is formatted, giving "0.00/", where getView shows
                            // "0/".
                            double size = (double) data.curSize / 1024 / 1024;
                            if(data.curSize != 0){
                                mHolder.curSize_tView.setText(String.format("%.2f", size) + "M/");
                            }else{
                                mHolder.curSize_tView.setText(String.format("%.2f", size) + "/");
                            }
                        }
                        if (data.type != 2) {
                            mHolder.title_tView.setText(data.name);
                        }else{
                            mHolder.title_tView.setText(getBackPlayName(data.name)+" "+getBackPlayTime(data.name));
                        }
                    } else {
                        notifyDataSetChanged();
                    }
                } else {
                    // An index past the end of the list also forces a full rebind.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 获得回放文件节目名字
     */
    private String getBackPlayName(String fileName) {
        // Needs an underscore, otherwise substring(0, -1) throws; e.g. "News_08&30" gives "News".
        int pos = fileName.indexOf("_");
        String name = fileName.substring(0, pos);
        return name;
    }

    /**
     * 获得回放文件播放时间
     */
    private String getBackPlayTime(String fileName) {
        // The text after the first underscore with each & turned into a colon, e.g. "08:30" from
        // the same example.
        int pos = fileName.indexOf("_");
        return fileName.substring(pos + 1, fileName.length()).replace("&", ":");
    }
}
