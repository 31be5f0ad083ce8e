/*
 * Runs a live chat room screen that shows one of three message pages, a title bar with logo and
 * listener count, and a bottom bar for typing, rewards and floating hearts, and it controls live
 * audio through PlayManager. Two handlers drive it: playHandler receives playback changes from
 * PlayManager, and mHandler receives room events from LiveRoomManager, reward page results, share
 * errors, a once-a-minute contribution refresh, a repeating heart loop and the end-of-broadcast
 * signal from a Timer. The room configuration arrives as the intent's "config" extra and is stored
 * in the LiveRoomManager singleton in onCreate. Many methods read it back from that singleton's
 * configData, so that call has to come before initView, the timers and the reward refresh. onStart
 * and onStop start and stop the repeating messages, and onDestroy unregisters everything and
 * cancels the timer.
 */
package cn.privilin.cloudfm.liveroom.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RewardDJPage;
import cn.soltetro.protocol.RewardDJTopNPage;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.ChannelData;
import cn.soltetro.utils.ChatUserData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.widget.BlurBg;
import cn.soltetro.widget.heartlayout.HeartLayout;
import cn.soltetro.widget.heartlayout.HeartSendUtils;
import cn.privilin.cloudfm.Dialog_shared;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.RewardBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.PullDownListView;
import cn.privilin.cloudfm.liveroom.LiveRoomManager;
import cn.privilin.cloudfm.liveroom.LiveRoomUtils;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgBaseBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgEMMessageBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgGeneralBean;
import cn.privilin.cloudfm.liveroom.filter.FilterManager;
import cn.privilin.cloudfm.liveroom.fragment.ChatBestMsgFragment;
import cn.privilin.cloudfm.liveroom.fragment.ChatStudioFragment;
import cn.privilin.cloudfm.liveroom.interfaces.LiveRoomClickInterface;
import cn.privilin.cloudfm.liveroom.interfaces.LiveRoomEventInterface;
import cn.privilin.cloudfm.liveroom.layout.JoinRoomToastView;
import cn.privilin.cloudfm.liveroom.layout.LayoutLiveRoomActiveItem;
import cn.privilin.cloudfm.liveroom.layout.LayoutNotCur;
import cn.privilin.cloudfm.liveroom.layout.LayoutSendMsg;

import com.easemob.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播活动
 */
public class ChatStudioActivity extends BaseFragmentActivity implements
        View.OnClickListener, PullDownListView.OnRefreshListioner,
        LiveRoomClickInterface,
        PlayManager.IPlayInfoChangeCallback,
        LiveRoomEventInterface {

    /**
     * The page now showing, one of the three index constants below; the click handlers read it to
     * decide which page to switch to, and changePage writes it through setSelectIndex.
     */
    private int mSelectIndex = 0;

    /**
     * Page indices for changePage. The all-messages page (2) is the one initView opens with, and
     * index 0 doubles as the notifyWhichFragment value that routes a like update to the
     * best-messages page.
     */
    public static final int CHAT_BEST_MSG_FRAGMENT = 0;
    public static final int CHAT_ONLY_ZHUBO_FRAGMENT = 1;
    public static final int CHAT_ALL_MSG_FRAGMENT = 2;//默认

    /**
     * LIVEROOM_OUTIME makes mHandler show the not-on-air layout and stop playback;
     * MSG_WHAT_DELAYSENDHEART drives the heart loop, which reposts itself until onStop or
     * onDestroy removes it.
     */
    public static final int LIVEROOM_OUTIME = 2222;
    protected static final int MSG_WHAT_DELAYSENDHEART = 3333;

    /**
     * Looked up once in initFinishLayout. initView calls that before initTitleView, so
     * flushTitleView finds it already set when it writes the title and listen count into it.
     */
    private LayoutNotCur layoutNotCur;//非直播流动时间显示

    /**
     * Filled by flushTitleView from a chain of sources and reused as the title image, the blurred
     * background, the share image and an extra for the album page.
     */
    private String logo;//logo 顶部和弹幕部分统一避免空白

    /**
     * Created in initTab and reused for every page switch, so each keeps its own state;
     * chatFragment also receives the messages typed into layout_sendMsg.
     */
    private ChatStudioFragment chatFragment;
    private ChatStudioFragment onlyDjFragment;
    private ChatBestMsgFragment bestMsgFragment;

    private FragmentManager fm;
    private TextView fragmentDesTv;
    /**
     * These two swap visibility: layout_waiting shows while the room is being joined, and layout1
     * takes over once the join succeeds or fails.
     */
    private View layout1,
            layout_waiting;

    /**
     * 底部消息跳转新数据
     */
    private TextView bottomMsgNumView;

    private TextView tv_show_sendMsg;
    private LayoutSendMsg layout_sendMsg;
    private View btn_reward;

    private ImageView playStateIv;//播放状态

    private LayoutLiveRoomActiveItem layoutLiveRoomActiveItem;//活动

    /**
     * Set when the reward web page opens; the next onResume asks chatFragment to reload its reward
     * messages once and then clears it.
     */
    private boolean is2Reward = false;//是否2打赏

    /**
     * Posted in onCreate for a room that has not started yet; onDestroy removes it so it cannot
     * start playback after the screen is gone.
     */
    private Runnable playRunnable;//直播播放

    private LinearLayout ll_contribution_board;//贡献板

    private JoinRoomToastView joinRoomToastView;//加入聊天室过程

    /**
     * Request codes checked in onActivityResult to tell a camera result from an album pick.
     */
    private final int requestCode_camera = 11;
    private final int requestCode_photo = 12;

    /**
     * Registered with PlayManager in onCreate and removed in exit or onDestroy, after which the
     * field is null. The -3 case stops playback and resets the icon, 1200 and 1205 rebuild the
     * title bar, and 1000 refreshes the play icon.
     */
    private Handler playHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any message that arrives once the activity is finishing, so no view is touched
            // while it closes.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case -3://播放失败
                    PlayManager pm = PlayManager.getInstance();
                    // Stopping only when playback is not already stopped means a repeated failure
                    // message does not stop it twice.
                    if (!pm.isStop()) {
                        pm.stop();
                        CommUtils.setCacheImageResource(ChatStudioActivity.this.playStateIv, R.drawable.live_play_l);
                    }
                    break;
                case 1200:
                case 1205:

                    flushTitleView();
                    break;
                case 1000://播放状态
                    updatePlayStateImg();
            }
        }
    };

    private RewardDJPage rewardDJPage;

    /**
     * Contribution board refresh tick: each run refreshes the top-N page and schedules itself
     * again one minute later.
     */
    public static final int MSG_WHAT_JISHI = 103;

    /**
     * One-shot timer set by startLiveOutTimer for the room's end time. Its task runs on the
     * Timer's own thread, so it only posts LIVEROOM_OUTIME and leaves the view work to mHandler on
     * the main thread.
     */
    private Timer liveOutTimer;//直播结束的计时器
    private TimerTask liveOutTask;

    /**
     * Created in initBottomBar around the heartLayout view; the handler cases and the touch
     * listener all send hearts through it.
     */
    private HeartSendUtils heartSendUtils;

    /**
     * Removing each message before posting it keeps at most one copy of each loop pending. The
     * contribution refresh runs at once, and the heart loop starts one second later.
     */
    protected void onStart() {
        super.onStart();
        if (mHandler != null) {
            mHandler.removeMessages(ChatStudioActivity.MSG_WHAT_JISHI);
            Message.obtain(mHandler, ChatStudioActivity.MSG_WHAT_JISHI).sendToTarget();

            mHandler.removeMessages(MSG_WHAT_DELAYSENDHEART);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_DELAYSENDHEART, 1000);
        }
    }

    /**
     * Both loops stop while the screen is hidden, and any hearts already queued by heartSendUtils
     * are stopped as well.
     */
    protected void onStop() {
        super.onStop();
        if (mHandler != null) {
            mHandler.removeMessages(ChatStudioActivity.MSG_WHAT_JISHI);

            mHandler.removeMessages(MSG_WHAT_DELAYSENDHEART);
            heartSendUtils.stopSomeHeart();
        }
    }

    /**
     * Main-thread dispatcher for LiveRoomManager notifications (registered in onCreate), for
     * RewardDJPage and RewardDJTopNPage results (both pages are built with this handler), for
     * share dialog callbacks and for the timers.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                // A share that failed because the target app is missing or unsupported shows a
                // notice.
                case ThirdPartyCommen.MSG_WHAT_WECHAT_NOINSTALL:
                case ThirdPartyCommen.MSG_WHAT_WECHAT_NONAPI:
                case ThirdPartyCommen.MSG_WHAT_SINA_NOINSTALL:
                    ThirdPartyCommen.showNotice(getApplicationContext(), msg.what);
                    break;
                // On 11878 the listener count is refreshed from LiveRoomManager, the join toast
                // moves to state 6511, and the waiting view gives way to layout1.
                case 11878:
                    flushUserNumView(LiveRoomManager.getInstance(ChatStudioActivity.this).roomPresonNum);
                    joinRoomToastView.flushViewFromState(6511);
                    layout_waiting.setVisibility(View.GONE);
                    layout1.setVisibility(View.VISIBLE);
                    break;

                // On 11876 or 11880 the join toast moves to state 6512, a retry dialog opens, and
                // layout1 replaces the waiting view so the screen stays usable.
                case 11876:
                case 11880:
                    joinRoomToastView.flushViewFromState(6512);
                    showJoinFailDialog();
                    layout_waiting.setVisibility(View.GONE);
                    layout1.setVisibility(View.VISIBLE);
                    break;
                // On 11879 the count is refreshed and one heart is sent at once, with a second one
                // delayed.
                case 11879:
                    int num = LiveRoomManager.getInstance(ChatStudioActivity.this).roomPresonNum;
                    flushUserNumView(num);

                    if (heartSendUtils != null) {
                        heartSendUtils.sendHeart();
                        heartSendUtils.delaySend();
                    }
                    break;
                // nextInt(5) yields 0 to 4, so each tick floats 1 to 5 hearts. The next tick is
                // always posted 2000 ms later, and only onStop or onDestroy ends the loop.
                case MSG_WHAT_DELAYSENDHEART://定时飘心
                    if (heartSendUtils != null) {
                        if (heartSendUtils != null) {
                            heartSendUtils.sendSomeHeart(new Random().nextInt(5) + 1);
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_DELAYSENDHEART, 2000);
                    break;
                // msg.obj must hold an EMMessage; it is handed to the activity strip at the top of
                // the screen.
                case 11877:
                    EMMessage message = (EMMessage) msg.obj;
                    NewLogUtils.d("KSZ2", "", "收到消息传递到activity=" + message.getMsgId());
                    if (layoutLiveRoomActiveItem != null) {
                        layoutLiveRoomActiveItem.addHuanxinActive(message);
                    }
                    break;
                // The top-N page is created on first use, which is also where tryRefreshReward can
                // create it. Without config the refresh is skipped, but the next tick is still
                // scheduled 60,000 ms (1 × 60 × 1000) ahead.
                case MSG_WHAT_JISHI:
                    if (rewardTopNDJPage == null) {
                        rewardTopNDJPage = new RewardDJTopNPage(mHandler);
                        rewardTopNDJPage.setShowWaitDialogState(false);
                    }
                    if (LiveRoomManager.getInstance(ChatStudioActivity.this).configData != null) {
                        rewardTopNDJPage.refresh(CommUtils.getDjDataIds(LiveRoomManager.getInstance(ChatStudioActivity.this).configData.djList), "6", "1", "3",
                                LiveRoomManager.getInstance(ChatStudioActivity.this).configData.live_id);
                    }
                    Message messagee = mHandler.obtainMessage(MSG_WHAT_JISHI);
                    mHandler.sendMessageDelayed(messagee, 1 * 60 * 1000);
                    break;
                // 37099 and 37399 arrive from the two reward pages after a refresh, redrawing the
                // reward button and the contribution board.
                case 37099:
                    updateRewardView();
                    break;
                case 37399:
                    updateRewardTopNView();
                    break;
                // 6810 and 6812 rerun the reward refresh, which either reloads config or fetches
                // the reward data.
                case 6810:
                case 6812:
                    tryRefreshReward();
                    break;
                // initFinishLayout shows the not-on-air layout only when config exists and its
                // isCurTime reports false; playback is stopped in every case.
                case LIVEROOM_OUTIME:
                    initFinishLayout();
                    PlayManager.getInstance().stop();
                    break;
            }
        }

        ;
    };
    /**
     * Both are set only from the "rd" extra in onCreate; they stay empty when that extra is
     * missing.
     */
    String radioId = "";
    String chat_room_state = "";

    private RewardDJTopNPage rewardTopNDJPage;

    /**
     * Order matters in onCreate: config is stored before initView and the timers read it,
     * playHandler is registered only after the views exist, and the reward refresh comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatstudio_layout);
        fm = getSupportFragmentManager();

        // A logged-out user is sent to login with request 888 while the room is still built behind
        // it. onActivityResult then re-enters the room on RESULT_OK or finishes this screen
        // otherwise.
        if (!UserManager.getInstance().isLogin()) {
            ActivityUtils.startSelcetLoginActivityForResult(this, 888, "ChatStudioActivity");
        }

        Intent i = getIntent();
        final GetChatRoomConData getChatRoomConData = (GetChatRoomConData) i.getSerializableExtra("config");
        if (getChatRoomConData != null && getChatRoomConData.isAdvance()) {
            // For a room marked advance, playback is scheduled for its start. The delay is startT
            // minus the current clock time, formatted as "HH:mm" and parsed back by CommUtils, so
            // seconds are dropped: at 20:15:40 it is measured from 20:15. A start already past
            // gives a negative delay, which the handler runs at once.
            long startT = getChatRoomConData.getRealPlayStartTime();
            //直播未到时间处理
            playRunnable = new Runnable() {
                @Override
                public void run() {
                    // When it fires, it plays only if the room is within its time window and the
                    // radio's current program is this room's p_id; otherwise nothing plays and
                    // nothing is rescheduled.
                    if (getChatRoomConData.isCurTime() && TextUtils.equals(getChatRoomConData.p_id, ((ProgramData) getChatRoomConData.radioData.getCurPData()).id)) {
                        PlayManager.getInstance().play(RadioListData.createListData((RadioData) getChatRoomConData.radioData), -1, ChatStudioActivity.this);
                    }
                }
            };

            mHandler.postDelayed(playRunnable, startT - CommUtils.dateConverToLongTime(CommUtils.convertMillsToDate(System.currentTimeMillis(), "HH:mm"), "HH:mm"));
        }

        // The "rd" extra is preferred; without it the radio currently loaded in PlayManager is
        // used when it is a RadioData, else the field stays null.
        radioDataFromIntent = (RadioData) i.getSerializableExtra("rd");
        if (radioDataFromIntent != null) {
            radioId = ((RadioData) radioDataFromIntent).id;
            chat_room_state = radioDataFromIntent.chat_room_enable;
            LogUtils.d(this.getClass(),
                    "chat_room_id " + (getChatRoomConData != null ? getChatRoomConData.group_id : null) + "-- radioId " + radioId);
        } else {
            radioDataFromIntent = getPlayRadioData();
        }

        // Stores the config, which may be null; every later read of configData in this class sees
        // this value until onDestroy destroys the manager.
        LiveRoomManager.getInstance(this).setGetChatRoomConData(getChatRoomConData);

        PlayManager.getInstance().addPlayInfoChangeCallback(this);//播放发生变化

        initView();

        PlayManager.getInstance().addHandler(playHandler, true);//播放发生变化

        LiveRoomManager.getInstance(this).addActivityNotifyHandler(mHandler);//通知

        FilterManager.getInstance().requestFilterWords();//过滤敏感词
        // With no config this posts LIVEROOM_OUTIME immediately; otherwise it arms the
        // end-of-broadcast timer.
        startLiveOutTimer();

        dialog_shared = new Dialog_shared(this);

        tryRefreshReward();
    }

    /**
     * 刷新右边不显示贡献榜显示逻辑
     */
    protected void updateRewardTopNView() {
        // Shows the headers of at most the first three contributors, followed by a trailing text
        // view; 5 entries show entries 0 to 2, and 2 entries show both. An empty list leaves the
        // board as it was, and mData must not be null here.
        if (ll_contribution_board != null && rewardTopNDJPage != null && rewardTopNDJPage.mData.size() != 0) {
            ll_contribution_board.setVisibility(View.VISIBLE);
            ll_contribution_board.removeAllViews();
            if (rewardTopNDJPage.mData.size() >= 3) {
                ll_contribution_board.addView(inflateView(rewardTopNDJPage.mData.get(0).getUpt()));
                ll_contribution_board.addView(inflateView(rewardTopNDJPage.mData.get(1).getUpt()));
                ll_contribution_board.addView(inflateView(rewardTopNDJPage.mData.get(2).getUpt()));
            } else {
                for (RewardBean dd : rewardTopNDJPage.mData) {
                    ll_contribution_board.addView(inflateView(dd.getUpt()));
                }
            }
            ll_contribution_board.addView(LayoutInflater.from(ChatStudioActivity.this)
                    .inflate(R.layout.layout_contribution_board_text, null, false));
        }
    }

    public boolean isFullSrceen() {
        return true;
    }

    /**
     * The reward button shows only while the last RewardDJPage result holds at least one DJ, and
     * it stays hidden before any result arrives.
     */
    protected void updateRewardView() {
        if (rewardDJPage != null && rewardDJPage.mData != null && rewardDJPage.mData.size() > 0) {
            btn_reward.setVisibility(View.VISIBLE);
        } else {
            btn_reward.setVisibility(View.GONE);

        }
    }

    /**
     * Hidden and shown together with the heart layout by hideOrShowBottomBar.
     */
    private View bar_bottom;//底部bar

    /**
     * initTab must run before initBottomBar, which hands chatFragment to the send panel.
     * initFinishLayout must run before initTitleView, whose flushTitleView writes into
     * layoutNotCur. changePage needs fm and fragmentDesTv, both set by this point.
     */
    private void initView() {
        layout1 = findViewById(R.id.layout1);
        layout_waiting = findViewById(R.id.layout_waiting);
        fragmentDesTv = (TextView) findViewById(R.id.tv_fragment_des);
        fragmentDesTv.setOnClickListener(this);
        findViewById(R.id.tv_best_msg).setOnClickListener(this);
        ll_contribution_board = (LinearLayout) findViewById(R.id.ll_contribution_board);
        ll_contribution_board.setVisibility(View.GONE);
        ll_contribution_board.setOnClickListener(this);
        initTab();
        initBottomBar();
        initFinishLayout();
        initTitleView();
        changePage(CHAT_ALL_MSG_FRAGMENT);

        layoutLiveRoomActiveItem = (LayoutLiveRoomActiveItem) findViewById(R.id.live_room_active_layout);
        GetChatRoomConData getChatRoomConData = LiveRoomManager.getInstance(this).configData;
        if (getChatRoomConData != null) {
            // The activity strip is loaded for this room's program id; without config it is left
            // empty.
            layoutLiveRoomActiveItem.updateUI(getChatRoomConData.p_id);
        }

        joinRoomToastView = (JoinRoomToastView) findViewById(R.id.join_room_toast_layout);
        // 6510 is the state shown while joining, and the retry dialog sets it again.
        joinRoomToastView.flushViewFromState(6510);
    }

    /**
     * Inflates one round header item and loads the image URL into it through CommUtils.SetImage in
     * mode 2.
     */
    private View inflateView(String headerUrl) {
        View itemView = LayoutInflater.from(ChatStudioActivity.this).inflate(R.layout.layout_circle_header_item, null);
        CommUtils.SetImage((ImageView) itemView.findViewById(R.id.iv_header), headerUrl, 2);
        return itemView;
    }

    private void initBottomBar() {
        bottomMsgNumView = (TextView) findViewById(R.id.bottom_msg_pop);
        bottomMsgNumView.setOnClickListener(this);

        bar_bottom = findViewById(R.id.bar_bottom);

        //按住飘心
        heartSendUtils = new HeartSendUtils(this, (HeartLayout) findViewById(R.id.heartLayout));
        // Press starts continuous heart sending, and release or cancel stops it and sets cov to
        // "1". Returning true consumes the whole gesture so the up event reaches this listener.
        findViewById(R.id.iv_fly_heart).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        heartSendUtils.startTouchingSend();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        heartSendUtils.stopTouchingSend();
                        cov = "1";
                        break;
                }
                return true;
            }
        });

        tv_show_sendMsg = (TextView) findViewById(R.id.tv_show_sendMsg);
        tv_show_sendMsg.setOnClickListener(this);

        layout_sendMsg = (LayoutSendMsg) findViewById(R.id.layout_sendMsg);
        // chatFragment already exists here because initView calls initTab first; a null listener
        // would leave typed messages with no receiver.
        layout_sendMsg.setMyMsgSendListener(chatFragment);
        // Setting even a null listener makes the panel clickable, so taps on it do not fall
        // through to the views beneath.
        layout_sendMsg.setOnClickListener(null);

        btn_reward = findViewById(R.id.btn_reward);
        btn_reward.setVisibility(View.GONE);
        btn_reward.setOnClickListener(this);

        playStateIv = (ImageView) findViewById(R.id.play_state_iv);

        updatePlayStateImg();

        playStateIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no config a tap does nothing. When stopped or paused and the radio's
                // current program is not this room's, the room's program is looked up: one with an
                // empty start_time and at least one play_time entry shows that entry's start, any
                // other match shows a not-started toast, and no match returns silently.
                GetChatRoomConData data = LiveRoomManager.getInstance(v.getContext()).configData;

                if (data != null) {
                    PlayManager pm = PlayManager.getInstance();
                    if (pm.isStop() || pm.isPause()) {
                        if (data.radioData != null) {
                            if (!TextUtils.equals(data.p_id, ((ProgramData) data.radioData.getCurPData()).id)) {
                                for (ProgramData pData : data.radioData.programList) {
                                    if (TextUtils.equals(data.p_id, pData.id)) {
                                        String time = pData.start_time;
                                        if (TextUtils.isEmpty(time) && pData.play_time.size() > 0) {
                                            time = pData.play_time.get(0).start_time;
                                            showToast("节目开始时间 " + time);
                                            return;
                                        }
                                        showToast("节目尚未开始");
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        // Reached when the radio's current program is this room's or radioData is
                        // null; it plays the radio as a list starting at index -1.
                        pm.play(RadioListData.createListData((RadioData) data.radioData), -1, ChatStudioActivity.this);
                    } else {
                        pm.pause();
                    }
                }
            }
        });
    }

    /**
     * Stopped and paused both show the play icon, and any other state shows the pause icon; calls
     * made before playStateIv exists are ignored.
     */
    private void updatePlayStateImg() {
        if (playStateIv != null) {
            if (PlayManager.getInstance().isStop()) {
                CommUtils.setCacheImageResource(ChatStudioActivity.this.playStateIv, R.drawable.live_play_l);
            } else if (PlayManager.getInstance().isPause()) {
                CommUtils.setCacheImageResource(ChatStudioActivity.this.playStateIv, R.drawable.live_play_l);
            } else {
                CommUtils.setCacheImageResource(ChatStudioActivity.this.playStateIv, R.drawable.live_pause_l);
            }
        }
    }

    /**
     * Both chat pages share one class and differ by tid, 1 for DJ-only and 0 for all. Only
     * chatFragment gets this activity as its LiveRoomEventInterface.
     */
    private void initTab() {
        onlyDjFragment = new ChatStudioFragment();
        onlyDjFragment.setTid(1);
        chatFragment = new ChatStudioFragment();
        chatFragment.setTid(0);
        chatFragment.setLiveRoomEventInterface(this);
        bestMsgFragment = new ChatBestMsgFragment();
    }

    public void tryRefreshReward() {//刷新打赏、贡献榜
        // Without config nothing happens. When djList is not valid but p_id is set, the config is
        // reloaded first; otherwise reward data is fetched only when LiveRoomUtils gives the
        // current user send type 1. With an invalid djList and an empty p_id, the second branch
        // still runs with that list.
        if (LiveRoomManager.getInstance(ChatStudioActivity.this).configData != null) {
            if (!ListUtils.isValid(LiveRoomManager.getInstance(ChatStudioActivity.this).configData.djList)
                    && !TextUtils.isEmpty(LiveRoomManager.getInstance(ChatStudioActivity.this).configData.p_id)) {
                LiveRoomManager.getInstance(ChatStudioActivity.this).refreshConfigData(LiveRoomManager.getInstance(ChatStudioActivity.this).configData.p_id);
            } else {
                if (LiveRoomUtils.getSendUserType(UserManager.getInstance().getHXUserName(),
                        UserManager.getInstance().getRegisterName(),
                        LiveRoomManager.getInstance(ChatStudioActivity.this).configData) == 1) {
                    // The pages are created once and reused; each later refresh posts its result
                    // to mHandler.
                    if (rewardDJPage == null) {
                        rewardDJPage = new RewardDJPage(mHandler);
                        rewardDJPage.setShowWaitDialogState(false);
                    }
                    if (rewardTopNDJPage == null) {
                        rewardTopNDJPage = new RewardDJTopNPage(mHandler);
                        rewardTopNDJPage.setShowWaitDialogState(false);
                    }

                    rewardDJPage.refresh(LiveRoomManager.getInstance(ChatStudioActivity.this).configData.djList);
                    rewardTopNDJPage.refresh(CommUtils.getDjDataIds(LiveRoomManager.getInstance(ChatStudioActivity.this).configData.djList), "6", "1", "3",
                            LiveRoomManager.getInstance(ChatStudioActivity.this).configData.live_id);
                }
            }
        }
    }

    private String initRewardUrl() {
        // Returns "" when there are no DJs, and onClick then skips opening the web page.
        // configData is used without a check, because rewardDJPage is created only in
        // tryRefreshReward's non-null config branch.
        String url = "";
        if (rewardDJPage != null && rewardDJPage.mData != null && rewardDJPage.mData.size() > 0) {
            ArrayList<DjData> djs = rewardDJPage.mData;

            StringBuffer sb = new StringBuffer();
            sb.append(GetConf.getInstance().getRewardPayUrl());
            sb.append("?");
            sb.append("djinfo=");
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < djs.size(); i++) {
                JSONObject jo = new JSONObject();
                // The object is added to the array before its fields are set. The array keeps the
                // same object, so later puts appear in it, and a JSONException leaves a partly
                // filled entry in place.
                jArray.put(jo);
                try {
                    jo.put("djid", djs.get(i).id);
                    jo.put("photo", djs.get(i).getHeadPhoto());
                    jo.put("name", djs.get(i).name);
                    jo.put("sex", djs.get(i).sex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The URL reads pay URL, "?djinfo=" with the DJ array, then dfm, rewfrom=3 and
            // rewfromid=live_id, and finally callbkparam with the user and room JSON. Each JSON
            // value goes through CommUtils.ToEncoder before it is appended.
            sb.append(CommUtils.ToEncoder(jArray.toString()));
            sb.append("&dfm=");
            sb.append(new ChannelData().getSysId());
            sb.append("&rewfrom=");
            sb.append(3);
            sb.append("&rewfromid=");
            sb.append(LiveRoomManager.getInstance(ChatStudioActivity.this).configData.live_id);
            sb.append("&callbkparam=");
            JSONObject msgData = new JSONObject();

            try {
                msgData.put("un", UserManager.getInstance().getRegisterName());
                msgData.put("crd", LiveRoomManager.getInstance(ChatStudioActivity.this).configData.group_id);
                msgData.put("cui", UserManager.getInstance().getHXUserName());//环信id
                msgData.put("cun", UserManager.getInstance().getChatName());
                msgData.put("cup", UserManager.getInstance().getChatPhoto());
                msgData.put("cus", UserManager.getInstance().getChatSex());

                msgData.put("rtp", "3");
                msgData.put("src", "0");
                // ust is the same send type that tryRefreshReward tests; the other fixed codes are
                // sent as they stand.
                msgData.put("ust", LiveRoomUtils.getSendUserType(UserManager.getInstance().getHXUserName(),
                        UserManager.getInstance().getRegisterName(),
                        LiveRoomManager.getInstance(ChatStudioActivity.this).configData));
                msgData.put("sta", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sb.append(CommUtils.ToEncoder(msgData.toString()));

            url = sb.toString();
        }
        return url;
    }

    /**
     * Returning from the reward web page is the case handled here, and the flag ensures the reload
     * runs only on the first resume after it.
     */
    protected void onResume() {
        super.onResume();
        if (is2Reward) {
            if (chatFragment != null) {
                chatFragment.getChatMsgDataFromReward();
            }
            is2Reward = false;
        }

    }

    private RadioData radioDataFromIntent;
    String cov;

    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // From the best page this label goes to all messages; from all messages it goes to
            // DJ-only, and from DJ-only back to all.
            case R.id.tv_fragment_des:
                if (mSelectIndex != CHAT_ALL_MSG_FRAGMENT) {
                    changePage(CHAT_ALL_MSG_FRAGMENT);
                } else {
                    changePage(CHAT_ONLY_ZHUBO_FRAGMENT);
                }

                hideKeySoft();
                break;
            case R.id.tv_best_msg:
                // Toggles between the best page and all messages; tapping it on the DJ-only page
                // opens the best page.
                changePage(mSelectIndex == CHAT_BEST_MSG_FRAGMENT ? CHAT_ALL_MSG_FRAGMENT : CHAT_BEST_MSG_FRAGMENT);
                hideKeySoft();
                break;
            case R.id.ll_contribution_board:
                // The board becomes visible only after a top-N result, and that result was fetched
                // with config, so configData is in place on this path.
                ActivityUtils.startContributionListActivity(this,
                        LiveRoomManager.getInstance(ChatStudioActivity.this).configData.djList,
                        "3",
                        LiveRoomManager.getInstance(ChatStudioActivity.this).configData.live_id);
                break;
            case R.id.tv_show_sendMsg:
                layout_sendMsg.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_reward:
                // A user for whom isBen returns true gets a toast and no reward page.
                if (LiveRoomManager.getInstance(ChatStudioActivity.this).isBen()) {
                    CommUtils.showToast(this, "你已被禁言");
                    return;
                }
                String url = initRewardUrl();
                if (!TextUtils.isEmpty(url)) {
                    ActivityUtils.startWebView(ChatStudioActivity.this, url, "打赏", "");
                    // SolteTroApplication.smRewardWay is a process-wide value that this sets to 2
                    // before the web page opens.
                    is2Reward = true;
                    SolteTroApplication.smRewardWay = 2;
                }
                break;

            case R.id.bottom_msg_pop:
                closeBottomMsgNum();
                break;
            case R.id.liveroom_return:
                // exit removes playHandler right away, so PlayManager stops posting to this screen
                // before onDestroy runs.
                ActivityUtils.finishActivity(this);
                exit();
                break;

            case R.id.liveroom_share:
                // The share text depends on whether a topic is set and uses this.title from
                // flushTitleView; the link appends "?pid=" and the program id to the configured
                // share URL.
                GetChatRoomConData getChatRoomConData = LiveRoomManager.getInstance(ChatStudioActivity.this).configData;
                if (getChatRoomConData != null) {
                    SharedData data = new SharedData();
                    data.image_url = logo;
                    if (TextUtils.isEmpty(getChatRoomConData.topic)) {
                        data.title = "我正在《" + title + "》直播间和一票听友热聊，快进来...";
                    } else {
                        data.title = "《" + title + "》正在热聊：" + getChatRoomConData.topic;
                    }
                    data.isPlay = false;
                    data.share_url = GetConf.getInstance().getChatRoomShare() + "?pid=" + getChatRoomConData.p_id;

                    dialog_shared.initSharedData(data, mHandler);
                    dialog_shared.setShowMode(1);
                    dialog_shared.show();
                }
                break;
        }
    }


    /**
     * Remembers that the new-message badge is wanted even while changePage hides it on the best
     * page, so leaving that page brings it back.
     */
    private boolean bottomMsgNumViewShowing = false;

    /**
     * Acts only while the badge is visible; while the best page hides it, the call does nothing
     * and the flag stays true.
     */
    public void closeBottomMsgNum() {
        if (bottomMsgNumView != null && bottomMsgNumView.getVisibility() == View.VISIBLE) {
            bottomMsgNumView.setVisibility(View.GONE);
            bottomMsgNumViewShowing = false;
            if (chatFragment != null) {
                chatFragment.closeBottomMsgNum();
            }
        }
    }

    /**
     * Shows the count even when the best page is up; the next changePage applies the hide rule
     * again.
     */
    public void showBottomMsgNum(int bottomMsgNum) {
        if (bottomMsgNumView != null) {
            bottomMsgNumViewShowing = true;
            bottomMsgNumView.setVisibility(View.VISIBLE);
            bottomMsgNumView.setText(bottomMsgNum + "");
        }
    }

    public static final String COPY_IMAGE = "EASEMOBIMG";

    /**
     * Teardown mirrors onCreate: playback callbacks go first, then the LiveRoomManager instance,
     * then every pending message, runnable and timer on mHandler, so none can touch the views
     * afterwards.
     */
    protected void onDestroy() {
        super.onDestroy();


        if (playHandler != null) {
            PlayManager.getInstance().removeHandler(playHandler);
            playHandler = null;
        }
        PlayManager.getInstance().removePlayInfoChangeCallback(this);
        LiveRoomManager.destory();
        mHandler.removeMessages(LIVEROOM_OUTIME);
        mHandler.removeMessages(MSG_WHAT_JISHI);

        mHandler.removeMessages(MSG_WHAT_DELAYSENDHEART);

        if (playRunnable != null) {
            mHandler.removeCallbacks(playRunnable);
        }

        if (layoutLiveRoomActiveItem != null) {
            layoutLiveRoomActiveItem.release();
        }

        closeLiveOutTimer();

        if (layoutNotCur != null) {
            layoutNotCur.onDestory();
        }
    }


    /**
     * Joins the type with the current time in milliseconds, or uses the time alone when type is
     * null.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private AlbumData albumData;//专辑信息

    private String title;

    /**
     * Blank text after trimming becomes the fixed default line. Text longer than 61 characters
     * becomes its first 57 plus "...", so 70 characters become 60, while 61 or fewer pass
     * unchanged. A null argument throws at trim.
     */
    protected String getLenghtString(String subTitle) {
        if (TextUtils.isEmpty(subTitle.trim())) {
            subTitle = "我正在使用央广云电台收听哦，一起来听吧！";
        } else {
            if (subTitle.length() > 61) {
                subTitle = subTitle.substring(0, 57) + "...";
            }
        }
        return subTitle;
    }

    private RadioData getPlayRadioData() {
        GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
        if (data != null && data instanceof RadioData) {
            RadioData rd = (RadioData) data;
            return rd;
        }
        return null;
    }

    private Dialog_shared dialog_shared;


    public void onRefresh() {

    }

    public void onLoadMore() {

    }

    /**
     * Back first closes an open send panel, and only a second back leaves the room. Returning true
     * stops the system from handling that key again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layout_sendMsg != null && layout_sendMsg.getVisibility() == View.VISIBLE) {
                layout_sendMsg.setVisibility(View.GONE);
            } else {
                ActivityUtils.finishActivity(this);
                exit();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Safe to call more than once, since the handler is removed only while the field is still set.
     */
    public void exit() {
        if (playHandler != null) {
            PlayManager.getInstance().removeHandler(playHandler);
            playHandler = null;
        }
    }

    public void changePage(int index) {
        // The badge rule runs only while the badge is wanted: hidden on the best page, visible on
        // the other two.
        setSelectIndex(index);
        if (bottomMsgNumView != null) {
            if (bottomMsgNumViewShowing) {
                if (mSelectIndex == CHAT_BEST_MSG_FRAGMENT) {
                    bottomMsgNumView.setVisibility(View.GONE);
                } else {
                    bottomMsgNumView.setVisibility(View.VISIBLE);
                }
            }
        }
        // one page shows: the best messages, the DJs' only, or all messages
        Fragment page = index == CHAT_BEST_MSG_FRAGMENT ? bestMsgFragment
                : index == CHAT_ONLY_ZHUBO_FRAGMENT ? onlyDjFragment : chatFragment;
        FragmentTransaction fragTransaction = fm.beginTransaction();
        for (Fragment f : new Fragment[] { chatFragment, onlyDjFragment, bestMsgFragment }) {
            // A page never shown is not yet added, so it is skipped rather than hidden.
            if (f != page && f.isAdded()) {
                fragTransaction.hide(f);
            }
        }
        // The first visit adds the page to R.id.fragmentPager and later visits only show it again,
        // so a page keeps its list between switches.
        if (page.isAdded()) {
            fragTransaction.show(page);
        } else {
            fragTransaction.add(R.id.fragmentPager, page);
        }
        fragTransaction.commit();
        // Only the DJ-only page gets the DJ label; both the all-messages and best pages show the
        // all-messages label.
        fragmentDesTv.setText(index == CHAT_ONLY_ZHUBO_FRAGMENT ? "只看主播" : "全部消息");
    }

    public void setSelectIndex(int mSelectIndex) {
        this.mSelectIndex = mSelectIndex;
    }


    /**
     * For chat messages the name and user_type come from message attributes, with user_type
     * defaulting to 1. Tapping your own nickname does nothing. Types 0, 1, 2, 3, 5 and 7 open the
     * send panel prefilled with the name; a reward row (8) opens its giver's profile; other types are ignored.
     */
    public void headerClick(View view, ChatMsgBaseBean bean) {

        String userName = "";
        String userHead = "";
        String userSex = "";
        // Starts from the bean's own type and is replaced when the bean's class carries its own
        // user data.
        int userType = bean.type;
        if (bean instanceof ChatMsgEMMessageBean) {
            ChatMsgEMMessageBean emMessageBean = (ChatMsgEMMessageBean) bean;
            EMMessage message = emMessageBean.message;

            userHead = LiveRoomUtils.getStringValveFromMessage(message, "userhead");
            userName = LiveRoomUtils.getStringValveFromMessage(message, "username");
            userSex = LiveRoomUtils.getStringValveFromMessage(message, "usersex");
            userType = LiveRoomUtils.getIntValveFromMessage(message, "user_type", 1);


        } else if (bean instanceof ChatMsgGeneralBean) {
            ChatMsgGeneralBean generalBean = (ChatMsgGeneralBean) bean;

            userType = generalBean.type;
            userName = generalBean.getUsernickname();
            userHead = generalBean.getUserphoto();
            userSex = generalBean.getUsersex();
        }
        // Only the own nickname is trimmed, so a message name with extra spaces does not count as
        // your own.
        String selfName = UserManager.getInstance().getNickName().trim();
        if (!TextUtils.isEmpty(userName)) {
            if (!userName.equals(selfName)) {
                switch (userType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                        layout_sendMsg.setVisibility(View.VISIBLE);
                        layout_sendMsg.setContentText(userName);
                        break;
                    case 8:
                        // a reward row: the profile of the listener who gave it
                        ActivityUtils.startChatUserDetailActivity(this, new ChatUserData(userHead, userName, userSex));
                        break;
                    default:

                        break;

                }
            }
        }
    }

    public void activeClick(View view, ChatMsgBaseBean bean) {

    }

    public void praiseClick(View view, ChatMsgBaseBean bean) {

    }

    public void updateZanStateChanged(int notifyWhichFragment, final ChatMsgBaseBean bean) {
        // a like on one page shows on the other (the chat page tells 0, the best page 2)
        if (notifyWhichFragment == CHAT_BEST_MSG_FRAGMENT) {
            // The best page may never have been opened; then it is not added and the update is
            // skipped. chatFragment is always added by initView's first changePage.
            if (bestMsgFragment.isAdded()) {
                bestMsgFragment.updateAdapterZanState(bean);
            }
        } else {
            chatFragment.updateAdapterZanState(bean);
        }
    }

    /**
     * Both PlayManager callbacks just redraw the play icon.
     */
    public void playInfoChanged() {
        updatePlayStateImg();
    }

    public void playIndexChanged() {
        updatePlayStateImg();
    }

    public void hideOrShowBottomBar(boolean isShow) {

        // The heart layout is hidden along with the bar, so hearts do not float over an empty
        // bottom area.
        if (bar_bottom != null) {
            if (isShow) {
                bar_bottom.setVisibility(View.VISIBLE);
                findViewById(R.id.heartLayout).setVisibility(View.VISIBLE);
            } else {
                bar_bottom.setVisibility(View.GONE);
                findViewById(R.id.heartLayout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the name of the first program whose id equals pid, or "" for a null list or no
     * match. TextUtils.equals treats two nulls as equal, so a null pid matches a program with a
     * null id.
     */
    private String getPNameFromPlist(ArrayList<ProgramData> list, String pid) {
        String pName = "";
        if (list != null) {
            for (ProgramData pData : list) {
                if (TextUtils.equals(pid, pData.id)) {
                    pName = pData.name;
                    break;
                }
            }
        }
        return pName;
    }

    private void initTitleView() {
        GetChatRoomConData getChatRoomConData = LiveRoomManager.getInstance(this).configData;
        String time = "";

        if (getChatRoomConData != null
                && !TextUtils.isEmpty(getChatRoomConData.start_time)
                && !TextUtils.isEmpty(getChatRoomConData.end_time)) {
            //形如 yyyy-MM-dd HH:mm:ss
            String[] startTimes = getChatRoomConData.start_time.split(" ");
            String[] endTimes = getChatRoomConData.end_time.split(" ");
            // Times with a date part and a time part with three fields give "HH:mm-HH:mm", so time
            // parts 20:00:00 and 22:30:00 give "20:00-22:30". A time part with fewer fields leaves
            // time empty, and a value with no space is joined as it stands.
            if (startTimes.length >= 2 && endTimes.length >= 2) {
                String[] startTimesSFM = startTimes[1].split(":");
                String[] endTimesSFM = endTimes[1].split(":");

                if (startTimesSFM.length >= 3 && endTimesSFM.length >= 3) {
                    String startStr = startTimesSFM[0] + ":" + startTimesSFM[1];
                    String endStr = endTimesSFM[0] + ":" + endTimesSFM[1];
                    time = startStr + "-" + endStr;
                }
            } else {
                time = getChatRoomConData.start_time + "-" + getChatRoomConData.end_time;
            }
        }

        ImageView returnView = (ImageView) findViewById(R.id.liveroom_return);
        findViewById(R.id.liveroom_share).setOnClickListener(ChatStudioActivity.this);
        int count = 0;
        try {
            // A null config, a missing count or a non-number all throw and leave count at 0, which
            // flushUserNumView shows as 1. roomPresonNum changes only on a successful parse.
            count = Integer.parseInt(getChatRoomConData.mCount);
            LiveRoomManager.getInstance(this).roomPresonNum = count;

        } catch (Exception e) {

        }
        flushUserNumView(count);

        returnView.setOnClickListener(this);

        flushTitleView();

    }

    /**
     * Runs from initTitleView and again on playHandler's 1200 and 1205, rebinding the title tap
     * each time. Without config nothing changes. The logo comes from the room radio's album, then
     * the playing radio's album, then the room radio's own logo, then the playing item. The title
     * runs from a program name through album name, room name and topic to a fixed default.
     */
    private void flushTitleView() {
        String title = "";
        String listend = "0";
        String id = "";
        GetChatRoomConData getChatRoomConData = LiveRoomManager.getInstance(this).configData;
        if (getChatRoomConData != null) {
            if (getChatRoomConData.radioData != null && getChatRoomConData.radioData.album != null) {
                // Any album here overwrites logo on every call; the later sources are tried only
                // while logo is still empty.
                logo = getChatRoomConData.radioData.album.logo;
                listend = getChatRoomConData.radioData.album.listened_count;
                id = getChatRoomConData.radioData.album.id;
                albumData = ((RadioData) getChatRoomConData.radioData).album;

            }

            if (TextUtils.isEmpty(logo)) {
                RadioData mRadioData = null;
                GeneralBaseData generalBaseData = PlayManager.getInstance().getCurPlayData();
                if (generalBaseData instanceof RadioData) {
                    mRadioData = (RadioData) generalBaseData;
                }

                if (mRadioData != null) {
                    if (mRadioData.album != null) {
                        logo = mRadioData.album.logo;
                        listend = mRadioData.album.listened_count;
                        // The title from the playing radio's program list is chosen only in this
                        // branch, when the room radio gave no logo.
                        title = getPNameFromPlist(mRadioData.programList, getChatRoomConData.p_id);
                        albumData = mRadioData.album;
                    }
                }
            }

            if (TextUtils.isEmpty(logo) && getChatRoomConData.radioData != null
                    && !TextUtils.isEmpty(getChatRoomConData.radioData.logo)) {
                logo = getChatRoomConData.radioData.logo;
                albumData = ((RadioData) getChatRoomConData.radioData).album;

            }

            if (albumData == null && getChatRoomConData.albumList != null && getChatRoomConData.albumList.size() > 0) {
                albumData = getChatRoomConData.albumList.get(0); // no radio album: the room's own (the title's tap reads it)
            }

            if (TextUtils.isEmpty(logo)) {
                GeneralBaseData curPlayData = PlayManager.getInstance().getCurPlayData();
                if (curPlayData != null) {
                    logo = curPlayData.logo;
                }
            }

            if (TextUtils.isEmpty(title) && getChatRoomConData.radioData != null && getChatRoomConData.radioData.album != null) {
                title = getChatRoomConData.radioData.album.name;
            }

            if (TextUtils.isEmpty(title) && getChatRoomConData.radioData != null) {
                title = getPNameFromPlist(getChatRoomConData.radioData.programList, getChatRoomConData.p_id);
            }
            if (TextUtils.isEmpty(title)) {
                // The schedule page at index 0 is searched only after both radio sources failed to
                // name the program.
                RadioProgramSchedulePage mPage = PlayManager.getInstance().getRadioDetails(0);
                if (mPage != null && mPage.mData != null && mPage.mData.size() > 0) {
                    title = getPNameFromPlist(mPage.mData.get(0).program, getChatRoomConData.p_id);
                }
            }

            if (TextUtils.isEmpty(title)) {
                title = getChatRoomConData.name;
            }

            if (TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(getChatRoomConData.topic)) {
                    title = getChatRoomConData.topic;
                }
            }

            if (TextUtils.isEmpty(title)) {
                title = "央广云电台";
            }

            // The local title shadows the field, and copying it here keeps the share text and the
            // album page in step with the bar.
            this.title = title;
            TextView titleView = (TextView) findViewById(R.id.liveroom_title);
            ImageView liveroom_logo = (ImageView) findViewById(R.id.liveroom_logo);
            findViewById(R.id.liveroom_txt_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent inte = new Intent(ChatStudioActivity.this, AlbumIntroduceActivity.class);
                    inte.putExtra("albumdata", albumData);
                    inte.putExtra("logo", logo);
                    inte.putExtra("title", ChatStudioActivity.this.title);
                    if (radioDataFromIntent != null && radioDataFromIntent.album != null) {
                        inte.putExtra("fannumber", radioDataFromIntent.album.favorites_count);

                    } else if (albumData != null) {
                        inte.putExtra("fannumber", albumData.favorites_count);
                    }
                    inte.putExtra("radiodata", radioDataFromIntent);
                    //独有
                    inte.putExtra("GetChatRoomConData", LiveRoomManager.getInstance(ChatStudioActivity.this).configData);

                    ActivityUtils.startActivity(ChatStudioActivity.this, inte);
                }
            });


            // The room suffix is added to the title for display, and layoutNotCur gets the title
            // and the listen count, which defaults to "0".
            titleView.setText(title + "直播间");
            if (layoutNotCur != null) {
                layoutNotCur.setText(title, listend);
                layoutNotCur.refreshAlbum(id);
            }
            CommUtils.SetImage(liveroom_logo,
                    logo, 2);
            disBgLogo(logo);
        }
    }

    /**
     * Loads the logo into the blurred background view; an empty logo is passed through as it is.
     */
    private void disBgLogo(String logo) {
        BlurBg blurBg = (BlurBg) findViewById(R.id.bg_blur);
        blurBg.init(logo);
    }

    private void flushUserNumView(int num) {
        // Counts below one show as 1, so 0 and -3 both show "1".
        if (num < 1) {
            num = 1;
        }
        String numStr = num + "";
        TextView userNumView = (TextView) ChatStudioActivity.this.findViewById(R.id.liveroom_user_num);
        if (userNumView != null) {
            userNumView.setText(numStr);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Only an EditText counts, and the horizontal position is ignored. With a field whose top is
     * 800 and height is 100, a touch at y 850 keeps the keyboard, y 500 hides it, and y 950 keeps
     * it.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                // 只有点在输入框上方时才隐藏
                return event.getY() < top;
            }
        }
        return false;
    }

    public void cmdMsgEvent(Intent intent) {

    }


    /**
     * Moves focus to the text_notuse view, when the layout has one, so no input field takes focus.
     */
    private void fistIntoHideSoft() {
        TextView textView = (TextView) findViewById(R.id.text_notuse);
        if (textView != null) {
            textView.requestFocus();
        }
    }

    /**
     * Called from initView and on LIVEROOM_OUTIME. It shows the layout only when config exists and
     * is outside its time window, so with no config the layout stays hidden.
     */
    public void initFinishLayout() {
        if (layoutNotCur == null) {
            layoutNotCur = (LayoutNotCur) findViewById(R.id.layout_notCur);
        }
        GetChatRoomConData getChatRoomConData = LiveRoomManager.getInstance(ChatStudioActivity.this).configData;
        if (getChatRoomConData != null && !getChatRoomConData.isCurTime()) {
            layoutNotCur.show();
        } else {
            layoutNotCur.setVisibility(View.GONE);
        }
    }

    /**
     * 开启直播结束计时器
     */

    public void startLiveOutTimer() {
        // With no config, LIVEROOM_OUTIME is posted at once. Otherwise the timer is armed only for
        // a positive end time still ahead and only when none exists yet; an end 30 minutes away
        // gives a delay of 1,800,000 ms. An end already passed arms nothing.
        GetChatRoomConData getChatRoomConData = LiveRoomManager.getInstance(ChatStudioActivity.this).configData;
        if (getChatRoomConData == null) {
            mHandler.sendEmptyMessage(LIVEROOM_OUTIME);
        } else {

            String endTime = getChatRoomConData.end_time;
            long endTmp = LiveRoomUtils.getLiveRoomTmp(endTime);
            long curTmp = System.currentTimeMillis();

            if (endTmp > 0 && endTmp - curTmp > 0 && liveOutTimer == null) {
                liveOutTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(LIVEROOM_OUTIME);

                    }
                };

                liveOutTimer = new Timer();
                liveOutTimer.schedule(liveOutTask, (endTmp - curTmp));
            }

        }
    }

    /**
     * Both are nulled after cancelling so that a later startLiveOutTimer can create a new timer.
     */
    public void closeLiveOutTimer() {

        if (liveOutTimer != null) {
            liveOutTimer.cancel();
            liveOutTimer = null;
        }

        if (liveOutTask != null) {
            liveOutTask.cancel();
            liveOutTask = null;
        }
    }

    /**
     * Confirm re-enters the room and returns the screen to the waiting view with the joining
     * state; cancel only closes the dialog.
     */
    private void showJoinFailDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent("服务器连接失败，点确定重试");
        dialog.setOnCancelListener1("取消", null);
        dialog.setOnConfirmListener("确定", new CustomDialogInterface.onConfirmListener() {
            @Override
            public void onClick(View v) {
                LiveRoomManager.getInstance(v.getContext()).entryChatRoom();
                if (joinRoomToastView != null) {

                    joinRoomToastView.flushViewFromState(6510);
                    layout_waiting.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.GONE);
                }

            }
        });
        dialog.show();

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A login that does not return RESULT_OK falls through to the final else and finishes this
        // activity. Other request codes (e.g. a share's result) leave the room open.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            showToast("登录成功,重新进入");
            LiveRoomManager.getInstance(ChatStudioActivity.this).entryChatRoom();
            return;
        }

        if (requestCode == requestCode_camera) {//拍照页面
            //拍照方式
            SharedPreferences preferences = getSharedPreferences("SolteTro", Context.MODE_PRIVATE);
            String photoPath = preferences.getString("photoPath", "");
            if (!TextUtils.isEmpty(photoPath)) {
                File file = new File(photoPath);
                LiveRoomManager.getInstance(ChatStudioActivity.this).sendPic(file);
                if (mSelectIndex != CHAT_ALL_MSG_FRAGMENT) {
                    ChatStudioActivity.this.changePage(CHAT_ALL_MSG_FRAGMENT);
                }
            }
        } else if ((requestCode == requestCode_photo)) {//打开相册
            //相册方式

            if (data == null) {
                return;
            }

            String path;
            Uri uri = data.getData();
            path = getRealFilePath(ChatStudioActivity.this, uri);

            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                LiveRoomManager.getInstance(ChatStudioActivity.this).sendPic(file);

                if (mSelectIndex != CHAT_ALL_MSG_FRAGMENT) {
                    ChatStudioActivity.this.changePage(CHAT_ALL_MSG_FRAGMENT);
                }
            }
        } else if (requestCode == 13) {
            if (data == null) {
                return;
            }
            Intent intent = data;
            Uri uri_temp = intent.getData();
            initImage(uri_temp);
        } else if (requestCode == 888) {
            finish();
        }
    }


    /**
     * A null uri gives null. A URI with no scheme or a file scheme gives its path, and a content
     * URI gives the "_data" column of its first row. Any other scheme gives null.
     * getColumnIndexOrThrow throws when the provider has no such column, and the cursor is closed
     * in every case.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    null, null,
                    null, null);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndexOrThrow("_data");
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return data;
    }

    private Bitmap initImage(Uri uri_temp) {

        try {
            ContentResolver cr = this.getContentResolver();
            Bitmap bitmap = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first decode reads only the size, without allocating pixels, so the sample size
            // can be chosen before the real decode.
            opt.inJustDecodeBounds = true;
            bitmap = CommUtils.decodeUri(cr, uri_temp, opt);
            int picWidth = opt.outWidth;
            int picHeight = opt.outHeight;
            if (picWidth > picHeight) {
                picWidth = picHeight;
            }
            // The shorter side divided by 160 picks the sample size. For 1200 × 900 that is 900 /
            // 160 = 5, so 6 is requested, and BitmapFactory rounds that down to the power of two
            // 4, giving 300 × 225. A quotient of 20 or more sets nothing, so the image decodes at
            // full size.
            int scle = picWidth / 160;
            if (scle < 1) {
                opt.inSampleSize = 1;
            } else if (scle >= 1 && scle < 2) {
                opt.inSampleSize = 2;
            } else if (scle >= 2 && scle < 3) {
                opt.inSampleSize = 3;
            } else if (scle >= 3 && scle < 4) {
                opt.inSampleSize = 4;
            } else if (scle >= 4 && scle < 5) {
                opt.inSampleSize = 5;
            } else if (scle >= 5 && scle < 6) {
                opt.inSampleSize = 6;
            } else if (scle >= 6 && scle < 7) {
                opt.inSampleSize = 7;
            } else if (scle >= 7 && scle < 8) {
                opt.inSampleSize = 8;
            } else if (scle >= 8 && scle < 9) {
                opt.inSampleSize = 9;
            } else if (scle >= 9 && scle < 10) {
                opt.inSampleSize = 10;
            } else if (scle >= 10 && scle < 11) {
                opt.inSampleSize = 11;
            } else if (scle >= 11 && scle < 12) {
                opt.inSampleSize = 12;
            } else if (scle >= 12 && scle < 13) {
                opt.inSampleSize = 13;
            } else if (scle >= 13 && scle < 14) {
                opt.inSampleSize = 14;
            } else if (scle >= 14 && scle < 15) {
                opt.inSampleSize = 15;
            } else if (scle >= 15 && scle < 16) {
                opt.inSampleSize = 16;
            } else if (scle >= 16 && scle < 17) {
                opt.inSampleSize = 17;
            } else if (scle >= 17 && scle < 18) {
                opt.inSampleSize = 17;
            } else if (scle >= 18 && scle < 19) {
                opt.inSampleSize = 19;
            } else if (scle >= 19 && scle < 20) {
                opt.inSampleSize = 20;
            }
            opt.inJustDecodeBounds = false;
            bitmap = CommUtils.decodeUri(cr, uri_temp, opt);
            return bitmap;
        } catch (Exception e) {
            // Any decode failure is logged and null is returned.
            LogUtils.PST(e);
        }
        return null;
    }
}
