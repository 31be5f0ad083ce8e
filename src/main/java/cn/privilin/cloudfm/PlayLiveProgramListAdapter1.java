/*
 * Renders a radio station's program schedule as list rows in one of two modes chosen by setData.
 * Mode -1 is for updated programs, which can be replayed and downloaded. Mode 1 is for pending
 * programs, which can be booked as alarms through AddedTimer. getView inflates a row for the mode,
 * marks the program PlayManager is currently playing, and attaches tap handlers, including an
 * expandable "more" panel whose open row is tracked in mLastPosition. getView reads mDay and the
 * replay and download paths read listData, so setData and setPlayListData supply the state
 * everything else depends on.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.alarm.AddedTimer;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.layout.MyCustomDialog;
import cn.privilin.cloudfm.layout.MyCustomDialog.OnCustomDialog_button_Listener;
import cn.privilin.cloudfm.lib.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The class-level onClick has an empty body; each clickable view gets its own anonymous listener
 * inside getView instead.
 */
public class PlayLiveProgramListAdapter1 extends BaseAdapter implements OnClickListener {
    private Context mContext;
    private RadioDetailsPageData listData;
    /**
     * Display mode set by setData: -1 selects the replay layout and behaviour, 1 the booking
     * layout; it is also passed to getDate, where any non-zero value yields tomorrow's date.
     */
    private int mDay;
    private ArrayList<ProgramData> data = new ArrayList<ProgramData>();
    /**
     * Position whose more panel is expanded, or -1 when none is, so at most one row is expanded at
     * a time.
     */
    private int mLastPosition = -1;
    /**
     * Fragment that receives the selected program and date and shows its error page when the error
     * action is tapped.
     */
    private BaseFragment basedata;

    public PlayLiveProgramListAdapter1(Context context, ArrayList<ProgramData> data, BaseFragment basedata) {
        super();
        mContext = context;
        this.basedata = basedata;
        this.data = data;
    }

    /**
     * Supplies the station page data that PlayManager.play and DownloadManager read; until this is
     * called, listData is null.
     */
    public void setPlayListData(RadioDetailsPageData listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ProgramData; code needing the item indexes
        // data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void showMoreLayout(View v, int pos) {
        // Toggles the expansion: taps on rows 3, 3, 5 leave mLastPosition at 3, then -1, then 5.
        if (pos != mLastPosition) {
            mLastPosition = pos;
        } else {
            mLastPosition = -1;
        }
        // 更新listView中的UI
        notifyDataSetChanged();
    }

    public void hideMoreLayout(View v, int pos) {
        mLastPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Builds or recycles a row, then rebinds every label and listener for this position, because a
     * recycled convertView still carries the previous position's text, colours and handlers.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        RaidoViewHolder holder = null;
        boolean isClick = false;
        final int pos = position;
        final ProgramData programData = data.get(position);

        if (convertView == null) {
            holder = new RaidoViewHolder();

            // Both branches fill the same holder fields; only the inflated layout differs between
            // replay and booking mode.
            switch (mDay) {
            case -1:// 今日已更新
                row = LayoutInflater.from(mContext).inflate(R.layout.item_play_live_replay, null);
                holder.mainLayout = (RelativeLayout) row.findViewById(R.id.info_part);
                holder.programName = (TextView) row.findViewById(R.id.play_live_program_name);
                holder.replayOrder = (TextView) row.findViewById(R.id.play_live_replay_order);
                holder.radioPlayTime = (TextView) row.findViewById(R.id.play_live_play_time);
                holder.authorName = (TextView) row.findViewById(R.id.play_live_play_author);
                holder.dj_mark = (ImageView) row.findViewById(R.id.play_author_img);
                holder.currenPlay = row.findViewById(R.id.vlinealbum);
                holder.layout_more = (RelativeLayout) row.findViewById(R.id.layout_more);
                holder.morelayout_text = (RelativeLayout) row.findViewById(R.id.textlayout);
                holder.text_error = (TextView) row.findViewById(R.id.text_error);
                holder.text_his = (TextView) row.findViewById(R.id.text_his);
                holder.text_download = (TextView) row.findViewById(R.id.text_download);
                holder.text_play = (TextView) row.findViewById(R.id.text_play);
                // Storing the holder on the row lets recycled rows skip the findViewById lookups.
                row.setTag(holder);
                break;
            case 1:// 明日待更新
                row = LayoutInflater.from(mContext).inflate(R.layout.item_play_live_replay2, null);
                holder.mainLayout = (RelativeLayout) row.findViewById(R.id.info_part);
                holder.programName = (TextView) row.findViewById(R.id.play_live_program_name);
                holder.replayOrder = (TextView) row.findViewById(R.id.play_live_replay_order);
                holder.radioPlayTime = (TextView) row.findViewById(R.id.play_live_play_time);
                holder.authorName = (TextView) row.findViewById(R.id.play_live_play_author);
                holder.dj_mark = (ImageView) row.findViewById(R.id.play_author_img);
                holder.currenPlay = row.findViewById(R.id.vlinealbum);
                holder.layout_more = (RelativeLayout) row.findViewById(R.id.layout_more);
                holder.morelayout_text = (RelativeLayout) row.findViewById(R.id.textlayout);
                holder.text_error = (TextView) row.findViewById(R.id.text_error);
                holder.text_his = (TextView) row.findViewById(R.id.text_his);
                holder.text_download = (TextView) row.findViewById(R.id.text_download);
                holder.text_play = (TextView) row.findViewById(R.id.text_play);
                row.setTag(holder);
                break;
            }
        } else {
            row = convertView;
            holder = (RaidoViewHolder) convertView.getTag();
        }
        // 当前播放的对象
        GeneralBaseData gData = PlayManager.getInstance().getCurPlayData();
        if (mDay == -1) {// 已更新的布局
            // A program with an empty playback_url cannot be replayed, so its replay badge is
            // hidden.
            if (programData == null || "".equals(programData.playback_url)) {
                holder.replayOrder.setVisibility(View.GONE);
            } else {
                holder.replayOrder.setVisibility(View.VISIBLE);
                holder.replayOrder.setText("回播");
                holder.replayOrder.setTextColor(Color.parseColor("#5fadef"));
                holder.replayOrder.setBackgroundResource(R.drawable.playback_back);
            }
            ProgramData currendData = null;
            if (PlayManager.getInstance().getCurPlayData() instanceof ProgramData) {
                currendData = (ProgramData) PlayManager.getInstance().getCurPlayData();
            }
            // A row counts as now playing only when its id matches the current ProgramData and
            // that data's backDate is "-1"; otherwise the name colour is reset and the marker
            // hidden, which also clears styling left on a recycled row.
            if (currendData != null && programData != null && programData.id.equals(currendData.id) && currendData.backDate.equals("-1")) {
                holder.currenPlay.setVisibility(View.VISIBLE);
                holder.programName.setTextColor(Color.parseColor("#ff4b09"));
                holder.replayOrder.setText("回播");
                holder.replayOrder.setTextColor(Color.parseColor("#ff4b09"));
                holder.replayOrder.setBackgroundResource(R.drawable.playback_book);
            } else {
                holder.programName.setTextColor(Color.parseColor("#000000"));
                holder.currenPlay.setVisibility(View.GONE);
            }
            isClick = false;
        } else if (mDay == 1) {// 待更新
            isClick = true;
            holder.currenPlay.setVisibility(View.INVISIBLE);
            // checkAlarm is queried for the program's next start time on tomorrow's date, since
            // getDate returns tomorrow for mode 1; a null program yields 0, which matches neither
            // branch below and leaves the badge text unchanged.
            int isCheck = programData == null ? 0 : AddedTimer.checkAlarm(mContext, gData.id, programData.getNextProgramPlayTimeData().start_time,
                    getDate(mDay));
            // Codes -1 and 1 show the booking prompt and 2 shows the booked label; playBackBook
            // uses the same codes to choose its dialog text.
            if (isCheck == -1 || isCheck == 1) {
                holder.replayOrder.setTextColor(Color.parseColor("#ff4b09"));
                holder.replayOrder.setText("预约");
                holder.replayOrder.setBackgroundResource(R.drawable.playback_book);
            } else if (isCheck == 2) {
                holder.replayOrder.setTextColor(Color.parseColor("#ff4b09"));
                holder.replayOrder.setText("已预约");
                holder.replayOrder.setBackgroundResource(R.drawable.playback_book);
            }
        }

        // The holder is copied to a final local so the anonymous listeners can read the panel's
        // visibility at tap time.
        final RaidoViewHolder capturedHolder = holder;
        holder.layout_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (capturedHolder.morelayout_text.getVisibility() == View.GONE) {
                    showMoreLayout(v, pos);
                } else {
                    hideMoreLayout(v, pos);
                }
            }
        });

        // 设置位置
        if (mLastPosition == pos) {
            // Visibility is reapplied on every bind so a recycled row does not keep another
            // position's open panel.
            holder.morelayout_text.setVisibility(View.VISIBLE);
        } else {
            holder.morelayout_text.setVisibility(View.GONE);
        }
        // 设置数据
        if (programData != null) {
            // An empty start_time clears the time text; otherwise it shows start and end joined by
            // a dash, e.g. "08:00-09:00".
            if (programData.start_time.length() <= 0) {
                holder.radioPlayTime.setText("");
            } else {
                holder.radioPlayTime.setText(programData.start_time + "-" + programData.end_time);
            }
            if (programData.name != null) {
                holder.programName.setText(programData.name);
            } else {
                holder.programName.setText("");
            }
        } else {
            holder.programName.setText("");
            holder.radioPlayTime.setText("暂无节目信息");
            holder.authorName.setText("");
        }
        // Hands the program and a date to the fragment: yesterday for mode -1 and tomorrow for
        // mode 1, formatted with a trailing space after the day. It then shows the error page and
        // toggles the panel like the more button.
        holder.text_error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = "";
                Calendar cal = Calendar.getInstance();// 使用日历类
                if (mDay == -1) {
                    cal.add(Calendar.DATE, -1);// 得到昨天的日期
                    date = new SimpleDateFormat("yyyy-MM-dd ").format(cal.getTime());
                } else if (mDay == 1) {
                    cal.add(Calendar.DATE, 1);// 得到明天的日期
                    date = new SimpleDateFormat("yyyy-MM-dd ").format(cal.getTime());
                }
                basedata.setProgramData(programData, date);
                basedata.showErrorPage();
                if (capturedHolder.morelayout_text.getVisibility() == View.GONE) {
                    showMoreLayout(v, pos);
                } else {
                    hideMoreLayout(v, pos);
                }
            }
        });
        holder.text_his.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startHistotyLast(mContext);
            }
        });
        // Only replay mode with a non-empty playback_url queues a download, and the confirmation
        // toast appears only when addNoToast returns 1; every outcome still toggles the panel.
        holder.text_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<GeneralBaseData> downList = new ArrayList<GeneralBaseData>();
                if (mDay == -1) {
                    LogUtils.x("programData.playback_url "+(programData == null ? null : programData.playback_url));
                    if (programData == null || "".equals(programData.playback_url)) {
                        CommUtils.showToast(mContext, "该节目暂无法提供回播下载");
                    } else {
                        downList.add(programData);
                        if (DownloadManager.getInstance().addNoToast(downList, mContext, listData.radio) == 1) {
                            CommUtils.showToast(mContext, ((ProgramData) programData).name + "已加入下载列表");
                        }
                    }
                } else {
                    CommUtils.showToast(mContext, "节目尚未开始，稍后下载吧");
                }

                if (capturedHolder.morelayout_text.getVisibility() == View.GONE) {
                    showMoreLayout(v, pos);
                } else {
                    hideMoreLayout(v, pos);
                }
            }
        });
        // Replays in mode -1 or opens the booking dialog in mode 1, then toggles the panel.
        holder.text_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDay == -1) {// 已更新
                    playBack_Toplay(programData, pos);
                } else if (mDay == 1) {// 待更新
                    playBackBook(gData, programData);
                }
                if (capturedHolder.morelayout_text.getVisibility() == View.GONE) {
                    showMoreLayout(v, pos);
                } else {
                    hideMoreLayout(v, pos);
                }
            }
        });
        // The whole row acts as a shortcut: replay in mode -1, booking in mode 1, where isClick is
        // true.
        if (mDay == -1) {
            // 已更新
            holder.mainLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playBack_Toplay(programData, pos);
                }
            });
        } else if (mDay == 1 && isClick) {
            // 待更新
            holder.mainLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playBackBook(gData, programData);
                }
            });
        }

        return row;
    }

    /**
     * Converts an "HH:mm" start time to seconds since midnight, e.g. "08:30" gives 8*3600 + 30*60
     * = 30600; a null program or a value without a colon gives 0.
     */
    private int computeProgramStartTime(ProgramData programData) {
        int programStartTime = 0;
        if (programData != null) {
            String[] s = programData.start_time.split(":");
            int hour = 0, minute = 0;
            if (s.length >= 2) {
                hour = CommUtils.convert2int(s[0]);
                minute = CommUtils.convert2int(s[1]);
            }
            programStartTime = hour * 3600 + minute * 60;
        }
        return programStartTime;
    }

    /**
     * Same conversion for end_time, e.g. "23:45" gives 23*3600 + 45*60 = 85500.
     */
    private int computeProgramEndTime(ProgramData programData) {
        int programEndTime = 0;
        if (programData != null) {
            String[] s = programData.end_time.split(":");
            int hour = 0, minute = 0;
            if (s.length >= 2) {
                hour = CommUtils.convert2int(s[0]);
                minute = CommUtils.convert2int(s[1]);
            }
            programEndTime = hour * 3600 + minute * 60;
        }
        return programEndTime;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Replaces the list and mode without calling notifyDataSetChanged, so the rows redraw only
     * when something else triggers a refresh.
     */
    public void setData(ArrayList<ProgramData> dataProgram, int day) {
        data = dataProgram;
        mDay = day;
    }

    /**
     * Returns today's date as yyyy-MM-dd for flag 0 and tomorrow's date for any other flag, so
     * both -1 and 1 yield tomorrow.
     */
    private String getDate(int flag) {
        String date = "";
        if (flag == 0) {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.format(d);
        } else {
            Date d = new Date();
            Calendar ca = new GregorianCalendar();
            ca.setTime(d);
            ca.add(Calendar.DATE, 1);
            d = ca.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.format(d);
        }
        return date;
    }

    /**
     * Caches one row's subviews; the fields are filled the same way for both layouts.
     */
    private static class RaidoViewHolder {
        RelativeLayout mainLayout;
        TextView programName;// 节目名称
        TextView authorName;// 作者
        TextView replayOrder;// 回播或预约
        View currenPlay;// 正在播放
        TextView radioPlayTime;// 回播时间
        ImageView dj_mark;// dj标识

        RelativeLayout layout_more;// 更多按钮view
        RelativeLayout morelayout_text;// 更多的显示view
        TextView text_error;
        TextView text_his;
        TextView text_download;
        TextView text_play;
    }

    /**
     * 已更新，回播模式，回播当前节目
     */
    private void playBack_Toplay(ProgramData programData, int position) {
        // Plays only when the program has a replay URL. PlayManager receives the whole station
        // data and this position, and the play screen's fragment is closed when the context is
        // NewPlayActivity.
        if (!"".equals(programData.playback_url)) {
            PlayManager.getInstance().play(listData, position, mContext);
            if (mContext != null && mContext instanceof NewPlayActivity) {
                ((NewPlayActivity) mContext).closeFragment();
            }
        }
    }

    /**
     * 待更新，预约模式
     */
    private void playBackBook(final GeneralBaseData gData, final ProgramData programData) {
        String str = "";
        // The alarm state is checked again at tap time, so the dialog text reflects any change
        // since the row was bound.
        final int isCheck = AddedTimer.checkAlarm(mContext, gData.id, programData.getNextProgramPlayTimeData().start_time,
                getDate(mDay));
        if (isCheck == -1 || isCheck == 1) {
            str = "是否添加预约";
        } else if (isCheck == 2) {
            str = "是否取消预约";
        }
        if (programData != null) {
            new MyCustomDialog(mContext, "温馨提示", str, "取消", "确定", "", null, new OnCustomDialog_button_Listener() {
                @Override
                public void back(View view) {
                }
            }, new OnCustomDialog_button_Listener() {
                @Override
                public void back(View view) {
                        // On confirm, passes the station name, program name, next start time,
                        // station id and stream URL for tomorrow to AddedTimer.Add, then rebinds
                        // the rows so each badge re-reads checkAlarm.
                        AddedTimer.Add(mContext, gData.name, ((ProgramData) programData).name,
                                programData.getNextProgramPlayTimeData().start_time, gData.id, gData.url,
                                getDate(mDay));
                        notifyDataSetChanged();
                }

            }, null, null, true).show();
        }
    }
}
