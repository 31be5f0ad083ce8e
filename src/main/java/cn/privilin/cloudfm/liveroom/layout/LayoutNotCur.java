/*
 * Shows the live-room screen outside broadcast hours and hides itself while the room is live.
 * show() calls flush(), which reads the room config from LiveRoomManager and writes the start–end
 * time label. It then picks one of three states: hidden while live, an ended state, or a
 * not-started state with a countdown. The countdown runs on the handler: each MSG_WHAT_TIME
 * message calls updateTimeText, which redraws and posts the next tick one second later until the
 * room is live or ended. refreshAlbum starts a single album request whose results arrive on the
 * same handler as messages 200 or 202 and fill the title and listen count through setText.
 * onDestory drops any pending tick.
 */
package cn.privilin.cloudfm.liveroom.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AlbumDetailsPageData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.widget.BlurBg;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.liveroom.LiveRoomManager;

/**
 * 非直播时间页面
 */
public class LayoutNotCur extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept for inflating, for reaching LiveRoomManager, and for the cast to Activity when the back
     * button finishes the screen.
     */
    private Context context;
    /**
     * The only message id for countdown ticks; stopTimer removes pending messages by this id.
     */
    private final static int MSG_WHAT_TIME = 123;
    /**
     * Re-read from LiveRoomManager on every flush(); onClick and updateTimeText use whatever was
     * read last, so before the first show() it is null.
     */
    private GetChatRoomConData getChatRoomConData;
    private TextView tv_notCur_tip;
    private TextView tv_time;
    private TextView tv_listend;
    private ImageView iv_logo;
    private BlurBg bg_blur;
    private ImageView iv_back;
    private TextView btn_album;
    private TextView tv_notCur_title, tv_notCur_time, tv_notCur_title2;
    public LayoutNotCur(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        // Inflating with this view as root adds the layout's children directly to this
        // RelativeLayout, so findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_liveroom_notcur, this);
        tv_notCur_title = (TextView)findViewById(R.id.tv_notCur_title);
        tv_notCur_title2 = (TextView)findViewById(R.id.tv_notCur_title2);
        tv_notCur_time = (TextView)findViewById(R.id.tv_notCur_time);
        tv_notCur_tip = (TextView)findViewById(R.id.tv_notCur_tip);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_listend = (TextView)findViewById(R.id.tv_listend);
        btn_album = (TextView)findViewById(R.id.btn_album);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bg_blur = (BlurBg) findViewById(R.id.bg_blur);
        btn_album.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void flush() {
        getChatRoomConData = LiveRoomManager.getInstance(context).configData;
        if (getChatRoomConData != null) {
            String time = "";
            // Both times must be non-empty, otherwise time stays "" and the label is cleared.
            if (!TextUtils.isEmpty(getChatRoomConData.start_time) && !TextUtils.isEmpty(getChatRoomConData.end_time)) {
                // Each value is split on a space into a date part and a time part, then the time
                // part on colons; "09:30:00" and "11:00:00" give "09:30-11:00", dropping the
                // seconds.
                String[] startTimes = getChatRoomConData.start_time.split(" ");
                String[] endTimes = getChatRoomConData.end_time.split(" ");
                if (startTimes.length >= 2 && endTimes.length >= 2) {
                    String[] startTimesSFM = startTimes[1].split(":");
                    String[] endTimesSFM = endTimes[1].split(":");
                    // If either time part has fewer than three colon fields, time stays "" and the
                    // label is cleared.
                    if (startTimesSFM.length >= 3 && endTimesSFM.length >= 3) {
                        String startStr = startTimesSFM[0] + ":" + startTimesSFM[1];
                        String endStr = endTimesSFM[0] + ":" + endTimesSFM[1];
                        time = startStr + "-" + endStr;
                    }
                } else {
                    // When either value has no space, the raw strings are joined with a dash
                    // instead.
                    time = getChatRoomConData.start_time + "-" + getChatRoomConData.end_time;
                }
            }
            tv_notCur_time.setText(time);
            // An ended room stops the countdown (flush_end); a room not started yet runs it
            // (flush_notStart) until updateTimeText sees the start and calls flush() again.
            if (getChatRoomConData.isCurTime()) {
                // 当前为直播时间段
                setVisibility(View.GONE);
            } else if (getChatRoomConData.isLiveRoomEnd()) {
                // 今日直播结束
                setVisibility(View.VISIBLE);
                flush_end();
                bg_blur.init(LiveRoomManager.getInstance(context).getLogoUrl());
                CommUtils.SetImage(iv_logo, LiveRoomManager.getInstance(context).getLogoUrl());
            } else {
                // 当前为非直播时间段
                setVisibility(View.VISIBLE);
                flush_notStart();
                CommUtils.SetImage(iv_logo, LiveRoomManager.getInstance(context).getLogoUrl());
                bg_blur.init(LiveRoomManager.getInstance(context).getLogoUrl());
            }
        }
    }

    /**
     * stopTimer runs before the immediate message so repeated show() calls keep a single tick
     * chain; without it each call would add a chain and the countdown would update more than once
     * a second.
     */
    private void flush_notStart() {
        tv_notCur_tip.setText("距离直播还有");
        tv_listend.setVisibility(View.GONE);
        stopTimer();
        handler.sendEmptyMessage(MSG_WHAT_TIME);
    }

    /**
     * INVISIBLE keeps the countdown's space in the layout while the listen count takes its place;
     * the timer is stopped because nothing counts down after the end.
     */
    private void flush_end() {
        tv_notCur_tip.setText("直播结束");
        tv_time.setVisibility(View.INVISIBLE);
        tv_listend.setVisibility(View.VISIBLE);
        stopTimer();
    }

    /**
     * Null or empty input becomes "0", so the result always ends with the listen suffix; "25"
     * gives "25次累计收听".
     */
    private String getCount(String count) {
        if(TextUtils.isEmpty(count)){
            count = "0";
        }
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(count)) {
            sb.append(count + "次累计收听");
        }
        return sb.toString();
    }

    /**
     * Public entry point; each call re-reads the config, so the host can call it again to pick up
     * a new state.
     */
    public void show() {
        flush();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The constructor's context must be an Activity or this cast throws.
                ActivityUtils.finishActivity((Activity) context);
                break;
            case R.id.btn_album:
                // With a config, its radio album wins, then the first entry of albumList; the
                // player's current item is only consulted when no config exists. If nothing is
                // found the click does nothing.
                AlbumData albumData = null;
                if (getChatRoomConData != null) {
                    if (getChatRoomConData.radioData != null && getChatRoomConData.radioData.album != null) {
                        albumData = getChatRoomConData.radioData.album;
                    }
                    if (albumData == null && getChatRoomConData.albumList != null && getChatRoomConData.albumList.size() > 0) {
                        albumData = getChatRoomConData.albumList.get(0);
                    }
                } else if (PlayManager.getInstance().getCurPlayData() instanceof RadioData) {
                    // 直播的情况
                    albumData = ((RadioData) PlayManager.getInstance().getCurPlayData()).album;
                } else if (PlayManager.getInstance().getCurPlayData() instanceof ChaptersData) {
                    // 点播的情况
                    albumData = ((ChaptersData) PlayManager.getInstance().getCurPlayData()).album;
                }
                if (albumData != null) {
                    ActivityUtils.startAlbumDetailsActivity(v.getContext(), albumData);
                }
                break;
            default:
                break;
        }
    }

    // ----------------------------------计时相关----------------------------------
    private Handler handler = new Handler() {
        // The Handler is built without a Looper argument, so it runs on the thread that created
        // this view. super.dispatchMessage runs first, then the switch handles timer ticks and the
        // album results that refreshAlbum routes here.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_TIME:
                    updateTimeText();
                    break;
                case 200:
                case 202:
                    // Each level of the page result is null-checked; a missing or empty level
                    // skips the update.
                    if(albumDetailsPage != null && albumDetailsPage.mData != null && albumDetailsPage.mData.size() > 0){
                        AlbumDetailsPageData albumDetailsPageData = albumDetailsPage.mData.get(0);
                        if(albumDetailsPageData != null && albumDetailsPageData.mData != null && albumDetailsPageData.mData.album != null){
                            // The album name becomes the title and listened_count goes through
                            // getCount into the listen label.
                            setText(((AlbumData) albumDetailsPageData.mData.album).name, albumDetailsPageData.mData.album.listened_count);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called on every tick. Once the room is live or ended, flush() takes over and no further tick
     * is posted from here, so the chain stops.
     */
    protected void updateTimeText() {
        if (getChatRoomConData != null) {
            if (getChatRoomConData.isCurTime() || getChatRoomConData.isLiveRoomEnd()) {
                flush();
            } else {
                long curT = System.currentTimeMillis();
                long startT = CommUtils.dateConverToLongTime(getChatRoomConData.start_time);
                // When the start time has passed but the room is neither live nor ended, the text
                // is left as is while the ticks continue.
                if (curT < startT) {
                    // The gap is formatted as a local time of day, so the zone's offset is taken
                    // off first. Because the pattern is HH:mm:ss, whole days are not shown.
                    long time = startT - curT - java.util.TimeZone.getDefault().getOffset(startT - curT);
                    tv_time.setText(CommUtils.convertMillsToDate(time, "HH:mm:ss"));
                }
                // Posts the next tick one second out; this is the only place the countdown chain
                // continues.
                startTimer();
            }
        }
    }


    /**
     * Sends a fresh MSG_WHAT_TIME message after 1000 ms, so each tick schedules exactly one
     * successor.
     */
    private void startTimer() {
        Message msg = new Message();
        msg.what = MSG_WHAT_TIME;
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Removes only pending countdown ticks; album result messages (200, 202) are not affected.
     */
    private void stopTimer() {
        handler.removeMessages(MSG_WHAT_TIME);
    }

    /**
     * tv_notCur_title2 gets the bare title, tv_notCur_title gets it with the "直播间" suffix.
     */
    public void setTitle(String title) {
        if (tv_notCur_title2 != null) {
            tv_notCur_title2.setText(title);
        }
        if (tv_notCur_title != null) {
            tv_notCur_title.setText(title + "直播间");
        }
    }

    /**
     * Drops pending ticks; without this call the one-second chain keeps posting while the room has
     * not started.
     */
    public void onDestory() {
        stopTimer();
    }

    /**
     * Created on the first refreshAlbum call; once non-null it also blocks any later refresh.
     */
    private AlbumDetailsPage albumDetailsPage;
    public void setText(String title, String listend) {
        setTitle(title);
        tv_listend.setText(getCount(listend));
    }


    /**
     * Only the first call sends a request; later calls, even with another id, are ignored. The
     * page posts its result to this view's handler.
     */
    public void refreshAlbum(String id) {
        if(albumDetailsPage == null){
            albumDetailsPage = new AlbumDetailsPage(null, null, handler, null, true);
            albumDetailsPage.setShowWaitDialogState(false);
            UploadAlbumData uploadAlbumData = new UploadAlbumData();
            uploadAlbumData.amd = id;
            uploadAlbumData.csb = "asc";
            uploadAlbumData.pno = "1";
            albumDetailsPage.refresh(uploadAlbumData);
        }
    }
}
