/*
 * Fills each row of the play-history list from a HistoryPlayData entry and, on a row tap, either
 * starts playback or toggles that row's delete selection. getView rebuilds the row's playable list
 * with NewHistoryPlayPage.getListDataFromPath, checks local files to label downloaded items, and
 * dispatches by list type to PlayManager, ActivityUtils or radioClickLogic. Selection lives in
 * isDelete, one Boolean per row position, which the row handlers flip before syncing the external
 * select-all CheckBox and reporting the count to a NewHistoryPlayActivity host. Radio history with
 * a linked album is fetched asynchronously and played from mHandler when the chapter page reports
 * back.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AlbumDetailsPageData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.HistoryPlayData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NewHistoryPlayPage;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.PlayDataHelp;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 历史列表的自定义ListViewAdapter
 */
public class NewHistoryPlay_Adapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Used to inflate rows and as the host; the click report casts it to BaseFragmentActivity, so
     * a normal-mode row tap needs that host type.
     */
    private Context mContext;
    /**
     * Rows are read from this list by position; isDelete holds the matching selection flag at the
     * same index.
     */
    private ArrayList<HistoryPlayData> mDataList;
    /**
     * Belongs to the host screen; the adapter only sets its checked state after a row toggle so it
     * matches isSelectAll().
     */
    private CheckBox selectAllBt; // 全选按钮

    // 用于标记是否为选择模式
    private boolean isSelectState = false;
    /**
     * Index i is true when row i is marked for deletion. getView calls isDelete.get(position) in
     * select mode, so it must have at least as many entries as mDataList; the constructor and
     * setSelectState fill it with false to that size.
     */
    private ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
    /**
     * Set by radioClickLogic when a radio entry needs its album chapters; mHandler reads its mData
     * when the request reports back.
     */
    private AlbumDetailsPage mAlbumDetailsPage; // 用于转化节目列表使用

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * playback started in handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes 200 and 202 both play the first page of chapter data from mAlbumDetailsPage
            // starting at index 0; any other code is ignored.
            switch (msg.what) {
            case 200:
            case 202:
                if (mAlbumDetailsPage != null) {
                    ArrayList<AlbumDetailsPageData> data = mAlbumDetailsPage.mData;
                    // A missing or empty page result leaves playback unchanged.
                    if ((data != null) && (data.size() > 0)) {
                        BaseListData playlistData = data.get(0).mData;
                        PlayManager.getInstance().play(playlistData, 0, mContext);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * dataList must be non-null because its size is read here, and selectAllBt must be non-null
     * because the row handlers call setChecked on it.
     */
    public NewHistoryPlay_Adapter(Context context, ArrayList<HistoryPlayData> dataList, CheckBox selectAllBt) {
        this.mContext = context;
        this.mDataList = dataList;
        this.selectAllBt = selectAllBt;

        // 初始化这些集合数据
        for (int i = 0; i < mDataList.size(); i++) {
            // One false flag per row so getView can index isDelete by position from the first
            // bind.
            isDelete.add(false); // 默认选中状态为FALSE
        }
    }

    /**
     * Replaces the rows but keeps isDelete as it was; setSelectState is what resizes the flags to
     * the current list.
     */
    public void setDataList(ArrayList<HistoryPlayData> dataList) {
        this.mDataList = dataList;
    }

    public int getCount() {
        return mDataList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView through its StationViewHolder tag, fills title, subtitle, logo and
     * download label, applies select-mode visuals, then binds new click listeners that capture
     * this position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        StationViewHolder holder;
        View view;

        if (convertView == null) {
            // Inflating with a null parent means the item root's layout params are not taken from
            // the ListView.
            view = LayoutInflater.from(mContext).inflate(R.layout.historyplay_list_item, null);

            holder = new StationViewHolder();
            holder.selectCheck = (ImageView) view.findViewById(R.id.selectCheck);
            holder.playLayout = (RelativeLayout) view.findViewById(R.id.playLayout);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subTitle = (TextView) view.findViewById(R.id.subTitle);
            holder.time = (TextView) view.findViewById(R.id.time);

            holder.downLoadText = (TextView) view.findViewById(R.id.downLoadText);
            holder.time_mark = (ImageView) view.findViewById(R.id.time_mark);
            holder.logo = (ImageView) view.findViewById(R.id.logo);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (StationViewHolder) convertView.getTag();
        }

        // 设置下载标签
        HistoryPlayData data = mDataList.get(position);
        // Downloaded entries swap the fields: the subtitle text without its extension becomes the
        // title and the name becomes the subtitle.
        if (data.isDownLoad) {
            holder.title.setText(getDeleteExtraName(data.subText));
            holder.subTitle.setText(data.name);
            CommUtils.SetImage(holder.logo, data.logo);
            // Rebuilds the stored playlist to see whether the current item's local file still
            // exists; a null list or another list type falls through to the plain downloaded
            // label.
            BaseListData listData = NewHistoryPlayPage.getListDataFromPath(data.type, data.filePath);
            if (listData != null && listData instanceof AodListData) {
                AodListData aodListData = (AodListData) listData;
                AodData aodData = (AodData) aodListData.getCurPlayData();
                // indexOf returns 0 only when the url starts with http, so any other url is
                // treated as a local path and checked on disk.
                if (aodData != null && aodData.url.indexOf("http") != 0) {
                    if(TextUtils.isEmpty(aodData.logo)){
                        String path = aodData.url;
                        // The album info is looked up by the file's folder: for a url ending in
                        // dir/track.mp3 the key is everything up to and including the last
                        // separator, ending in dir/.
                        AlbumMessageData albumMsg = AlbumMessageData.getMessage(path.substring(0, path.lastIndexOf(File.separator) + 1));
                        if(albumMsg != null){
                            // Writes the found logo back into the history entry, so later binds of
                            // this row use it without another lookup.
                            data.logo = albumMsg.logo;
                        }
                    }
                    CommUtils.SetImage(holder.logo, data.logo);
                    File file = new File(aodData.url);
                    if (!file.exists()) {
                        holder.downLoadText.setText("已删除");
                    } else {
                        holder.downLoadText.setText("已下载");
                    }
                }else{
                    holder.downLoadText.setText("已下载");
                }
            } else if (listData != null && listData instanceof RecordListData) {
                RecordListData aodListData = (RecordListData) listData;
                RecordItemBean aodData = (RecordItemBean) aodListData.getCurPlayData();
                // Same local-file test for recorded items, using playbackPath instead of url.
                if (aodData != null && aodData.playbackPath.indexOf("http") != 0) {
                    File file = new File(aodData.playbackPath);
                    if (!file.exists()) { // 已删除的文件
                        holder.downLoadText.setText("已删除");
                    } else {
                        holder.downLoadText.setText("已下载");
                    }
                }else{
                    holder.downLoadText.setText("已下载");
                }
            }else {
                holder.downLoadText.setText("已下载");
            }
        } else {
            // Non-download entries show name over subtitle and clear the download label so no text
            // lingers from a recycled row.
            holder.title.setText(data.name);
            holder.subTitle.setText(data.subText);
            holder.downLoadText.setText("");
            CommUtils.SetImage(holder.logo, data.logo);
        }
        // 设置选择状态
        if (isSelectState) {
            holder.selectCheck.setVisibility(View.VISIBLE);
            if (isDelete.get(position)) { // 选中
                holder.playLayout.setContentDescription("取消选中" + holder.title.getText().toString() + holder.subTitle.getText());
                CommUtils.setViewBackgroundResource(holder.selectCheck, R.drawable.comm_checkbox_checked);
            } else {
                holder.playLayout.setContentDescription("选中" + holder.title.getText().toString() + holder.subTitle.getText());
                CommUtils.setViewBackgroundResource(holder.selectCheck, R.drawable.comm_checkbox_unchecked);
            }
        } else {
            holder.playLayout.setContentDescription("播放" + holder.title.getText().toString() + holder.subTitle.getText());
            holder.selectCheck.setVisibility(View.GONE);
        }

        // 设置选择按钮点击事件
        holder.selectCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the flag and redraws; unlike the whole-row tap it does not send the new
                // count to the host.
                selectOneItem(position);
                notifyDataSetChanged();
                // 全选状态获取
                if (isSelectAll()) {
                    selectAllBt.setChecked(true);
                } else {
                    selectAllBt.setChecked(false);
                }
            }
        });

        // 设置整行点击事件：跳转到播放页面或选择
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entry again at tap time and rebuilds its list; a null list makes the
                // tap do nothing in either mode.
                HistoryPlayData data = mDataList.get(position);
                BaseListData listData = NewHistoryPlayPage.getListDataFromPath(data.type, data.filePath);
                if (listData != null) {
                    NewLogUtils.i("zxg", "", "historyData_adapter:" + data.toString());
                    if (!isSelectState) { // 正常点击播放列表事件
                        if (listData instanceof AlbumChaptersListData) {
                            // Album chapter lists play straight through PlayManager at their saved
                            // playIndex without opening the player screen.
                            PlayManager.getInstance().play(listData, listData.playIndex, mContext);
                        } else if (listData instanceof AodListData) {
                            AodListData aodListData = (AodListData) listData;
                            AodData aodData = (AodData) aodListData.getCurPlayData();
                            // A local on-demand file that no longer exists shows a toast and
                            // returns before both playback and the click report.
                            if (aodData != null && aodData.url.indexOf("http") != 0) {
                                File file = new File(aodData.url);
                                if (!file.exists()) { // 已删除的文件
                                    Toast.makeText(mContext, "此文件已删除", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            ActivityUtils.startPlayActivity(mContext, listData, listData.playIndex, v);
                        } else if (listData instanceof RecordListData) { // 点击播放列表为回听列表时：可本地播放列表，可联网播放列表
                            RecordListData recordListData = (RecordListData) listData;
                            RecordItemBean record = recordListData.getCurRecordItemBean();
                            // A recording counts as present if either the copy in the app's audio
                            // folder (by fileName) or the file at playbackPath exists; the toast
                            // appears only when both are missing, and with no return here the
                            // click report below still runs.
                            File file = new File(SolteTroApplication.gFileFolderAudio + "/" + record.fileName);
                            File file1 = new File(record.playbackPath);
                            if (!file.exists() && !file1.exists()) { // 已删除的文件
                                Toast.makeText(mContext, "此文件已删除", Toast.LENGTH_SHORT).show();
                            } else {
                                ActivityUtils.startPlayActivity(mContext, listData, listData.playIndex, v, true);
                            }
                        } else if (listData instanceof RadioListData) {
                            RadioListData rld = ((RadioListData) listData);
                            // Radio lists go through radioClickLogic, which either plays the
                            // channel now or fetches album chapters first.
                            radioClickLogic(rld);
                        } else {
                            PlayManager.getInstance().play(listData, listData.playIndex, mContext);
                        }

                        // 点击上报
                        UploadgetCTR uploadgetcrt = new UploadgetCTR();
                        // Reports the tap with loc built from the row index, e.g. row 3 gives
                        // LS_3, plus the entry's id and type.
                        uploadgetcrt.loc = "LS_" + String.valueOf(position);
                        uploadgetcrt.rid = mDataList.get(position).id;
                        uploadgetcrt.rtp = mDataList.get(position).type;
                        uploadgetcrt.tid = "LS";
                        GetCtr mPage = new GetCtr(uploadgetcrt, (BaseFragmentActivity) mContext);
                        mPage.refresh(uploadgetcrt);
                    } else { // 选择模式下的处理
                        // In select mode the tap flips this row's flag, redraws, syncs the
                        // select-all box both directly and through the host, and pushes the new
                        // selected count.
                        if (isDelete.get(position)) { // 这个是将选中状态改为取消状态
                            isDelete.set(position, false);
                        } else {
                            isDelete.set(position, true);
                        }

                        notifyDataSetChanged();
                        // 全选状态获取
                        if (isSelectAll()) {
                            selectAllBt.setChecked(true);
                            updateSelectCheck(true);
                        } else {
                            selectAllBt.setChecked(false);
                            updateSelectCheck(false);
                        }
                        // 设置已选中数量的值
                        updateSelectCount(getSelectCount());
                    }
                }
            }
        });

        return view;
    }

    private class StationViewHolder {
        ImageView selectCheck; // 选择按钮
        TextView title, subTitle, time, downLoadText; // 标题，副标题，时长，下载状态
        ImageView time_mark, logo; // 时长标志，台标
        RelativeLayout playLayout; // 用于整体点击事件
    }

    public void onClick(View v) {

    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * 设置显示选择框
     * 
     * @param isShowSelect
     *            true：显示
     */
    public void setSelectState(boolean isShowSelect) {
        // Entering or leaving select mode clears every selection and resizes the flags to
        // mDataList; it does not redraw, so notifyDataSetChanged is needed for visible rows to
        // change.
        this.isSelectState = isShowSelect;

        isDelete.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            isDelete.add(false); // 默认选中状态为FALSE
        }
    }

    public boolean isSelectState() {
        return isSelectState;
    }

    /**
     * 设置所有列表是否选中
     * 
     * @param isAll
     *            true：选中
     */
    public void selectAll(boolean isAll) {
        // Sets each existing flag without redrawing or updating the host's count; the number of
        // flags stays the same.
        for (int i = 0; i < isDelete.size(); i++) {
            isDelete.set(i, isAll);
        }
    }

    /**
     * 是否是全选
     * 
     * @return true：全选
     */
    public boolean isSelectAll() {
        // An empty isDelete yields true, since no flag is false.
        boolean isAll = true;
        for (int i = 0; i < isDelete.size(); i++) {
            if (!isDelete.get(i)) {
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    public void selectOneItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside isDelete.
        boolean f = isDelete.get(position);
        isDelete.set(position, !f);
    }

    /**
     * 获取每个节目的选择状态
     * 
     * @return ArrayList<Boolean>
     */
    public ArrayList<Boolean> getIsDelete() {
        // Logs each flag, then returns the live list itself, so a caller's changes alter the
        // adapter's selection.
        for (int i = 0; i < isDelete.size(); i++) {
            LogUtils.DebugLog("isDelete:getIsDelete" + i + "-" + isDelete.get(i));
        }
        return isDelete;
    }

    private void setSeekTimeText(TextView tv, int seekTo, ImageView iv) {
        if (seekTo <= 0) {
            tv.setText("");
            iv.setVisibility(View.GONE);
        } else {
            int hour = seekTo / 3600;
            int padmin = (seekTo - hour * 3600) / 60;
            int pasec = seekTo - hour * 3600 - padmin * 60;
            String returnTime = "";
            if (hour > 0) {
                returnTime += hour + "时";
            }

            if (padmin > 0) {
                returnTime += padmin + "分";
            }

            if (pasec > 0) {
                returnTime += pasec + "秒";
            }

            iv.setVisibility(View.INVISIBLE);
            tv.setText(returnTime);
        }
    }

    /**
     * 获取当前已选数量
     * 
     * @return
     */
    public int getSelectCount() {
        // Counts true flags; e.g. flags false, true, true give 2.
        int count = 0;
        for (int i = 0; i < isDelete.size(); i++) {
            if (isDelete.get(i) == true)
                count++;
        }
        return count;
    }

    /**
     * 更改SelectAllCheck的状态
     * 
     * @param isCheck
     *            true:选中
     */
    public void updateSelectCheck(boolean isCheck) {
        // Forwards only when the context is a NewHistoryPlayActivity; any other host ignores the
        // call.
        if ((mContext != null) && (mContext instanceof NewHistoryPlayActivity)) {
            ((NewHistoryPlayActivity) mContext).updateSelectCheck(isCheck);
        }
    }

    /**
     * 更改删除按钮已选数量
     * 
     * @param count
     *            已选数量
     */
    public void updateSelectCount(int count) {
        // Same host check as updateSelectCheck, forwarding the count instead.
        if ((mContext != null) && (mContext instanceof NewHistoryPlayActivity)) {
            ((NewHistoryPlayActivity) mContext).updateSelectCount(count);
        }
    }

    /**
     * Cuts the name at its last dot, e.g. song.mp3 becomes song; with no dot lastIndexOf gives -1,
     * substring throws, and the name comes back unchanged, as does a null name.
     */
    private String getDeleteExtraName(String name) {
        String returnStr = name;
        try {
            returnStr = name.substring(0, name.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * 电台节目列表点击逻辑处理
     * 
     * @param listData
     */
    private void radioClickLogic(RadioListData listData) {
        // Looks only at the first list item: an empty list or a first item that is not RadioData
        // does nothing.
        if (listData instanceof RadioListData) {
            RadioListData rld = (RadioListData) listData;
            if (rld.mList.size() > 0 && rld.mList.get(0) instanceof RadioData) {
                RadioData rd = (RadioData) rld.mList.get(0);
                if (rd.album == null || TextUtils.isEmpty(((AlbumData) rd.album).id)) { // 没有关联节目时直接播放
                    // With no album or an empty album id the channel plays from index 0 at once.
                    PlayManager.getInstance().play(listData, 0, mContext);
                } else {
                    // If there is no program or the first program is the one airing now, the live
                    // channel plays.
                    // Otherwise the album's chapter list is fetched and mHandler plays it when it
                    // arrives.
                    ProgramData pd = rd.programList.size() > 0 ? rd.programList.get(0) : null;
                    if (pd == null || pd.isCurProgram()) {
                        PlayManager.getInstance().play(listData, 0, mContext);
                    } else {
                        // 将频率界面转化为节目界面
                        mAlbumDetailsPage = PlayDataHelp.RadioList2AlbumChatpersList(((AlbumData) rd.album).id, mHandler);
                    }
                }
            }
        }
    }

}
