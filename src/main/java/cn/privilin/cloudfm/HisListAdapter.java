/*
 * Backs a list of a station's programs. Each row shows the name and time range, a current-play
 * marker, a download button and a tap target that opens NewPlayActivity. The owner supplies rows
 * through the constructor or setData, and supplies the playlist handed to the player through
 * setPlayListData; when the data is null, getCount reports zero rows. Downloads go to
 * DownloadManager. On mobile data, while the data_flow_download_tip preference is still true, a
 * confirm dialog comes first; confirming clears that preference, so later downloads skip the
 * dialog.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;

import java.util.ArrayList;

/**
 * 某电台下所有节目所占用的适配器
 */
public class HisListAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<ProgramData> data = new ArrayList<ProgramData>();
    private Context mContext;
    private RadioDetailsPageData listData;

    public HisListAdapter(Context context, ArrayList<ProgramData> data) {
        mContext = context;
        this.data = data;
    }

    public void setPlayListData(RadioDetailsPageData listData){
        this.listData = listData;
    }
    
    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a row object; the program for a row is read from
        // data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProgramData programData = data.get(position);
        ViewHolder holder;
        // Reuses the ViewHolder stored in a recycled row's tag, so findViewById runs only when a
        // row view is first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_his_item, null);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
            holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
            holder.tv_name3 = (TextView) convertView.findViewById(R.id.tv_name3);
            holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
            holder.currenPlay = convertView.findViewById(R.id.vlinealbum);
            convertView.setTag(holder);
        }
        PlayManager.getInstance().getCurPlayData();
        PlayManager pm = PlayManager.getInstance();
        // For play type 5 the current-play marker shows only on the playing program whose backDate
        // is "0" (GONE elsewhere). Other play types hide it as INVISIBLE, which keeps its space.
        if (pm.getPlayType() == 5) {
            ProgramData data = (ProgramData) pm.getCurPlayData();
            if (data == null || programData == null || !data.id.equals(programData.id) ||!data.backDate.equals("0")) {// 非正在播放节目显示
                holder.currenPlay.setVisibility(View.GONE);
            } else {
                holder.currenPlay.setVisibility(View.VISIBLE);
            }
        } else {
            holder.currenPlay.setVisibility(View.INVISIBLE);
        }

        if (programData != null) {
            // Rows with an empty start_time show no time; otherwise the label reads
            // start_time-end_time, so a start of "08:00" and an end of "09:00" give "08:00-09:00".
            if (programData.start_time.length() <= 0) { // 插播节目等，无对应的时间信息
                holder.tv_name3.setText("");
            } else {
                holder.tv_name3.setText(programData.start_time + "-" + programData.end_time);
            }
            if (programData.name != null) {
                holder.tv_name1.setText(programData.name);
            } else {
                holder.tv_name1.setText("");
            }
        } else {
            holder.tv_name1.setText("");
            holder.tv_name3.setText("暂无节目信息");
        }
        CommUtils.setCacheImageResource(holder.iv_download, R.drawable.playback_download_button);
        holder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<GeneralBaseData> downList = new ArrayList<GeneralBaseData>();
                // Only programs with a non-empty playback_url are queued; the single program is
                // wrapped in a list because addNoToast takes a list.
                if (programData != null && !"".equals(programData.playback_url)) {
                    downList.add(programData);
                    // Copied into a final variable so the dialog's anonymous listener can capture
                    // it.
                    final ArrayList<GeneralBaseData> fDownList = downList;
                    if(CommUtils.isDataFlowConnect(v.getContext()) 
        					&& PrefUtils.getPrefBoolean(v.getContext(), "data_flow_download_tip", true)){
        				ConfirmDialog dialog = new ConfirmDialog(v.getContext());
        				dialog.setContent("是否确认使用移动流量下载");
        				dialog.setOnCancelListener("取消", null);
        				dialog.setOnConfirmListener("确认", 
        							new CustomDialogInterface.onConfirmListener() {
										@Override
										public void onClick(View v) {
	        								// With the tip turned off, later downloads on mobile
	        								// data go straight to the else branch below.
	        								PrefUtils.setPrefBoolean(v.getContext(), "data_flow_download_tip", false);
	        								DownloadManager.getInstance().addNoToast(fDownList, mContext);
	        			                    CommUtils.showToast(mContext, ((ProgramData) programData).name + "已加入下载列表");
										}
        							});
        				dialog.show();
        			} else {
	                    DownloadManager.getInstance().addNoToast(downList, mContext);
	                    CommUtils.showToast(mContext, ((ProgramData) programData).name + "已加入下载列表");
        			}
                } else {
                    // 没有回播地址的不开始下载
                    CommUtils.showToast(mContext, "暂无回播节目下载地址");
                }
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The row position is passed on as PLAY_INDEX into the listData playlist.
                playBackToPlay(programData, position);
            }
        });
        return convertView;
    }

    /**
     * Does nothing for a null program or an empty playback_url. FLAG_ACTIVITY_NEW_TASK is set
     * because mContext can be a non-activity context, such as the application context that
     * Historylast passes in.
     */
    private void playBackToPlay(ProgramData programData, int position) {
        if (programData != null && !"".equals(programData.playback_url)) {
            Intent intent = new Intent();
            intent.setClass(mContext, NewPlayActivity.class);
            intent.putExtra(NewPlayActivity.PLAY_DATA, listData);
            intent.putExtra(NewPlayActivity.PLAY_INDEX, position);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivity(mContext, intent);
        }
    }

    @Override
    public void onClick(View v) {
    }
    
    /**
     * Replaces the rows without notifying the list; the caller follows with notifyDataSetChanged,
     * as Historylast.refresh does.
     */
    public void setData(ArrayList<ProgramData> dataProgram, int day) {
        data = dataProgram;
        mDay = day;
    }

    private int mDay;

    static class ViewHolder {
        TextView tv_name1;
        TextView tv_name3;
        ImageView iv_download;
        RelativeLayout mainLayout;
        View currenPlay;
    }

}
