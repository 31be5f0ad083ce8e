/*
 * Full-screen player page that mirrors the shared PlayManager singleton and lets the user drive
 * it. Play types 1 to 5 decide which data classes the current item and list are cast to, and so
 * which titles, cover, progress, collection key and share data are shown. Views are bound in
 * init(), but playback only starts at the first window focus: delayedLogic runs checkPlay, which
 * registers mHandler with PlayManager and starts the intent's list, then a delayed RrfreshUIMSG
 * redraws the page. From then on PlayManager messages arrive in mHandler's switch. Live programs
 * advance through a one-second timer that posts SHOWTIME, and the seek bar, reward, bullet-comment
 * and share panels share the program_* second counters, seekToPlace and seekbarTouching.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.soltetro.bulletscreen.TanmuManager;
import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChapterDetailsPage;
import cn.soltetro.protocol.ChapterDetailsPageData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.ChatUserInfoPage;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetTaskDetailPage;
import cn.soltetro.protocol.PlayPageItemData;
import cn.soltetro.protocol.PlayPageList;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.protocol.RewardDJPage;
import cn.soltetro.protocol.RewardDJTopNPage;
import cn.soltetro.protocol.UpPageListData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.ChannelData;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.TextViewUtils;
import cn.soltetro.utils.UserManager;
import cn.soltetro.widget.BlurBg;
import cn.soltetro.widget.Dialog_ClockStop;
import cn.soltetro.widget.MarqueeTextView;
import cn.privilin.cloudfm.bean.CollectionBean;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.bean.RewardBean;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.SDCardStateInterface;
import cn.privilin.cloudfm.liveroom.layout.LayoutLiveRoomActiveItem;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.Status;
import com.weibo.android.ui.Values;
import com.weibo.net.WeiboUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code casts the current item by play type: type 1 to RadioData with a program schedule from
 * getRadioDetails(0), type 2 to an AlbumChaptersListData list, type 3 to AodData (possibly a local
 * file), type 4 to a RecordListData list, and type 5 to a RadioDetailsPageData list whose entries
 * are ProgramData with a playback_url. Many methods below cast without checking, so they rely on
 * PlayManager reporting a type that matches its data.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class NewPlayActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener,
		TimePickerDialog.OnTimeSetListener, Dialog_ClockStop.UpStopTimeInterface, PlayManager.IPlayInfoChangeCallback,
		SDCardStateInterface, IWeiboHandler.Response {
	// The two image-download codes only raise toasts in mHandler; RrfreshUIMSG is posted by
	// preparePlayData and RrfreshResumeMSG by the delayed task in onResume.
	public static final int DownImageSucess = 100001;
	public static final int DownImageFail = 100002;
	public static final int RrfreshUIMSG = 100003;
	public static final int RrfreshResumeMSG = 100004;
	private static final int MSG_WHAT_PLAY_IMAGE = 123;
	public static final int downImageOK = 10001;
	public static final int downImageFail = 10002;
	// SHOWTIME is posted once a second by the TimerTask that startTimerForPlayback schedules, so
	// the live progress advances on the main thread.
	protected static final int SHOWTIME = 2001;
	// Request code for EditActivity; onActivityResult checks it before it reads the "msg" extra.
	private static final int REQUEST_CODE_SENDMSG = 10020;

	// Extra keys read in checkPlay: PLAY_DATA must hold a BaseListData, and PLAY_INDEX is the
	// start index within that list.
	public static String PLAY_DATA = "PlayData";
	public static String PLAY_INDEX = "PlayIndex";

	private View btn_reward;
	private ImageView btn_more;
	private TextView btn_download;
	private TextView btn_shequ;

	private Intent myIntent;
	private Bitmap bg = null;
	private ImageView shareButton;

	private ImageButton backBtn;

	private RelativeLayout play_main_frame;// 播放页面布局

	private ImageView iv_center;
	private MarqueeTextView subTitle;
	private TextView title;
	private SeekBar sb_progress_indicator;
	private TextView tv_play_length;
	private TextView tv_play_time_mid;
	private TextView tv_play_live;
	private TextView current_time;
	private TextView stopTimeText;

	private View normalbottombar;
	private ImageView iv_first, iv_second, iv_third, iv_four, iv_five;// 收藏 上一首 播放/暂停 下一首 节目列表
	private ProgramData programData;
	// Static, so the merged status list outlives any one activity instance;
	// continueDownTopicAndWeibo adds entries only when WeiboUtils.isExist reports them absent.
	public static ArrayList<Status> weiboTopicItem = new ArrayList<Status>();

	private ProgressBar loadingCircle;
	public static final int PROGRESS_INDICATOR_MAX = 100;
	// Static flag set by updateState for states 17 and 18; while it is true the seek bar's touch
	// listener consumes every event, so the bar cannot be dragged.
	public static boolean enableSeekbar = false;
	// Only ever removed from mHandler's queue in the shown code; no case in mHandler handles it.
	public final int hideCommoutLayout = 10215;// 隐藏评论界面
	private String radioProgramName = "";
	// Set to 1 in onStartTrackingTouch and back to 0 in onStopTrackingTouch; while it is 1 every
	// progress update skips setProgress, so the thumb stays under the finger.
	private int seekbarTouching = 0;

	private StatusesAPI statusApi;

	// Position in Values.ids.currentIDS that startDownWeiboAndTopic is fetching;
	// continueDownTopicAndWeibo advances it one step at a time.
	private int m_DownDJIndex = 0;
	private int DJWeiBoCount = 1;

	public ArrayList<Status> weiboItem = new ArrayList<Status>();
	private ChapterDetailsPage mChapterDetailsPage;

	private GetTaskDetailPage taskPage;
	// True from onCreate until the first window focus, when onWindowFocusChanged runs delayedLogic
	// once and clears it.
	private boolean isFistLoad;
	PlayPageList playPageList;
	// Fraction from 0 to 1 of the user's last seek. While the computed ratio lies at or below
	// seekToPlace * 100, the bar is held at the seek point: after a seek to 0.4 the bar shows 40
	// until playback passes 40%. Zero means no pending seek.
	private double seekToPlace = 0;

	ImageView optionButton;

	private BlurBg layout_blurBg;
	private LinearLayout layout_reward_list;
	private LayoutLiveRoomActiveItem layout_action;

	private RewardDJPage rewardDJPage;
	private Dialog_shared dialog_shared;

	private RewardDJTopNPage rewardTopNDJPage;

	private String rewardUrl;
	private ArrayList<DjData> rewardDjs;

	public final int POPWINDOW_DURATION_Share = 300;
	public final int UPMENUWINDOW_DURATION_Share = 300;
	private ChatUserInfoPage chatInfoPage = null;

	private Dialog_ClockStop mDialog_ClockStop;
	private PlayPageDialog playPageDialog;
	private CommentPage commPage;

	private TextView tv_danmu_num;
	private ImageView sendButto;
	RelativeLayout layout_dan;
	private TanmuManager tanmuManager;

	boolean select = false;
	// Delay in milliseconds before RrfreshUIMSG and RrfreshResumeMSG are handled, so the page
	// redraws after checkPlay or onResume has already talked to PlayManager.
	private int delayrefresh = 150;
	// Set when the reward page or contribution list is opened; onResume then refreshes the top-N
	// list once and clears it.
	private boolean toReward = false;
	// Request string built by updateRewardPages, kept so onResume can repeat the same top-N query.
	private String lastTopNRefreshData = "";

	// 收藏状态变化时刷新收藏按钮
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the collection-update action is added in register(), so this receiver just
			// redraws the heart icon, whichever screen changed the collection.
			if (TextUtils.equals(intent.getAction(), "cn.privilin.cloudfm.action.collection.update")) {
				SetSaveBtnState();
			}
		}
	};

	Runnable run = new Runnable() {
		@Override
		public void run() {
			CommUtils.setThreadPriorityNormal();
		}
	};

	public NewPlayActivity() {
		super();
	}

	@Override
	public boolean isFullSrceen() {
		return true;
	}

	// For play type 1 the passed text is ignored: the title becomes the radio's album name when
	// the album has an id, otherwise the radio name. The separator between times is "-" for type 1
	// and "/" for the others. The TextView is set only when the text actually changes.
	private void updateTitle(String text) {
		if (title != null) {
			if (PlayManager.getInstance().getPlayType() == 1) {
				tv_play_time_mid.setText("-");
				RadioData radioData = (RadioData) PlayManager.getInstance().getCurPlayData();
				if (radioData.album == null || TextUtils.isEmpty(radioData.album.id)) {
					LogUtils.d("newplayactivity subtitle radiodata album null");
					text = radioData.name;
				} else
					text = radioData.album.name;
			} else {
				tv_play_time_mid.setText("/");
			}
		}
		String cur = title.getText().toString();
		if (!TextUtils.equals(cur, text)) {
			title.setText(text);
		}
	}

	// Last text given to subTitle; updateSubTitle compares against it so the marquee is not
	// restarted by an identical setText.
	private String lastSubStr = "";

	// For type 1 the text is replaced by the live or the live-ended label, picked by
	// isLivePlayOver, and the view shrinks to WRAP_CONTENT so the live icon sits next to the
	// words. Other types fill the width and show the given text with no icon.
	public void updateSubTitle(String text) {
		if (subTitle == null) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) subTitle.getLayoutParams();
		if (PlayManager.getInstance().getPlayType() == 1) {
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;

			if (PlayManager.getInstance().isLivePlayOver()) {
				text = "直播结束";
			} else
				text = "直播中";
		} else {
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		subTitle.setLayoutParams(lp);
		if (!TextUtils.equals(lastSubStr, text)) {
			lastSubStr = text;
			subTitle.setText(text);
		}
		// The icon follows the final text, so any caller that passes one of the two live labels
		// also gets the icon, whatever the play type.
		if (TextUtils.equals(text, "直播中") || TextUtils.equals(text, "直播结束"))
			TextViewUtils.setTextViewLeftDrawable(subTitle, R.drawable.icon_zhibo);
		else
			subTitle.setCompoundDrawables(null, null, null, null);
		subTitle.setLayoutParams(lp);
	}

	// Handles only message 1340: it stores the chat account from the first entry of chatInfoPage,
	// starts the chat login, and opens the chat room if the chat connection is already up,
	// otherwise it shows a toast.
	private Handler urlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages still queued after finish() are dropped here, so no dialog or view is
			// touched on a closing activity.
			if (isFinishing()) {
				return;
			}

			switch (msg.what) {
			case 1340:
				hideWaitDialog();
				if (chatInfoPage != null && chatInfoPage.mData != null && chatInfoPage.mData.size() > 0) {
					UserInfoData info = chatInfoPage.mData.get(0);
					String uname = info.chatroom_username;
					String upwd = info.chatroom_password;
					CommUtils.writeHuanXinINFO(uname, upwd, "0", "0", "1");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UserManager.getInstance().setHXLogin(getApplicationContext());
						}
					});
					// 未连接环信时不能进入聊天室
					if (EMChatManager.getInstance().isConnected()) {
						enterChatRoom();// 进入聊天室
					} else {
						CommUtils.showToast(getApplicationContext(), "没有登录环信账号");
					}
				}
				break;

			default:
				break;
			}
		}
	};

	// Central dispatcher for messages from PlayManager, the page loaders, the share dialog and
	// this activity itself. It is added to the base class in onCreate and registered with
	// PlayManager in checkPlay. Its Handler is built with the no-argument constructor while the
	// activity is constructed, so it runs on the main thread's looper.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message is ignored once the activity is finishing, which also covers SHOWTIME
			// ticks still queued after the timer is cancelled.
			if (isFinishing()) {
				LogUtils.DebugLog("PlayActivity handleMessage isFinishing what: " + msg.what);
				return;
			}
			LogUtils.d("NewPlayActivity mHandler get msg what == " + msg.what);
			switch (msg.what) {
			case ThirdPartyCommen.MSG_WHAT_WECHAT_NOINSTALL:
			case ThirdPartyCommen.MSG_WHAT_WECHAT_NONAPI:
			case ThirdPartyCommen.MSG_WHAT_SINA_NOINSTALL:
				ThirdPartyCommen.showNotice(getApplicationContext(), msg.what);
				break;
			// Sub-code 21 in arg1 reports a broken stream source; PlayManager.streamreeor makes
			// the toast appear once, until PlayManager clears that flag.
			case 6:
				if (msg.arg1 == 21) {
					PlayManager pm = PlayManager.getInstance();
					if (!pm.streamreeor && SolteTroApplication.mContext != null) {
						String name = ((GeneralBaseData) pm.getCurPlayData()).name;
						String show = "亲，由于" + name + "电台播放源出现故障，节目暂无法播放，请等待电台修复";
						Toast.makeText(NewPlayActivity.this, show, Toast.LENGTH_SHORT).show();
						pm.streamreeor = true;
					}
					LogUtils.x("服务器地址播放源出现问题了！");
				}
				break;
			// Both codes carry the sleep-timer text in obj; concatenating with "" turns a null obj
			// into the text "null" rather than throwing.
			case 104: {
				String data = msg.obj + "";
				updataStopTimeText(data);
				break;
			}
			case 105: {
				String data = msg.obj + "";
				updataStopTimeText(data);
				break;
			}
			// Either code only redraws the previous and next buttons from the current list
			// position.
			case 200:
			case 202:
				init_iv_second();
				init_iv_four();
				break;

			case 230:
				LogUtils.DebugLog("Comment 获取评论成功");
				initCommentData();
				break;
			case 231:
				LogUtils.DebugLog("Comment 获取评论失败");
				break;
			case 340:
				updatecenterImageView();
				break;
			case 370:
				initChapterData();
				break;
			// Message 1000 carries a sub-kind in arg1: 0 and 3 redraw the seek bar, 1 applies the
			// play state held in arg2, 5 reports a recording result through arg2 (19 success, 20
			// failure), and 12 shows the network speed only when logging is on.
			case 1000:
				if (msg.arg1 == 0) {
					initSeekbar();
				} else if (msg.arg1 == 3) {
					initSeekbar();
				} else if (msg.arg1 == 1) {
					updateState(msg.arg2);
				} else if (msg.arg1 == 5) {
					if (msg.arg2 == 19) {
						Toast.makeText(NewPlayActivity.this, R.string.record_success, Toast.LENGTH_LONG).show();
					} else if (msg.arg2 == 20) {
						Toast.makeText(NewPlayActivity.this, R.string.record_fial, Toast.LENGTH_LONG).show();
					}
					updateButtonState();
				} else if (msg.arg1 == 12) {
					if (LogUtils.LOG_ON) {
						CommUtils.showToast(NewPlayActivity.this, "网速：" + msg.arg2 + " K/S");
					}
				}
				break;
			case 1001:
				initSeekbar();
				break;
			case 1105:
				updatecenterImageView();
				break;
			// Sent when a program ends; obj must be a ProgramData, otherwise the message is
			// ignored.
			case PlayManager.MSG_WHAT_CUR_PROGRAME_OVER: {
				LogUtils.d("newplayactivity handler msg PlayManager.MSG_WHAT_CUR_PROGRAME_OVER");
				Object obj = msg.obj;
				if (obj != null && obj instanceof ProgramData) {
					String name = ((ProgramData) obj).name;
					curProgramePlayOver(name);
				}
				break;
			}
			// Runs once a second for a live program (type 1). The timer is cancelled as soon as
			// the live show is over or the play type is no longer 1. Otherwise one second is added
			// to the elapsed time and the bar and time text are updated.
			case SHOWTIME: {
				LogUtils.d("NewPlayActivity mHandler get msg SHOWTIME curP is over == " + PlayManager.getInstance().isLivePlayOver());
				double ratio;
				if (PlayManager.getInstance().isLivePlayOver()) {
					if (timer_playback != null) {
						timer_playback.cancel();
						timer_playback = null;
					}
					return;
				}
				if (PlayManager.getInstance().getPlayType() != 1) {
					if (timer_playback != null) {
						timer_playback.cancel();
						timer_playback = null;
					}
					return;
				}
				current_PlaybackTime++;
				// 当前节目已播完
				if (program_startTime + current_PlaybackTime >= program_endTime) {
					// When the program's end time is reached, a radio without an album reloads the
					// current program from the schedule, and initProgromData restarts the timer
					// for the next one; a radio with an album stops updating the bar on this tick.
					if (PlayManager.getInstance().getCurPlayData() != null && ((RadioData) PlayManager.getInstance().getCurPlayData()).album == null) {
						initProgromData();
						updatecenterImageView();
					} else if (PlayManager.getInstance().getCurPlayData() != null && ((RadioData) PlayManager.getInstance().getCurPlayData()).album != null) {
						return;
					}
				}
				// The ratio uses integer arithmetic before it is stored as a double: 1000 s into a
				// 3600 s program gives 100000 / 3600 = 27, not 27.8. A zero duration leaves the
				// ratio at 0.
				ratio = 0;
				if (program_durTime != 0) {
					ratio = current_PlaybackTime * PROGRESS_INDICATOR_MAX / program_durTime;
				}
				// If the user has seeked, the bar stays at the seek point until real progress
				// passes it; seekToPlace is not cleared here.
				if (ratio <= seekToPlace * PROGRESS_INDICATOR_MAX && seekToPlace != 0) {
					ratio = seekToPlace * PROGRESS_INDICATOR_MAX;
				}
				if (seekbarTouching == 0) {
					sb_progress_indicator.setProgress((int) ratio);
				}
				setSeekTimeText_cur(current_time, current_PlaybackTime + program_startTime);

				break;
			}
			// Handles the arrival of the radio schedule: start and end times of the current
			// program, the cover, the titles and, for type 1, the current programData with its
			// timer and heart icon.
			case 1200: {
				if (PlayManager.getInstance().getPlayType() == 1 && current_time != null) {
					RadioProgramSchedulePage mRadioDetailsPage;
					mRadioDetailsPage = PlayManager.getInstance().getRadioDetails(0);
					current_time.setText(mRadioDetailsPage.getCurProgram().start_time);
					tv_play_length.setText(mRadioDetailsPage.getCurProgram().end_time);
				}
				updatecenterImageView();
				PlayManager pManager = PlayManager.getInstance();
				// The good state is reset to false each time a schedule arrives.
				pManager.setGoodState(false);
				BaseListData dd = PlayManager.getInstance().getPlayListData();
				if (title != null) {
					if (dd instanceof RadioDetailsPageData) {
						RadioDetailsPageData add = (RadioDetailsPageData) dd;
						if (add.radio != null) {
							updateTitle(toSubString(add.radio.name));
							setTitle(toSubString(add.radio.name));
						} else {
							String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
							updateTitle(toSubString(name));
							setTitle(toSubString(name));
						}
					} else {
						String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
						updateTitle(toSubString(name));
						setTitle(toSubString(name));
					}
				}
				if (pManager.getPlayType() == 1) {
					programData = pManager.getRadioDetails(0).getCurProgram();
					initProgromData();
					if (PlayManager.getInstance().Recording()) {
					}
					SetSaveBtnState();
				} else if (pManager.getPlayType() == 5) {
				}
				upPlayTitle();
				break;
			}
			// Resetting lastRadio to -1 makes the next non-live initSeekbar call redraw the bar
			// even if the ratio has not changed.
			case 1201: {
				updatecenterImageView();
				lastRadio = -1;
				updateLiveUI();
				PlayManager.getInstance();
				init_iv_second();
				init_iv_four();
				upPlayTitle();
				break;
			}
			case 11106:
				updateTitle(((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name);
				break;
			// 37099 arrives when rewardDJPage has loaded and shows or hides the reward button;
			// 37399 arrives when the top-N page has loaded and draws the avatar row.
			case 37099:
				if (rewardDJPage != null) {
					updateRewardUI(rewardDJPage.mData);
				}
				break;
			case 37399:// 打赏
				updateRewardTopNView();
				break;
			case DownImageSucess:
				CommUtils.showToast(NewPlayActivity.this, "图片下载完成，下载路径为:" + SolteTroApplication.gFileFolderDownImage);
				break;
			case DownImageFail:
				CommUtils.showToast(NewPlayActivity.this, "图片下载失败");
				break;
			// Main redraw after a new intent, posted by preparePlayData once checkPlay has started
			// playback. Each play type first sets its error mode, its extra menu entries and a
			// network check, then buttons, visibility, list data, titles, play state and the heart
			// icon are refreshed in the same order for all of them.
			case RrfreshUIMSG: {
				PlayManager pm = PlayManager.getInstance();
				LogUtils.DebugLog("*** preparePlayData add mHandler");
				PlayManager.getInstance().getStopJi();
				int playType = pm.getPlayType();
				LogUtils.x("playType " + playType);
				// For type 1, wifiCheck may ask before playing over mobile data and, on cancel,
				// stop playback and finish the page.
				if (playType == 1) {
					SetSaveBtnState();
					setErrorType(ERRORMODELIVE);
					if (!CommUtils.isNetworkConnected(getApplicationContext()))
						CommUtils.showToast(getApplicationContext(), "无网络链接");
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_first, R.drawable.icon_xin_l);
					wifiCheck();
				} else if (playType == 2) {
					// Type 2 adds menu entries: album info always, DJ info when the album's DJ has
					// an id, and community or forum depending on whether the album has a community
					// id.
					mCurActivityShowMenu.add(R.id.menu_album_info);// 专辑详情
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_first, R.drawable.icon_xin_l);
					setErrorType(ERRORMODEALBUM);
					if (!CommUtils.isNetworkConnected(getApplicationContext()))
						CommUtils.showToast(getApplicationContext(), "无网络链接");
					wifiCheck();
					SetSaveBtnState();
					GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
					if (data instanceof ChaptersData) {
						if (((ChaptersData) data).album != null && ((ChaptersData) data).album.getAlbumDJData() != null
								&& !TextUtils.isEmpty(((ChaptersData) data).album.getAlbumDJData().id)) {
							mCurActivityShowMenu.add(R.id.menu_dj_info);
							if (!TextUtils.isEmpty(((ChaptersData) data).album.getAlbumDJData().name)) {
								djname = ((ChaptersData) data).album.getAlbumDJData().name;
							}
						}

						if (((ChaptersData) data).album != null && !TextUtils.isEmpty(((ChaptersData) data).album.getAlbumCommunityID())) {
							mCurActivityShowMenu.add(R.id.menu_incommunity);
						} else {
							mCurActivityShowMenu.add(R.id.menu_forum);
						}
						// Only the first community in the album's list is refreshed.
						if (((ChaptersData) data).album != null && ((ChaptersData) data).album.communityInfoList.size() > 0) {
							refreshMycommnity(mHandler, ((ChaptersData) data).album.communityInfoList.get(0).id);
						}

					}

				} else {
					// Types 3, 4 and 5 share the album error mode and the empty heart icon; the
					// heart is redrawn from the database by SetSaveBtnState further down.
					setErrorType(ERRORMODEALBUM);
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_first, R.drawable.icon_xin_l);
				}
				updateButtonState();
				checkTypeToVisibleOrGone();// 根据播放类型设置界面可视情况
				initUpListView();
				BaseListData dd = pm.getPlayListData();

				// RecordListData is left out of the title branch here; for recordings upPlayTitle
				// sets the titles.
				if (title != null) {
					if (dd instanceof RadioDetailsPageData) {
						RadioDetailsPageData add = (RadioDetailsPageData) dd;
						if (add.radio != null) {
							updateTitle(toSubString(add.radio.name));
							setTitle(toSubString(add.radio.name));
						} else {
							String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
							updateTitle(toSubString(name));
							setTitle(toSubString(name));
						}
					} else if (!(dd instanceof RecordListData)) {
						String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
						updateTitle(toSubString(name));
						LogUtils.d("playactivity settitle1");
						setTitle(toSubString(name));
					}
				}

				upPlayTitle();
				updateState(pm.getLastState());
				SetSaveBtnState();

				// A fresh GetTaskDetailPage is built on every refresh and answers through mHandler
				// without a wait dialog.
				taskPage = new GetTaskDetailPage(null, null, mHandler, null);
				taskPage.setShowWaitDialogState(false);
				taskPage.refresh("3");
				break;
			}
			// Posted 250 ms after onResume (100 ms post plus delayrefresh) to redraw the play
			// button and the sleep-timer label.
			case RrfreshResumeMSG:
				updateButtonState();
				initSleep();
				break;
			default:
				break;
			}
		}
	};

	// Elapsed seconds of the current program; SHOWTIME adds 1 per tick and a live seek overwrites
	// it.
	private int current_PlaybackTime = 0; // 直播已经播放的时长，单位秒
	// Start, end and duration of the current program in seconds since midnight; for example
	// "08:30" is 8 * 3600 + 30 * 60 = 30600.
	private int program_startTime = 0;
	private int program_endTime = 0;
	private int program_durTime = 0;

	// Scans forward from the list's playIndex for the first ProgramData whose playback_url is not
	// empty and returns its index, or -1 when none follows. Every entry is cast to ProgramData, so
	// it only fits type 5 lists.
	public int getNextPlayBackProgram() {
		int playIndex = -1;
		BaseListData d = PlayManager.getInstance().getPlayListData();
		int index = d.playIndex;
		for (int i = index + 1; i < d.mList.size(); i++) {
			GeneralBaseData gd = d.mList.get(i);
			ProgramData dd = (ProgramData) gd;
			if (!TextUtils.isEmpty(dd.playback_url)) {
				playIndex = i;
				break;
			}
		}
		return playIndex;
	}

	// Scans backwards from playIndex for the nearest program with a playback_url, returning -1
	// when none exists. As a side effect it stores the current program's name in radioProgramName,
	// which upPlayTitle shows as the type 5 subtitle.
	public int getPrePlayBackProgram() {
		int playIndex = -1;
		BaseListData d = PlayManager.getInstance().getPlayListData();
		int index = d.playIndex;
		if (index < d.mList.size()) {
			radioProgramName = ((ProgramData) d.mList.get(index)).name;
			LogUtils.d("sync playactivity title3 " + radioProgramName);
		}
		for (int i = index - 1; i >= 0; i--) {
			GeneralBaseData gd = d.mList.get(i);
			ProgramData dd = (ProgramData) gd;
			if (!TextUtils.isEmpty(dd.playback_url)) {
				playIndex = i;
				break;
			}
		}
		return playIndex;
	}

	// Switches the subtitle to the live-ended label, shows the finished program's name, and stops
	// and clears the bullet comments that belonged to it.
	protected void curProgramePlayOver(String name) {
		updateSubTitle("直播结束");
		updateTitle(name);
		if (tanmuManager != null)
			tanmuManager.stop();
		if (layout_dan != null) {
			layout_dan.removeAllViews();
		}
	}

	// Lights the previous button when there is something to go back to: for types 2 to 4
	// PlayManager's previous item, for type 5 an earlier program with a replay URL. Type 1 always
	// gets the dim icon.
	private void init_iv_second() {
		if (iv_second == null) {
			return;
		}
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 2 || pm.getPlayType() == 3 || pm.getPlayType() == 4) {
			if (pm.getPrePlayData() != null) {
				CommUtils.setCacheImageResource(this, iv_second, R.drawable.icon_play_last);
			} else {
				CommUtils.setCacheImageResource(this, iv_second, R.drawable.icon_play_zuo);
			}
		} else if (pm.getPlayType() == 5) {
			if (getPrePlayBackProgram() >= 0) {
				CommUtils.setCacheImageResource(this, iv_second, R.drawable.icon_play_last);
			} else {
				CommUtils.setCacheImageResource(this, iv_second, R.drawable.icon_play_zuo);
			}
		} else {
			CommUtils.setCacheImageResource(this, iv_second, R.drawable.icon_play_zuo);
		}
	}

	// Mirror of init_iv_second for the next button, with getNextPlayData for types 2 to 4 and
	// getNextPlayBackProgram for type 5.
	private void init_iv_four() {
		if (iv_four == null) {
			return;
		}
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 2 || pm.getPlayType() == 3 || pm.getPlayType() == 4) {
			if (pm.getNextPlayData() != null) {
				CommUtils.setCacheImageResource(this, iv_four, R.drawable.icon_play_next);
			} else {
				CommUtils.setCacheImageResource(this, iv_four, R.drawable.icon_play_you);
			}
		} else if (pm.getPlayType() == 5) {
			if (getNextPlayBackProgram() >= 0) {
				CommUtils.setCacheImageResource(this, iv_four, R.drawable.icon_play_next);
			} else {
				CommUtils.setCacheImageResource(this, iv_four, R.drawable.icon_play_you);
			}
		} else {
			CommUtils.setCacheImageResource(this, iv_four, R.drawable.icon_play_you);
		}
	}

	public void setIvFourState(boolean isUser) {

	}

	// Safe to call before init(); without a bound seek bar it does nothing.
	public void setProgressBarState(int arg) {
		if (sb_progress_indicator != null) {
			sb_progress_indicator.setProgress(arg);
		}
	}

	// Formats seconds as [H:]M:S, each part passed through CommUtils.getDoubleTime, with the hour
	// part only when it is above zero: 3725 splits into 1 h, 2 min, 5 s. Nothing is written for
	// type 1 or while the user is dragging.
	private void setSeekTimeText_total(TextView tv, int totalTime) {
		if (PlayManager.getInstance().getPlayType() != 1 && seekbarTouching != 1) {
			int times_h = 0;
			int hough = 1 * 60 * 60;
			int minh = 1 * 60;
			times_h = totalTime / hough;
			int times_min_int = (totalTime - times_h * hough) / minh;
			int times_s_int = totalTime - times_h * hough - times_min_int * minh;
			String times_h_str = "";
			if (times_h > 0) {
				times_h_str = CommUtils.getDoubleTime(String.valueOf(times_h)) + ":";
			}
			String times_min_str = CommUtils.getDoubleTime(String.valueOf(times_min_int));
			String times_s_str = CommUtils.getDoubleTime(String.valueOf(times_s_int));
			String timeString = times_h_str + times_min_str + ":" + times_s_str;
			tv.setText(timeString);
		}
	}

	// Same split as setSeekTimeText_total, but the hour part is shown when the total label holds
	// more than five characters, so both labels share a format. For example, with a total of
	// "01:02:05", 65 s is shown with an hour part.
	private void setSeekTimeText_cur(TextView tv, int curTime) {
		if (PlayManager.getInstance().getPlayType() != 1) {
			int times_h = 0;
			int hough = 1 * 60 * 60;
			int minh = 1 * 60;
			times_h = curTime / hough;
			int times_min_int = (curTime - times_h * hough) / minh;
			int times_s_int = curTime - times_h * hough - times_min_int * minh;
			String times_min_str = CommUtils.getDoubleTime(String.valueOf(times_min_int));
			String times_s_str = CommUtils.getDoubleTime(String.valueOf(times_s_int));
			String times_h_str = "";
			// 总时长带小时时，当前时间也显示小时
			if (tv_play_length.getText().toString().length() > 5) {
				times_h_str = CommUtils.getDoubleTime(String.valueOf(times_h)) + ":";
			}
			tv.setText(times_h_str + times_min_str + ":" + times_s_str);
		}
	}

	// Maps a PlayManager state code to the UI. Most codes only show or hide the loading circle; -9
	// resets the bar and both time labels and clears seekToPlace; -8 and -3 stop playback if it is
	// not already stopped; 6 zeroes the bar; 11 warns of an unstable network; 17 and 18 block or
	// release seek-bar dragging. The play button is redrawn first for every code.
	private void updateState(int state) {
		LogUtils.d("sync playactivity updateState " + state);
		updateButtonState();
		LogUtils.DebugLog("PlayActivity updateState playState: " + state);
		PlayManager pm = PlayManager.getInstance();

		switch (state) {
		case -10:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case -9:
			sb_progress_indicator.setProgress(0);
			seekToPlace = 0;
			setSeekTimeText_cur(current_time, 0);
			setSeekTimeText_total(tv_play_length, 0);
			break;
		case -8:
			if (!pm.isStop()) {
				pm.stop();
			}
			break;
		case -7:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case -6:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case -5:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case -3:
			if (!pm.isStop()) {
				pm.stop();
			}
			break;
		case -2:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case -1:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case 1:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case 2:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case 3:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case 4:
			LogUtils.d("sync newplayactiivty MSG_ARG2_PLAY_STATE_PLAYING");
			setLoadingCircleVisibility(View.GONE);
			break;
		case 5:
			setLoadingCircleVisibility(View.GONE);
			break;
		case 6:
			setLoadingCircleVisibility(View.GONE);
			sb_progress_indicator.setProgress(0);
			current_time.setText("00:00:00");
			break;
		case 8:
			setLoadingCircleVisibility(View.GONE);
			break;
		case 11:
			CommUtils.showToast(this, "网络不稳定");
			break;
		case 14:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case 15:
			setLoadingCircleVisibility(View.GONE);
			break;
		case 16:
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		case 17:
			enableSeekbar = true;
			LogUtils.DebugLog("MediaPlay seek set disable enableSeekbar " + enableSeekbar);
			break;
		case 18:
			enableSeekbar = false;
			LogUtils.DebugLog("MediaPlay seek set disable enableSeekbar " + enableSeekbar);
			break;
		default:
			break;
		}

	}

	// Shows the pause icon while PlayManager is neither stopped nor paused, otherwise the play
	// icon, and keeps the accessibility description in step.
	private void updateButtonState() {
		PlayManager pm = PlayManager.getInstance();
		if (!pm.isStop() && !pm.isPause()) {
			CommUtils.setCacheImageResource(this, iv_third, R.drawable.icon_play_pause);
			iv_third.setContentDescription("暂停");
		} else {
			CommUtils.setCacheImageResource(this, iv_third, R.drawable.icon_play_play);
			iv_third.setContentDescription("播放");
		}
	}

	// 移动数据流量提示
	private void wifiCheck() {
		// Returns at once on wifi. Offline or on mobile data, the dialog only appears while the
		// SettingManager provider flag is set; confirming clears that flag on a background thread
		// so the question is not asked again, and cancelling stops playback and closes the page.
		boolean pr = SettingManager.getInstance().isServiceProvider();
		String temp;
		if (!CommUtils.isConnect(NewPlayActivity.this)) {
			temp = getString(R.string.Warn_isp);
		} else {
			if (CommUtils.CheckNetworkType(NewPlayActivity.this).equals("wifi")) {
				return;
			}
			temp = "是否确认使用移动流量收听";
		}
		if (pr) {
			ConfirmDialog dialog = new ConfirmDialog(NewPlayActivity.this);
			dialog.setContent(temp);
			dialog.setOnConfirmListener("继续播放", new CustomDialogInterface.onConfirmListener() {
				@Override
				public void onClick(View v) {
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							SettingManager.getInstance().setServiceProvider(false);
						}
					});
					th.start();
				}
			});
			dialog.setOnCancelListener("取消", new CustomDialogInterface.onCancelListener() {
				@Override
				public void onClick(View v) {
					if (PlayManager.getInstance().isPause() || PlayManager.getInstance().isStop())
						;
					else
						PlayManager.getInstance().stop();
					ActivityUtils.finishActivity(NewPlayActivity.this);
				}
			});
			dialog.show();
		}
	}

	// Last seek ratio drawn by the non-live branch of initSeekbar; equal ratios skip setProgress.
	// It starts at -1, so the first call always draws.
	private double lastRadio = -1;

	// Parses programData.start_time as "H:M" into seconds and also stores it in program_startTime:
	// "19:30" gives 19 * 3600 + 30 * 60 = 70200. With fewer than two parts the hour and minute
	// stay 0; with no programData it returns 0 and leaves the field untouched.
	private int computeProgramStartTime() {
		int time = 0;
		if (programData != null) {
			LogUtils.d("当前节目的时间 programData.start_time " + programData.start_time);
			String s[] = programData.start_time.split(":");
			int h = 0, m = 0;
			if (s.length >= 2) {
				h = CommUtils.convert2int(s[0]);
				m = CommUtils.convert2int(s[1]);
			}
			time = h * 3600 + m * 60;
			program_startTime = time;
		}
		return time;
	}

	// Same parsing for end_time, stored in program_endTime.
	private int computeProgramEndTime() {
		int time = 0;
		if (programData != null) {
			String s[] = programData.end_time.split(":");
			int h = 0, m = 0;
			if (s.length >= 2) {
				h = CommUtils.convert2int(s[0]);
				m = CommUtils.convert2int(s[1]);
			}
			time = h * 3600 + m * 60;
			program_endTime = time;
		}
		return time;
	}

	// Timer whose TimerTask posts SHOWTIME; it runs on its own thread, so the task only sends a
	// message and all view work happens in mHandler. Cancelled wherever the play type leaves live
	// mode and in onDestroy.
	private Timer timer_playback = null;

	// Expects a non-null programData. It turns the clock and the program's start and end into
	// seconds since midnight, draws the first position at once, and then starts one-second ticks.
	// If the program has not begun yet (negative elapsed time) no timer is started. Example: 08:00
	// to 09:00 at 08:15:30 gives elapsed 930, duration 3600 and ratio 93000 / 3600 = 25.
	private void startTimerForPlayback() {
		LogUtils.d("record startTimerForPlayback");
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// The task reads mHandler into a local and checks it, because onDestroy sets the
				// field to null.
				Message message = new Message();
				message.what = SHOWTIME;
				Handler handler = mHandler;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		// Any earlier timer is cancelled first, so at most one tick stream updates the bar.
		if (timer_playback != null) {
			timer_playback.cancel();
			timer_playback = null;
		}
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		int curSencond = hour * 3600 + minute * 60 + sec;
		String s[] = programData.start_time.split(":");
		if (s.length >= 2) {
			int h = 0, m = 0;
			h = CommUtils.convert2int(s[0]);
			m = CommUtils.convert2int(s[1]);
			s = programData.end_time.split(":");
			int eh = 0, em = 0;
			if (s.length >= 2) {
				eh = CommUtils.convert2int(s[0]);
				em = CommUtils.convert2int(s[1]);
			}
			// The duration is computed even when the start time parses but the end does not; then
			// the end counts as 0 and the duration is negative.
			program_durTime = eh * 3600 + em * 60 - h * 3600 - m * 60;

			current_PlaybackTime = curSencond - h * 3600 - m * 60;
			if (current_PlaybackTime >= 0) {
				program_startTime = h * 3600 + m * 60;
				program_endTime = eh * 3600 + em * 60;
				double ratio = 0;
				if (program_durTime != 0) {
					ratio = current_PlaybackTime * PROGRESS_INDICATOR_MAX / program_durTime;
				}
				if (ratio <= seekToPlace * PROGRESS_INDICATOR_MAX && seekToPlace != 0) {
					ratio = seekToPlace * PROGRESS_INDICATOR_MAX;
				}
				if (seekbarTouching == 0) {
					sb_progress_indicator.setProgress((int) ratio);
				}
				setSeekTimeText_cur(current_time, current_PlaybackTime + program_startTime);
				timer_playback = new Timer();
				timer_playback.schedule(task, 1000, 1000);
			}
		}
	}

	// Redraws the bar for non-live playback; type 1 returns at once because SHOWTIME drives it.
	// Type 5 measures progress against the program's scheduled length, while types 2 to 4 use
	// PlayManager's reported position and duration.
	private void initSeekbar() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 1) {
			return;
		}
		if (pm.getPlayType() == 5) {
			if (timer_playback != null) {
				timer_playback.cancel();
				timer_playback = null;
			}
			if (PlayManager.getInstance().getCurPlayData() instanceof ProgramData) {
				sb_progress_indicator.setEnabled(true);
				programData = (ProgramData) PlayManager.getInstance().getCurPlayData();
				int start = computeProgramStartTime();
				int end = computeProgramEndTime();
				program_durTime = end - start;
				// For a replay, PlayManager's measured duration replaces the scheduled length
				// whenever it is non-zero and differs, so a 3600 s slot with a 3540 s stream uses
				// 3540.
				if (pm.getLastPlayDuration() != 0 && program_durTime != pm.getLastPlayDuration()) {
					program_durTime = pm.getLastPlayDuration();
				}
			} else {
				sb_progress_indicator.setEnabled(true);
			}
			int current_progress = pm.getLastPlayPosition();
			double ratio = 0;
			if (program_durTime != 0) {
				double tmp = current_progress / (double) program_durTime;
				ratio = tmp * PROGRESS_INDICATOR_MAX;
			}
			// Unlike SHOWTIME, a pending seek is used once and then cleared, so the next update
			// follows the real position again.
			if (ratio != seekToPlace * PROGRESS_INDICATOR_MAX && seekToPlace != 0) {
				ratio = seekToPlace * PROGRESS_INDICATOR_MAX;
				seekToPlace = 0;
			}
			// The ratio is rounded up, except below 1 where it is rounded down: 1234 of 3600 s is
			// 34.28 and shows 35, while 0.5 shows 0.
			int process = (int) Math.ceil(ratio);
			if (ratio < 1) {
				process = (int) Math.floor(ratio);
			}
			if (seekbarTouching == 0) {
				sb_progress_indicator.setProgress(process);
			}

			// The start time appears on both sides, so this only checks that the position has not
			// passed the duration before it writes the clock-time label.
			if ((program_startTime + current_progress) <= (program_startTime + program_durTime))
				setSeekTimeText_cur(current_time, program_startTime + current_progress);
			setSeekTimeText_total(tv_play_length, program_startTime + program_durTime);
		} else {
			// Types 2 to 4 read position and duration from PlayManager; with a zero duration the
			// ratio stays 0.
			int total_length = pm.getLastPlayDuration();
			int current_progress = pm.getLastPlayPosition();
			double ratio = 0;
			if (total_length != 0) {
				double tmp = current_progress / (double) total_length;
				ratio = tmp * PROGRESS_INDICATOR_MAX;
			}

			if (lastRadio != ratio) {
				lastRadio = ratio;
				if (seekbarTouching == 0) {
					sb_progress_indicator.setProgress((int) ratio);
				}
			}
			setSeekTimeText_cur(current_time, current_progress);
			setSeekTimeText_total(tv_play_length, total_length);
		}
	}

	// Returns the current item only when it is a RadioData, otherwise null, so callers can test
	// for a radio without a cast exception.
	private RadioData getPlayRadioData() {
		GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
		if (data != null) {
			if (data instanceof RadioData)
				data = (RadioData) data;
			else
				data = null;
		}
		return (RadioData) data;
	}

	// Takes the current program from the loaded schedule and records its name. Then, for a live
	// program that has not ended, it writes the start and end texts, restarts the tick timer and
	// updates the live UI. With no schedule loaded it keeps whatever programData already held.
	private void initProgromData() {
		LogUtils.d("record initProgromData");
		RadioProgramSchedulePage mRadioDetailsPage;
		mRadioDetailsPage = PlayManager.getInstance().getRadioDetails(0);
		if (mRadioDetailsPage != null && mRadioDetailsPage.mData != null && mRadioDetailsPage.mData.size() > 0) {
			programData = mRadioDetailsPage.getCurProgram();
			if (programData != null) {
				radioProgramName = programData.name;
				LogUtils.d("sync playactivity title1 " + radioProgramName);
			} else
				radioProgramName = "";
			upPlayTitle();
		}
		if (PlayManager.getInstance().getPlayType() == 1 && !PlayManager.getInstance().isLivePlayOver() && programData != null) {
			current_time.setText(programData.start_time);
			tv_play_length.setText(programData.end_time);
			startTimerForPlayback();
			updateLiveUI();
		}
	}

	// Pads a two-part time with seconds: "08:30" becomes "08:30:00"; any other shape is returned
	// unchanged.
	private String formatTime(String time) {
		String spTime[] = time.split(":");
		if (spTime != null && spTime.length == 2) {
			time += ":00";
		}
		return time;
	}

	// Only logs the first chapter entry; it changes no view.
	private void initChapterData() {
		if (mChapterDetailsPage.mData.size() > 0) {
			LogUtils.DebugLog("process initData");
			ChapterDetailsPageData data = mChapterDetailsPage.mData.get(0);
			LogUtils.DebugLog("process initData data.aod.name=" + data.chapter.name);
		}

	}

	private void initAlbumData() {
	}

	// When comments exist it drops any queued hideCommoutLayout message and sets
	// CommUtils.PIXELS_Defined to 3; the rest is logging.
	private void initCommentData() {
		LogUtils.DebugLog("CommentData commPage.mData size" + commPage.mData.size());
		if (commPage.mData.size() > 0) {
			LogUtils.DebugLog("CommentData initData");
			CommentData data = commPage.mData.get(0);
			mHandler.removeMessages(hideCommoutLayout);
			CommUtils.PIXELS_Defined = 3;
			LogUtils.DebugLog("CommentData initData data.nickname=" + data.nickname);
		}
	}

	// The setup order matters: handlers are added to the base class before the layout is inflated,
	// the play-info callback is added so cover and reward follow PlayManager, views are bound in
	// init(), and bullet comments and the collection receiver come next. Starting playback is left
	// to the first window focus.
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		isFistLoad = true;
		count = 0;
		addHandler(urlHandler);
		addHandler(mHandler);
		setContentView(R.layout.new_play1);

		// The location helper reports through mHandler.
		Location mLocation = new Location(getApplicationContext(), mHandler);
		mLocation.startLocation();

		mCurActivityResId = R.id.menu_defualt_radio;
		PlayManager.getInstance().addPlayInfoChangeCallback(this);

		mCurActivityShowMenu.add(R.id.menu_err);
		mCurActivityShowMenu.add(R.id.menu_alarm);
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		mCurActivityShowMenu.add(R.id.menu_defualt_radio);
		play_main_frame = (RelativeLayout) findViewById(R.id.play_main_frame);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Attached here and detached in onDestroy; SD card changes arrive in update().
		SDCardBroadcastReceiver.getInstance().attach(NewPlayActivity.this);
		init();

		myIntent = getIntent();

		initBulletView();
		register();

		// 初始化分享对话框
		dialog_shared = new Dialog_shared(NewPlayActivity.this);
		// For type 2 the play list must be an AlbumChaptersListData, because it is cast without a
		// check to reach the album for the reward pages.
		if (PlayManager.getInstance().getPlayType() == 2) {
			updateRewardPages(((AlbumChaptersListData) PlayManager.getInstance().getPlayListData()).album);
		}
		// The ad request's answer later lets updatecenterImageView show the ad image in place of
		// the cover.
		refreshAdPage();
	}

	// Hides the reward row and button as soon as the index changes, so rewards from the previous
	// chapter are not shown until the new pages answer.
	private void refreshRewardInfoByIndexChange() {
		if (PlayManager.getInstance().getPlayType() == 2) {
			layout_reward_list.setVisibility(View.GONE);
			if (btn_reward != null) {
				btn_reward.setVisibility(View.INVISIBLE);
			}
			updateRewardPages(((AlbumChaptersListData) PlayManager.getInstance().getPlayListData()).album);
		}
	}

	// Builds a new PlayPageList each time; refresh receives null when getPlayType has no request
	// for the current item.
	private void refreshAdPage() {
		playPageList = new PlayPageList(null, mHandler, this);
		playPageList.setShowWaitDialogState(false);
		playPageList.refresh(getPlayType());
	}

	// Builds the request that identifies the current item: rtp is "radio", "chapter" or "aod", rid
	// the item id and plu its URL. Type 5 sends the radio's id with the program's playback URL.
	// Local AOD files, type 4, unknown types and any exception in the AOD branch all give null.
	private UpPageListData getPlayType() {
		UpPageListData data = null;
		PlayManager pm = PlayManager.getInstance();
		switch (pm.getPlayType()) {
		case 1:
			data = new UpPageListData();
			data.rtp = "radio";
			data.rid = ((GeneralBaseData) pm.getCurPlayData()).id;
			data.plu = ((GeneralBaseData) pm.getCurPlayData()).url;
			break;

		case 2:
			data = new UpPageListData();
			data.rtp = "chapter";
			data.rid = ((GeneralBaseData) pm.getCurPlayData()).id;
			data.plu = ((GeneralBaseData) pm.getCurPlayData()).url;
			break;
		case 3: {
			try {
				AodData aodData = (AodData) pm.getCurPlayData();
				if (!aodData.isLocalFile()) {
					data = new UpPageListData();
					data.rtp = "aod";
					data.rid = ((GeneralBaseData) pm.getCurPlayData()).id;
					data.plu = ((GeneralBaseData) pm.getCurPlayData()).url;
				}
			} catch (Exception e) {
			}
			break;
		}
		case 5:
			data = new UpPageListData();
			data.rtp = "radio";
			data.rid = ((RadioData) ((RadioDetailsPageData) pm.getPlayListData()).radio).id;
			data.plu = ((ProgramData) pm.getCurPlayData()).playback_url;
			break;
		default:
			break;
		}
		return data;
	}

	// Paired with unRegister in onDestroy; registering twice without unregistering would leak the
	// receiver.
	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.privilin.cloudfm.action.collection.update");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private void unRegister() {
		unregisterReceiver(broadcastReceiver);
	}

	// The 10 ms post queues the work behind pending layout. preparePlayData only schedules the
	// redraw, so checkPlay starts playback before RrfreshUIMSG is handled.
	public void delayedLogic(final Intent intent) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				preparePlayData(intent);
				checkPlay(intent);
				updatecenterImageView();
			}
		}, 10);
	}

	// Starts or resumes playback from the intent. A list in PLAY_DATA is played at PLAY_INDEX;
	// with a non-empty list a negative index becomes 0, and a missing index reads as 0 from the
	// Bundle. Any other payload shows a toast and falls through to the resume logic below. An
	// intent without extras only updates the live UI.
	private void checkPlay(Intent intent) {
		PlayManager pm = PlayManager.getInstance();
		// Registered once, however often a new intent arrives.
		pm.removeHandler(mHandler);
		pm.addHandler(mHandler, true);
		Bundle b = intent.getExtras();
		if (b != null) {
			Serializable playdata = b.getSerializable(PLAY_DATA);
			if (playdata != null) {
				if (playdata instanceof BaseListData) {
					BaseListData data = (BaseListData) playdata;
					int index = b.getInt(PLAY_INDEX);
					if (!(data == null || data.mList == null || data.mList.size() <= 0) && index < 0) {
						index = 0;
					}
					pm.play(data, index, getApplicationContext());
					return;
				}
				CommUtils.showToast(getApplicationContext(), "不支持播放：" + playdata.getClass().getSimpleName());
			}
			// Resume path: a paused live stream (type 1) is played again instead of resumed, other
			// types resume; when not paused PlayManager is asked to play with no new list and
			// index -1.
			if (pm.isPause() == true) {
				if (pm.getPlayType() == 1) {
					pm.play(null, -1, this);
				} else {
					pm.resume();
				}
			} else {
				pm.play(null, -1, getApplicationContext());
			}
		}
		LogUtils.d("newplayactivity updateLiveUI from check");
		updateLiveUI();
	}

	// Lights previous and next only from PlayManager's neighbours, without the type 5 replay-URL
	// scan that init_iv_second and init_iv_four apply.
	private void updateSwitchBtn() {
		boolean preIsActive = PlayManager.getInstance().getPrePlayData() != null;
		boolean nextIsActive = PlayManager.getInstance().getNextPlayData() != null;

		// 切换按钮
		CommUtils.setCacheImageResource(NewPlayActivity.this, iv_second, preIsActive ? R.drawable.icon_play_last : R.drawable.icon_play_zuo);
		CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, nextIsActive ? R.drawable.icon_play_next : R.drawable.icon_play_you);

	}

	private void initRecordData() {
	}

	// The views are bound again and the new intent is played. getIntent() still returns the
	// original intent, because setIntent is not called here, so onPause and onResume keep reading
	// the old ClearState extra.
	@Override
	protected void onNewIntent(Intent intent) {
		init();
		delayedLogic(intent);
		super.onNewIntent(intent);
	}

	// 初始化
	private void init() {
		normalbottombar = findViewById(R.id.normalbottombar);
		layout_reward_list = (LinearLayout) findViewById(R.id.layout_reward_list);
		btn_more = (ImageView) findViewById(R.id.btn_more);
		btn_download = (TextView) findViewById(R.id.btn_download);
		iv_center = (ImageView) findViewById(R.id.iv_center);
		// The cover is made a square as wide as the screen.
		int w = CommUtils.getScreenWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_center.getLayoutParams();
		lp.width = w;
		lp.height = w;
		iv_center.setLayoutParams(lp);
		shareButton = (ImageView) findViewById(R.id.shareButtonTool);

		CommUtils.setCacheImageResource(NewPlayActivity.this, shareButton, R.drawable.new_play_share);

		stopTimeText = (TextView) findViewById(R.id.stopTimeText);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		btn_shequ = (TextView) findViewById(R.id.btn_shequ);

		title = (TextView) findViewById(R.id.albumName);
		subTitle = (MarqueeTextView) findViewById(R.id.programName);
		subTitle.setScrollWidth(CommUtils.getScreenWidth());
		title.setTextColor(Color.WHITE);
		subTitle.setSpeed(1);
		tv_play_length = (TextView) findViewById(R.id.tv_play_length);
		tv_play_time_mid = (TextView) findViewById(R.id.tv_play_time_mid);
		current_time = (TextView) findViewById(R.id.current_time);

		// SeekBar
		sb_progress_indicator = (SeekBar) findViewById(R.id.sb_progress_indicator);
		// With a maximum of 100, every progress value is a whole percentage.
		sb_progress_indicator.setMax(PROGRESS_INDICATOR_MAX);
		sb_progress_indicator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Turns the drop point into a fraction of the bar and acts by play type. Live (type 1)
			// and a replay of a program that is still on air can only seek into the part already
			// broadcast; dropping beyond the current time is ignored for live and switches to the
			// live stream for a replay. Other replays and on-demand types seek by the plain
			// fraction.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int sMax = sb_progress_indicator.getMax();
				int dest = seekBar.getProgress();
				double persent = ((double) dest) / sMax;
				LogUtils.x("MediaPlay persent: " + persent);
				seekbarTouching = 0;
				if (PlayManager.getInstance().getPlayType() == 1) {
					double seekPos = program_durTime * persent;
					LogUtils.d("拖动的时间 seekPos" + seekPos);
					Calendar c = Calendar.getInstance();
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					int sec = c.get(Calendar.SECOND);
					int curSencond = hour * 3600 + minute * 60 + sec;
					// Example: a program from 08:00 with 3600 s duration, at 08:30 (1800 s
					// elapsed). A drop at 25% gives seekPos 900, and 28800 + 900 lies before now,
					// so the branch below runs; a drop at 60% would be later than now and is
					// ignored.
					if ((program_startTime + seekPos) >= curSencond) {
						LogUtils.d("向后拖动过时间");
					} else { // 播放回播
						// The timer is cancelled because the program is restarted from the
						// schedule; the SHOWTIME clock no longer matches a rewound stream.
						if (timer_playback != null) {
							timer_playback.cancel();
							timer_playback = null;
						}
						seekToPlace = persent;
						current_PlaybackTime = (int) seekPos;
						RadioProgramSchedulePage mRadioDetailsPage;
						mRadioDetailsPage = PlayManager.getInstance().getRadioDetails(0);
						if (mRadioDetailsPage.mData.size() > 0) {
							RadioDetailsPageData listData = mRadioDetailsPage.mData.get(0);
							if (listData.mList.size() > 0) {
								int arg2 = CommUtils.getCurrentProgramIndex(mRadioDetailsPage.getProgramList());
								// The seek fraction is measured against the broadcast part only:
								// in the example 900 / 1800 = 0.5 of what has aired so far.
								double seek = seekPos / (curSencond - program_startTime);
								PlayManager.getInstance().play(listData, arg2, NewPlayActivity.this, seek);
							}
						}
					}
				} else if (PlayManager.getInstance().getPlayType() == 5) {
					// Replays of a program still on air (backDate "0") use the live arithmetic;
					// finished programs seek by the plain fraction. Any exception, from parsing
					// the times for example, is printed and the seek is skipped.
					ProgramData programData = (ProgramData) PlayManager.getInstance().getCurPlayData();
					try {
						LogUtils.d("hls programData.start_time" + programData.start_time + " programData.end_time " + programData.end_time + " programData.backDate " + programData.backDate);
						if (CommUtils.isCurrentTimeBetween(programData.start_time, programData.end_time) && "0".equals(programData.backDate)) {
							double seekPos = program_durTime * persent;
							Calendar c = Calendar.getInstance();
							int hour = c.get(Calendar.HOUR_OF_DAY);
							int minute = c.get(Calendar.MINUTE);
							int sec = c.get(Calendar.SECOND);
							int curSencond = hour * 3600 + minute * 60 + sec;
							LogUtils.d("hls 拖动的时间 program_startTime " + program_startTime + " curSencond " + curSencond);
							if ((program_startTime + seekPos) >= curSencond) {
								// 地址切换到直播
								RadioDetailsPageData programListData = (RadioDetailsPageData) PlayManager.getInstance().getPlayListData();
								// A one-entry radio list is built from the schedule's radio and
								// played from index 0, which leaves replay mode.
								RadioListData rld = new RadioListData();
								rld.mList.add(programListData.radio);
								LogUtils.d("hls 切换到直播 url " + ((GeneralBaseData) rld.getCurPlayData()).url);
								PlayManager.getInstance().play(rld, 0, NewPlayActivity.this);
							} else {// 回播
								seekToPlace = persent;
								double seek = seekPos / (curSencond - program_startTime);
								LogUtils.d("hls 回播的比例 seek" + seek);
								PlayManager pm = PlayManager.getInstance();
								if (!pm.isPause()) {
									setLoadingCircleVisibility(View.VISIBLE);
								}
								PlayManager.getInstance().seek(seek);
							}
						} else {// 回播
							seekToPlace = persent;
							PlayManager pm = PlayManager.getInstance();
							if (!pm.isPause()) {
								setLoadingCircleVisibility(View.VISIBLE);
							}
							PlayManager.getInstance().seek(persent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Types 2 to 4 seek directly; the loading circle is shown only while playing,
					// because a paused player has nothing to buffer.
					seekToPlace = persent;
					LogUtils.x("hls 当前的时间3 seekToPlace" + seekToPlace);
					PlayManager pm = PlayManager.getInstance();
					if (!pm.isPause()) {
						setLoadingCircleVisibility(View.VISIBLE);
					}
					PlayManager.getInstance().seek(persent);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekbarTouching = 1;
			}

			// Only previews the time under the thumb; no seek is sent until the finger lifts.
			// Types 1 and 5 show clock time (start plus fraction of duration), types 2 and 3 the
			// position within the track, and type 4 shows no preview.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				int sMax = sb_progress_indicator.getMax(); // 获取最大
				int dest = seekBar.getProgress();
				double persent = ((double) dest) / sMax; // 计算百分比
				int playType = PlayManager.getInstance().getPlayType();
				if (playType == 5 || playType == 1) {
					double seekPos = program_durTime * persent;
					setSeekTimeText_cur(current_time, (int) seekPos + program_startTime);
				} else if (playType == 3 || playType == 2) {
					// Example: a 600 s track at 50% shows 300 s.
					int total_length = PlayManager.getInstance().getLastPlayDuration();
					setSeekTimeText_cur(current_time, (int) (total_length * persent));

				}
			}
		});
		// Returning true consumes the touch before the SeekBar sees it, so dragging is blocked
		// whenever enableSeekbar is set or the play type is 1.
		sb_progress_indicator.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return enableSeekbar ? true : PlayManager.getInstance().getPlayType() == 1 ? true : false;
			}
		});
		// Buffer position from PlayManager shown as secondary progress on the same 0 to 100 scale.
		sb_progress_indicator.setSecondaryProgress((int) PlayManager.getInstance().getBufferPos());
		iv_first = (ImageView) findViewById(R.id.iv_fist);
		// The heart is drawn as soon as iv_first is bound, before the other buttons.
		SetSaveBtnState();
		iv_second = (ImageView) this.findViewById(R.id.iv_second);
		iv_second.setContentDescription("播放上一个节目");
		iv_third = (ImageView) this.findViewById(R.id.iv_third);
		iv_four = (ImageView) this.findViewById(R.id.iv_four);
		iv_four.setContentDescription("播放下一个节");
		init_iv_second();
		init_iv_four();
		iv_five = (ImageView) this.findViewById(R.id.iv_five);
		loadingCircle = (ProgressBar) findViewById(R.id.roundbar_isloading);
		setClickListener();
		setOnTouchListener();

		// Runs last because it writes the seek bar and both time labels, which must already be
		// bound.
		initSeekbar();
	}

	// onTouch always returns false, so these touch listeners never stop the clicks set in
	// setClickListener.
	private void setOnTouchListener() {
		iv_first.setOnTouchListener(this);
		iv_second.setOnTouchListener(this);
		iv_third.setOnTouchListener(this);
		iv_four.setOnTouchListener(this);
		iv_five.setOnTouchListener(this);
	}

	// The intent is unused; only the delayed RrfreshUIMSG is posted.
	@SuppressLint("HandlerLeak")
	private void preparePlayData(Intent intent) {
		Message msg = new Message();
		msg.what = RrfreshUIMSG;
		mHandler.sendMessageDelayed(msg, delayrefresh);
	}

	// Returns the id of the newest stored status from the account at m_DownDJIndex, scanning from
	// the end of weiboTopicItem, or "0" when none is stored or no id list exists.
	private String getDJMaxID() {
		if (Values.ids != null) {
			String dJId = Values.ids.currentIDS.get(m_DownDJIndex).ID;
			for (int loop = weiboTopicItem.size() - 1; loop >= 0; loop--) {
				if (weiboTopicItem.get(loop).getUser().getUid().equals(dJId)) {
					return weiboTopicItem.get(loop).getId();
				}
			}
		}
		return "0";
	}

	// Fetches statuses for one entry of Values.ids.currentIDS at a time; the Name substring picks
	// a user timeline or a topic request, and results arrive in mHandler. Entries of other kinds,
	// and an index past the end, move straight on through continueDownTopicAndWeibo.
	private void startDownWeiboAndTopic() {
		if (Values.ids == null) {
			return;
		}
		if (m_DownDJIndex >= Values.ids.currentIDS.size()) {
			continueDownTopicAndWeibo();
		} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name.indexOf("sina_dj") >= 0) {
			statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY, Values.ids.currentIDS.get(m_DownDJIndex).ID, "0", getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0,
					mHandler);
		} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name.indexOf("sina_program") >= 0) {
			statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY, Values.ids.currentIDS.get(m_DownDJIndex).ID, "0", getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0,
					mHandler);
		} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name.indexOf("sina_radio") >= 0) {
			statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY, Values.ids.currentIDS.get(m_DownDJIndex).ID, "0", getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0,
					mHandler);
		} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name.indexOf("sina_topic") >= 0) {
			statusApi.getTopicsData_withoutaccesstoken(Values.SINA_CONSUMER_KEY, Values.ids.currentIDS.get(m_DownDJIndex).ID, DJWeiBoCount, DJWeiBoCount, mHandler);
		} else {
			continueDownTopicAndWeibo();
		}
	}

	// Advances to the next account and recurses. After the last one it sorts the collected
	// statuses, moves each new one into the shared weiboTopicItem and clears the work list.
	private void continueDownTopicAndWeibo() {
		if (m_DownDJIndex < Values.ids.currentIDS.size() - 1) {
			m_DownDJIndex++;
			startDownWeiboAndTopic();
		} else {
			CommUtils.WeiboSort(weiboItem);
			for (int i = 0; i < weiboItem.size(); i++) {
				if (!WeiboUtils.isExist(weiboTopicItem, weiboItem.get(i))) {
					weiboTopicItem.add(weiboItem.get(i));
				}
			}
			weiboItem.clear();
			if (weiboTopicItem.size() > 0) {
				mHandler.removeMessages(hideCommoutLayout);
			}
		}
	}

	// Type 4 hides the heart button; types 1 and 5 also redraw it from the collection database.
	// Unknown types leave it untouched.
	private void checkTypeToVisibleOrGone() {
		int play_type = PlayManager.getInstance().getPlayType();
		switch (play_type) {
		case 1:
			iv_first.setVisibility(View.VISIBLE);
			SetSaveBtnState();
			break;
		case 2:
			iv_first.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_first.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv_first.setVisibility(View.GONE);
			break;
		case 5:
			iv_first.setVisibility(View.VISIBLE);
			SetSaveBtnState();
			break;
		default:
			break;
		}
	}

	// iv_first, btn_shequ, the play controls and the download, more and share buttons all route to
	// onClick; the back button is set apart in SetBtn.
	private void setClickListener() {
		iv_first.setOnClickListener(this);
		btn_shequ.setOnClickListener(this);
		iv_second.setOnClickListener(this);
		iv_third.setOnClickListener(this);
		iv_four.setOnClickListener(this);
		iv_five.setOnClickListener(this);
		// Long press: the schedule / play-list panel over the player (hidden by closeFragment).
		iv_five.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PlayListFragment.showPanel(NewPlayActivity.this);
				return true;
			}
		});
		btn_download.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		layout_reward_list.setOnClickListener(this);
		SetBtn();
	}

	// Back closes this page through ActivityUtils.finishUpToBottomActivity, the same call the back
	// key uses when the main frame is visible.
	private void SetBtn() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityUtils.finishUpToBottomActivity(NewPlayActivity.this);
			}
		});

	}

	// Visibility is only set when it changes, because updateState calls this for nearly every
	// state code.
	private void setLoadingCircleVisibility(int visible) {
		LogUtils.d("sync setLoadingCircleVisibility " + visible);
		if (visible != loadingCircle.getVisibility())
			loadingCircle.setVisibility(visible);
	}

	// Picks the key used to look up the collection: the album of the current radio (type 1,
	// nothing when the radio has no album), the played album (type 2), the radio's ChannelID from
	// CollectionBean (type 5) or the album stored beside a local file (type 3). Type 4 leaves the
	// heart as it is.
	private void SetSaveBtnState() {
		PlayManager pm = PlayManager.getInstance();
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		CollectionManager cManager = CollectionManager.getInstance();
		if (pm.getPlayType() == 1) {
			RadioData dataObject = getPlayRadioData();
			if (dataObject == null)
				return;
			if (dataObject != null && dataObject.album != null) {
				AlbumChaptersListData ad = new AlbumChaptersListData();
				ad.album = dataObject.album;
				if (cManager.isHaveCollection(dbHelper, ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
					CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_h);
				} else {
					CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_l);
				}
			}
		} else if (pm.getPlayType() == 2) {
			BaseListData d = pm.getPlayListData();
			if (d == null)
				return;
			if (d instanceof AlbumChaptersListData) {
				AlbumChaptersListData ad = (AlbumChaptersListData) d;
				if (cManager.isHaveCollection(dbHelper, ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
					CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_h);
				} else {
					CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_l);
				}
			}
		} else if (pm.getPlayType() == 5) {
			RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
			if (data.radio == null) {
				return;
			}
			CollectionBean cb = CollectionBean.convertRadio2CollectionBean(data.radio);
			if (cManager.isHaveCollection(dbHelper, cb.ChannelID) == CollectionManager.CollType.COLL_HAVE) {
				CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_h);
			} else {
				CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_l);
			}
		} else if (pm.getPlayType() == 3) {

			// A local file counts as part of an album when its folder holds AlbumMessageData;
			// other files keep the current icon.
			String url = pm.getPlayUrl();
			if (CommUtils.isLocalFile(url)) {
				File file = new File(url);
				if (file != null && file.exists()) {
					String pPath = file.getParent();
					AlbumMessageData data = AlbumMessageData.getMessage(pPath);
					if (data != null) {
						AlbumData albumData = new AlbumData();
						albumData.id = data.id;
						albumData.logo = data.logo;
						albumData.url = data.url;

						AlbumChaptersListData ad = new AlbumChaptersListData();
						ad.album = albumData;
						if (cManager.isHaveCollection(dbHelper, ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
							CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_h);
						} else {
							CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_l);
						}
					}
				}
			}

		}
	}

	// 跳转专辑详情
	private void jump2AlbumDetail() {
		// Local recordings or downloads open their album when the folder carries album data,
		// otherwise a list of the folder's files titled with the folder name. Non-local type 3 and
		// 4 items do nothing.
		PlayManager pm = PlayManager.getInstance();
		int playType = pm.getPlayType();
		if (playType == 3 || playType == 4) {
			String url = pm.getPlayUrl();
			if (CommUtils.isLocalFile(url)) {
				File file = new File(url);
				if (file != null && file.exists()) {
					String pPath = file.getParent();
					AlbumMessageData data = AlbumMessageData.getMessage(pPath);
					if (data != null) {
						AlbumData albumData = new AlbumData();
						albumData.id = data.id;
						albumData.logo = data.logo;
						albumData.url = data.url;
						ActivityUtils.startAlbumDetailsActivity(this, albumData);
					} else {
						String foldPaht = file.getParent();
						String title = file.getParentFile().getName();
						ActivityUtils.startMineDownLoadMoreActivity(this, title, foldPaht);
					}
				}
			}
		} else {
			// Radio types open an AlbumData of type 6. Type 1 needs a server radio with an album,
			// otherwise it toasts or returns; type 5 copies name, id and logo from the schedule's
			// radio, and with no radio opens the empty type 6 album.
			if (playType == 1 || playType == 5) {
				AlbumData albumData = new AlbumData();
				albumData.type = 6;
				if (playType == 1) {
					GeneralBaseData gdata = pm.getCurPlayData();
					if (!CommUtils.isFromSrvRadio(gdata.id)) {
						Toast.makeText(this, "自定义电台不支持节目单功能", Toast.LENGTH_SHORT).show();
						return;
					}
					RadioData radioData = (RadioData) gdata;
					if (radioData != null && radioData.album != null) {
						albumData = radioData.album;
					} else {
						return;
					}
				} else if (playType == 5) {
					RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
					if (data.radio != null) {
						if (!CommUtils.isFromSrvRadio(data.radio.id)) {
							Toast.makeText(this, "自定义电台不支持节目单功能", Toast.LENGTH_SHORT).show();
							return;
						}
						albumData.name = data.radio.name;
						albumData.id = data.radio.id;
						albumData.logo = data.radio.logo;
					}
				}
				ActivityUtils.startAlbumDetailsActivity(this, albumData);
				return;
			}
			// Album chapters open their album; other items reaching here do nothing.
			if (pm.getCurPlayData() instanceof ChaptersData) {
				ChaptersData d = (ChaptersData) pm.getCurPlayData();
				ActivityUtils.startAlbumDetailsActivity(this, d.album);
			}
		}
	}

	// Same routing as jump2AlbumDetail but to the list screen; a local file always opens its
	// folder listing, whether or not album data exists.
	private void jump2AlbumListActivity() {
		PlayManager pm = PlayManager.getInstance();
		int playType = pm.getPlayType();
		if (playType == 3 || playType == 4) {
			String url = pm.getPlayUrl();
			if (CommUtils.isLocalFile(url)) {
				File file = new File(url);
				if (file != null && file.exists()) {
					String foldPaht = file.getParent();
					String title = file.getParentFile().getName();
					ActivityUtils.startMineDownLoadMoreActivity(this, title, foldPaht);
				}
			}
		} else {
			if (playType == 1 || playType == 5) {
				AlbumData albumData = new AlbumData();
				albumData.type = 6;
				if (playType == 1) {
					GeneralBaseData gdata = pm.getCurPlayData();
					if (!CommUtils.isFromSrvRadio(gdata.id)) {
						Toast.makeText(this, "自定义电台不支持节目单功能", Toast.LENGTH_SHORT).show();
						return;
					}
					RadioData radioData = (RadioData) gdata;
					if (radioData != null && radioData.album != null) {
						albumData = radioData.album;
					} else {
						return;
					}
				} else if (playType == 5) {
					RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
					if (data.radio != null) {
						if (!CommUtils.isFromSrvRadio(data.radio.id)) {
							Toast.makeText(this, "自定义电台不支持节目单功能", Toast.LENGTH_SHORT).show();
							return;
						}
						albumData.name = data.radio.name;
						albumData.id = data.radio.id;
						albumData.logo = data.radio.logo;
					}
				}
				ActivityUtils.startDetailAlbumListActivity(this, albumData);
				return;
			}
			if (pm.getCurPlayData() instanceof ChaptersData) {
				ChaptersData d = (ChaptersData) pm.getCurPlayData();
				ActivityUtils.startDetailAlbumListActivity(this, d.album);
			}
		}
	}

	// Builds the share payload for the more dialog. For type 1 the order is: the album when the
	// current program belongs to it, then the current scheduled program, then the album again,
	// then the raw item.
	private SharedData getSharedData() {
		SharedData data = new SharedData();
		PlayManager pm = PlayManager.getInstance();
		switch (pm.getPlayType()) {
		case 1:
			RadioData d = (RadioData) pm.getCurPlayData();
			RadioProgramSchedulePage mRadioDetailsPage = pm.getRadioDetails(0);
			if (mRadioDetailsPage != null && d.isCurAlbumPlay(mRadioDetailsPage.getCurProgram())) {
				AlbumData albumData = d.album;
				// An album without its own share link borrows share_play_url and url from the
				// radio of its first program; these fields are written into the album object held
				// by the current radio.
				if (albumData != null && TextUtils.isEmpty(albumData.share_play_url) && ListUtils.isValid(albumData.programDatas)) {
					albumData.share_play_url = albumData.programDatas.get(0).radio.share_play_url;
					albumData.url = albumData.programDatas.get(0).radio.url;
					data.init(albumData);
					break;
				}
				data.init(d.album);
				break;
			}
			RadioProgramSchedulePage p1 = pm.getRadioDetails(0);
			if (p1 != null && p1.mData != null && p1.mData.size() > 0) {
				ProgramData data1 = p1.getCurProgram();
				if (data1 != null) {
					data.init(data1);
					break;
				}
				data.init(pm.getCurPlayData());
				break;
			}
			AlbumData albumData = d.album;
			if (albumData != null && TextUtils.isEmpty(albumData.share_play_url) && albumData != null && ListUtils.isValid(albumData.programDatas)) {
				albumData.share_play_url = albumData.programDatas.get(0).radio.share_play_url;
				albumData.url = albumData.programDatas.get(0).radio.url;
				data.init(albumData);
				break;
			}
			data.init(pm.getCurPlayData());
			break;
		case 2:
			data.init(pm.getCurPlayData());
			break;
		case 5:
			data.init(pm.getCurPlayData());
			break;
		default:
			data.init(pm.getCurPlayData());
		}
		return data;
	}

	// Single click handler for the page's buttons, the pop-up menu items and the more dialog's
	// items; unknown ids go to the base class.
	@Override
	public void onClick(View v) {
		PlayManager pm = PlayManager.getInstance();
		int playType = pm.getPlayType();
		switch (v.getId()) {
		// Opens the program download screen for radio types, and only once a schedule is loaded.
		case -2000000:
			if (PlayManager.getInstance().getPlayType() == 1 || PlayManager.getInstance().getPlayType() == 5) {
				RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);
				if (page != null && page.mData != null && page.mData.size() > 0) {
					ActivityUtils.startProgramDownLoadControlActivity(NewPlayActivity.this, "", "");
				}
			}
			break;
		case R.id.menu_download_program:
			ActivityUtils.startProgramDownLoadControlActivity(NewPlayActivity.this, "", "");
			mMenuPopWindow.dismiss();
			break;
		// The SD card check comes after the menu closes, so a missing card leaves only the toast.
		case R.id.menu_download_album: {
			mMenuPopWindow.dismiss();
			BaseListData downList = PlayManager.getInstance().getPlayListData();
			if (!CommUtils.HaveSdcard()) {
				CommUtils.showToast(this, "请插入SD卡");
				break;
			}
			if (downList != null) {
				AlbumChaptersListData data = null;
				if (downList instanceof AlbumChaptersListData) {
					data = (AlbumChaptersListData) downList;
				}
				ActivityUtils.startAlbumDownLoadControlActivity(this, data.album.id, data.album.url);
			}
			break;
		}
		// rewardUrl comes from initRewardUrl when the DJ list loads; toReward makes onResume
		// refresh the top-N avatars after the payment page.
		case R.id.btn_reward:
			if (!TextUtils.isEmpty(rewardUrl)) {
				ActivityUtils.startWebView(v.getContext(), rewardUrl, "打赏", "");
				SolteTroApplication.smRewardWay = 1;
				toReward = true;
			}
			break;
		// Downloads are refused for local files and for radio types. Types 2 and 3 need an SD card
		// and a play list; on mobile data the user is asked once, and confirming clears the
		// "data_flow_download_tip" preference so later downloads skip the question.
		case R.id.btn_download:
			if (playPageDialog != null)
				playPageDialog.hide();
			if (CommUtils.isLocalFile(pm.getPlayUrl())) {
				Toast.makeText(this, "本地音频不可下载", Toast.LENGTH_SHORT).show();
				break;
			}
			LogUtils.x(" PlayManager.getInstance().getPlayType()" + PlayManager.getInstance().getPlayType());
			if (PlayManager.getInstance().getPlayType() == 1 || PlayManager.getInstance().getPlayType() == 5) {
				showToast("请直播结束后再下载");
			} else if (PlayManager.getInstance().getPlayType() == 2 || PlayManager.getInstance().getPlayType() == 3) {
				BaseListData downList = PlayManager.getInstance().getPlayListData();
				if (!CommUtils.HaveSdcard()) {
					CommUtils.showToast(this, "请插入SD卡");
					break;
				}
				if (downList != null) {
					if (CommUtils.isDataFlowConnect(getApplicationContext()) && PrefUtils.getPrefBoolean(v.getContext(), "data_flow_download_tip", true)) {
						ConfirmDialog dialog = new ConfirmDialog(v.getContext());
						dialog.setContent("是否确认使用移动流量下载");
						dialog.setOnCancelListener("取消", null);
						dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {
							@Override
							public void onClick(View v) {
								PrefUtils.setPrefBoolean(v.getContext(), "data_flow_download_tip", false);
								try {
									// addNoToast's result picks the toast: -1 already downloaded,
									// 0 not downloadable, any other value added to the queue.
									int ret = DownloadManager.getInstance().addNoToast(PlayManager.getInstance().getCurPlayData(), v.getContext());
									if (ret == -1)
										CommUtils.showToast(v.getContext(), "已下载过");
									else if (ret == 0)
										CommUtils.showToast(v.getContext(), "此资源不支持下载");
									else
										CommUtils.showToast(v.getContext(), "添加到下载列表");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						dialog.show();
					} else {
						try {
							int ret = DownloadManager.getInstance().addNoToast(PlayManager.getInstance().getCurPlayData(), v.getContext());
							if (ret == -1)
								CommUtils.showToast(v.getContext(), "已下载过");
							else if (ret == 0)
								CommUtils.showToast(v.getContext(), "此资源不支持下载");
							else
								CommUtils.showToast(v.getContext(), "添加到下载列表");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;

		case R.id.btn_more:
			showMoreDialog();
			break;
		// Sharing is refused for local audio, recordings and downloaded AOD files, and needs a
		// connection. The payload follows getSharedData's order for type 1 but does not fill a
		// missing share link from the album's first program.
		case R.id.shareButtonTool: {
			if (CommUtils.isLocalFile(pm.getPlayUrl())) {
				Toast.makeText(this, "本地音频不可分享", Toast.LENGTH_SHORT).show();
				break;
			}
			if (pm.getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(), "radio_ply_clk_share", "电台播放页点击分享", 1);
			} else if (pm.getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(), "audio_ply_clk_share", "专辑播放页点击分享", 1);
			} else {
				// For type 4 the message depends on isRecordType, so recordings and saved replays
				// get different warnings.
				if (pm.getPlayType() == 4) {
					int tipId = R.string.Warn_record_cannot_share;
					if (pm.isRecordType()) {
						tipId = R.string.Warn_backplayfile_cannot_share;
					}
					CommUtils.showToast(getApplicationContext(), tipId);
					break;
				}
				if (pm.getPlayType() == 3 && ((AodData) pm.getCurPlayData()).isLocalFile()) {
					CommUtils.showToast(getApplicationContext(), getResources().getString(R.string.Warn_dfile_cannot_share));
					break;
				}
			}
			if (!CommUtils.isConnect(getApplicationContext())) {
				LogUtils.ShowToast(getApplicationContext(), getString(R.string.Warn_isp), Toast.LENGTH_LONG);
				break;
			}
			SharedData data = new SharedData();
			switch (pm.getPlayType()) {
			case 1: {
				RadioData d = (RadioData) pm.getCurPlayData();
				RadioProgramSchedulePage mRadioDetailsPage = pm.getRadioDetails(0);
				if (mRadioDetailsPage != null && d.isCurAlbumPlay(mRadioDetailsPage.getCurProgram())) {
					data.init(d.album);
				} else {
					RadioProgramSchedulePage p1 = pm.getRadioDetails(0);
					if (p1 != null && p1.mData != null && p1.mData.size() > 0) {
						ProgramData data1 = p1.getCurProgram();
						if (data1 != null)
							data.init(data1);
						else
							data.init(pm.getCurPlayData());
					} else {
						data.init(pm.getCurPlayData());
					}
				}
				break;
			}
			case 2:
				data.init(pm.getCurPlayData());
				break;
			case 5:
				data.init(pm.getCurPlayData());
				break;
			default:
				data.init(pm.getCurPlayData());
				break;
			}
			dialog_shared.initSharedData(data, mHandler);
			dialog_shared.show();
			break;
		}
		case R.id.btn_shequ: {
			jump2AlbumDetail();
			if (playPageDialog != null)
				playPageDialog.hide();
		}
			break;
		// Opens the full bullet-comment list for the current program (rtp "program") or chapter
		// (rtp "chapter"); for live radio the id comes from the radio's own current program, or
		// from the schedule when that is empty.
		case R.id.btn_allDanmu: {
			String rtp = "";
			String rid = "";
			if (PlayManager.getInstance().getPlayType() == 1) {
				rtp = "program";
				RadioData radioData = (RadioData) PlayManager.getInstance().getCurPlayData();
				if (radioData.getCurPData() != null)
					rid = radioData.getCurPData().id;
				if (TextUtils.isEmpty(rid)) {
					RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);
					if (page != null && page.getCurProgram() != null)
						rid = page.getCurProgram().id;
				}
			} else {
				rid = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id;
				rtp = "chapter";
			}
			ActivityUtils.startAllDanmuActivity(v.getContext(), rid, rtp);
			playPageDialog.hide();

		}
			break;
		// Opens the contribution list only after the DJ list has loaded; rtp "1" carries the
		// chapter id, rtp "2" the current program id, and other types send two empty strings.
		case R.id.layout_reward_list: {
			if (ListUtils.isValid(rewardDjs)) {
				String rid = "";
				String rtp = "";
				if (PlayManager.getInstance().getPlayType() == 2) {
					rid = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id;
					rtp = "1";
				} else if (PlayManager.getInstance().getPlayType() == 1) {
					rtp = "2";
					RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);
					if (page != null) {
						ProgramData data = page.getCurProgram();
						if (data != null)
							rid = data.id;
					}
				}
				toReward = true;
				ActivityUtils.startContributionListActivity(v.getContext(), rewardDjs, rtp, rid);
			}
		}
			break;
		// Analytics events are only sent for types 1 and 2; the play or pause toggle itself runs
		// for every type.
		case R.id.iv_third: {
			Log.v("soltetro", "iv_third onclick !");
			if (pm.getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(), "radio_ply_clk_play", "电台播放页点击播放/暂停按钮", 1);

			} else if (pm.getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(), "audio_ply_clk_play", "专辑播放页点击播放/暂停按钮", 1);

			}
			// A bar at 100 means the track has ended, so the tap rewinds to 0 instead of toggling.
			int progress = sb_progress_indicator.getProgress();
			// 已播放到末尾时从头播放
			if (progress == 100) {
				PlayManager.getInstance().seek(0);
				LogUtils.x("PlayManager.getInstance().seek(0)");
			} else {
				play_or_pause_click();
				updateButtonState();
			}

		}
			break;
		case R.id.iv_fist: {
			// Collecting needs a login; without one the login screen opens and nothing changes.
			if (!UserManager.getInstance().isLogin()) {
				ActivityUtils.startSelcetLoginActivity(v.getContext());
				break;
			}
			CollectionManager cManager = CollectionManager.getInstance();
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
			// Each branch toggles: an existing entry is deleted, otherwise added. The code treats
			// a delete result above 0 as success and an add result below 0 as failure, and the
			// heart is redrawn from the database afterwards.
			if (playType == 1) {
				StatService.onEvent(getApplicationContext(), "radio_ply_clk_fav", "电台播放页点击收藏", 1);
				RadioData dataObject = getPlayRadioData();
				if (dataObject != null && dataObject.album != null) {
					AlbumChaptersListData ad = new AlbumChaptersListData();
					ad.album = dataObject.album;
					CollectionBean cb = CollectionBean.convertAlbum2CollectionBean(ad);
					if (cManager.isHaveCollection(dbHelper, ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
						if (cManager.add(dbHelper, cb, "delete") > 0) {
							CommUtils.showToast(this, R.string.Select_Save_delete);
							SetSaveBtnState();
						}
					} else {
						if (cManager.add(dbHelper, cb, "add") < 0) {
							CommUtils.showToast(this, R.string.Select_Save_Failed);
						} else {
							SetSaveBtnState();
							CommUtils.showToast(this, R.string.Select_Save_Succeed);
						}
					}
				}
			} else if (playType == 2) {
				StatService.onEvent(getApplicationContext(), "audio_ply_clk_fav", "专辑播放页点击收藏", 1);
				BaseListData d = pm.getPlayListData();
				if (d != null && d instanceof AlbumChaptersListData) {
					AlbumChaptersListData ad = (AlbumChaptersListData) d;
					CollectionBean cb = CollectionBean.convertAlbum2CollectionBean(ad);
					if (cManager.isHaveCollection(dbHelper, ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
						if (cManager.add(dbHelper, cb, "delete") > 0) {
							CommUtils.showToast(this, R.string.Select_Save_delete);
						}
					} else {
						if (cManager.add(dbHelper, cb, "add") < 0) {
							CommUtils.showToast(this, R.string.Select_Save_Failed);
						} else {
							CommUtils.showToast(this, R.string.Select_Save_Succeed);
						}
					}
				}
				// Type 2 redraws the heart after every attempt, even a failed one; types 1 and 3
				// only after success.
				SetSaveBtnState();
			} else if (playType == 5) {
				RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
				if (data.radio != null) {
					CollectionBean cb = CollectionBean.convertRadio2CollectionBean(data.radio);
					if (cManager.isHaveCollection(dbHelper, cb.ChannelID) == CollectionManager.CollType.COLL_HAVE) {
						if (cManager.add(dbHelper, cb, "delete") > 0) {
							CommUtils.showToast(this, "已取消收藏");
						}
					} else {
						if (cManager.add(dbHelper, cb, "add") < 0) {
							CommUtils.showToast(this, "收藏失败");
						} else {
							CommUtils.showToast(this, "已收藏");
							// Type 5 lights the heart at once on success and then rereads the
							// database state.
							CommUtils.setCacheImageResource(this, iv_first, R.drawable.icon_xin_h);
						}
					}
					SetSaveBtnState();
				}
			} else if (playType == 3) {
				String url = pm.getPlayUrl();
				if (CommUtils.isLocalFile(url)) {
					File file = new File(url);
					if (file != null && file.exists()) {
						AlbumMessageData data = AlbumMessageData.getMessage(file.getParent());
						if (data != null) {
							AlbumData albumData = new AlbumData();
							albumData.id = data.id;
							albumData.logo = data.logo;
							albumData.url = data.url;
							AlbumChaptersListData ad = new AlbumChaptersListData();
							ad.album = albumData;
							CollectionBean cb = CollectionBean.convertAlbum2CollectionBean(ad);
							if (cManager.isHaveCollection(dbHelper, ad.album.id) == CollectionManager.CollType.COLL_HAVE) {
								if (cManager.add(dbHelper, cb, "delete") > 0) {
									CommUtils.showToast(this, R.string.Select_Save_delete);
									SetSaveBtnState();
								}
							} else {
								if (cManager.add(dbHelper, cb, "add") < 0) {
									CommUtils.showToast(this, R.string.Select_Save_Failed);
								} else {
									SetSaveBtnState();
									CommUtils.showToast(this, R.string.Select_Save_Succeed);
								}
							}
						}
					}
				}
			}
			break;
		}
		// Types 2 to 4 step to playIndex - 1 when PlayManager has a previous item; type 5 jumps to
		// the nearest earlier program with a replay URL. Before playing, the bar, seekToPlace and
		// both time labels are reset so old progress is not shown for the new item.
		case R.id.iv_second:
			if (pm.getPlayType() == 3 || pm.getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(), "audio_ply_clk_prev", "专辑播放页点击前一首", 1);
				if (pm.getPrePlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText_cur(current_time, 0);
					setSeekTimeText_total(tv_play_length, 0);

					pm.play(null, pm.getPlayListData().playIndex - 1, this);
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, R.drawable.icon_play_next);
				} else {
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_second, R.drawable.icon_play_zuo);
					CommUtils.showToast(this, "已经到第一个");
				}
			} else if (pm.getPlayType() == 4) {

				if (pm.getPrePlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText_cur(current_time, 0);
					setSeekTimeText_total(tv_play_length, 0);
					pm.play(null, pm.getPlayListData().playIndex - 1, this);
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, R.drawable.icon_play_next);
				} else {
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_second, R.drawable.icon_play_zuo);
					CommUtils.showToast(this, "已经到第一个");
				}
			} else if (pm.getPlayType() == 5) {
				// After the jump the scan runs again from the new index to decide whether the
				// previous button stays lit.
				int index = getPrePlayBackProgram();
				if (index >= 0) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText_cur(current_time, 0);
					setSeekTimeText_total(tv_play_length, 0);
					pm.play(null, index, this);
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, R.drawable.icon_play_next);
					if (getPrePlayBackProgram() >= 0) {
						CommUtils.setCacheImageResource(NewPlayActivity.this, iv_second, R.drawable.icon_play_last);
					} else {
						CommUtils.setCacheImageResource(NewPlayActivity.this, iv_second, R.drawable.icon_play_zuo);
					}
				} else {
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_second, R.drawable.icon_play_zuo);
					CommUtils.showToast(this, "已经到第一个");
				}
			}

			break;
		// Next-item handling by type. Types 2 and 3 step to playIndex + 1; type 4 does the same
		// and lights the previous button; type 5 either returns to the live stream or jumps to the
		// next program with a replay URL.
		case R.id.iv_four:
			switch (playType) {
			case 2:
			case 3:
				StatService.onEvent(getApplicationContext(), "audio_ply_clk_next", "专辑播放页点击下一首", 1);
				if (pm.getNextPlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText_cur(current_time, 0);
					setSeekTimeText_total(tv_play_length, 0);

					pm.play(null, pm.getPlayListData().playIndex + 1, this);
				} else {
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, R.drawable.icon_play_you);
					CommUtils.showToast(this, "已经到最后一个");
				}
				break;
			case 4:
				if (pm.getNextPlayData() != null) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText_cur(current_time, 0);
					setSeekTimeText_total(tv_play_length, 0);
					pm.play(null, pm.getPlayListData().playIndex + 1, this);
					// 设置按钮的显示状态。
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_second, R.drawable.icon_play_last);
				} else {
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, R.drawable.icon_play_you);
					CommUtils.showToast(this, "已经到最后一个");
				}
				break;
			case 5: {
				if (pm.getNextPlayData() != null) {
					ProgramData nextProgram = (ProgramData) pm.getNextPlayData();
					// When the next program is on air now with backDate "0", the radio's live
					// stream is played instead of a replay. Any exception from the time check is
					// ignored and the replay search below runs.
					try {
						// 下一个节目正在直播时切换到直播
						if (CommUtils.isCurrentTimeBetween(nextProgram.start_time, nextProgram.end_time) && "0".equals(nextProgram.backDate)) {
							RadioDetailsPageData programListData = (RadioDetailsPageData) PlayManager.getInstance().getPlayListData();
							RadioListData rld = new RadioListData();
							rld.mList.add(programListData.radio);
							LogUtils.d("hls 切换到直播 url " + ((GeneralBaseData) rld.getCurPlayData()).url);
							PlayManager.getInstance().play(rld, 0, this);
							// This break leaves only the inner switch; the outer break after it
							// ends the case.
							break;
						}
					} catch (Exception e1) {
					}
				}
				// Replay search as in getNextPlayBackProgram, with button icons redrawn from a
				// second scan after the jump.
				int index = getNextPlayBackProgram();
				if (index >= 0) {
					sb_progress_indicator.setProgress(0);
					seekToPlace = 0;
					setSeekTimeText_cur(current_time, 0);
					setSeekTimeText_total(tv_play_length, 0);
					pm.play(null, index, this);
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_second, R.drawable.icon_play_last);
					if (getNextPlayBackProgram() >= 0) {
						CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, R.drawable.icon_play_next);
					} else {
						CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, R.drawable.icon_play_you);
					}
				} else {
					CommUtils.setCacheImageResource(NewPlayActivity.this, iv_four, R.drawable.icon_play_you);
					CommUtils.showToast(this, "已经到最后一个");
				}
				break;
			}
			default:
				break;
			}
			break;
		case R.id.iv_five:
			jump2AlbumListActivity();
			break;
		// The menu pop-up is dismissed before the dialog or next screen opens; menu_exit closes
		// the app without dismissing it.
		case R.id.menu_alarm:
			mMenuPopWindow.dismiss();
			new Dialog_ClockStop(this).show();
			break;
		case R.id.menu_download_manager:// 下载管理
			mMenuPopWindow.dismiss();
			ActivityUtils.startDownLoadActivity(this);
			break;
		case R.id.menu_back_home:// 首页
			mMenuPopWindow.dismiss();
			ActivityUtils.startMainActivity(this, "");
			break;
		case R.id.menu_history:
			mMenuPopWindow.dismiss();
			ActivityUtils.startHistoryPlayActivity(this);
			break;
		case R.id.menu_set:
			mMenuPopWindow.dismiss();
			ActivityUtils.startMineSettingActivity(this);
			break;
		case R.id.menu_exit:
			CommUtils.exitApp(this);
			break;
		// Compares the startup radio from CommUtils.getRadioData with the radio now playing (the
		// item for type 1, the schedule's radio for type 5); if they match, it offers to clear the
		// startup radio, otherwise to set this one.
		case R.id.menu_defualt_radio: {
			mMenuPopWindow.dismiss();// 设置为开机启动播放电台
			RadioListData rib = CommUtils.getRadioData();
			RadioData curRadioData = null;
			if (pm.getPlayType() == 1) {
				curRadioData = (RadioData) pm.getCurPlayData();
			} else if (pm.getPlayType() == 5) {
				RadioDetailsPageData data = (RadioDetailsPageData) pm.getPlayListData();
				curRadioData = data.radio;
			}
			final RadioData radioData = curRadioData;
			// The dialogs use curRadioData's name, so this case assumes a radio play type.
			if (rib != null && rib.getCurPlayData() != null && rib.getCurPlayData().equals(radioData)) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("取消" + curRadioData.name + "为开机启动播放电台？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteRadio();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} else
				new AlertDialog.Builder(this).setTitle("提示").setMessage("设置" + curRadioData.name + "为开机启动播放电台？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingManager.getInstance().setDefualtEnable(true);
						AddedRadioToDefault(radioData);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			break;
		}
		// Only type 2 chapters with an album open the album details.
		case R.id.menu_album_info:
			mMenuPopWindow.dismiss();
			if (pm.getPlayType() == 2) {
				ChaptersData data = (ChaptersData) pm.getCurPlayData();
				if (data.album != null) {
					ActivityUtils.startAlbumDetailsActivity(getApplicationContext(), data.album.url, data.album.id, false, data.album.name, data.album.sort_by);
				}
			}
			break;
		// The DJ screen opens only when the album names a DJ with an id.
		case R.id.menu_dj_info:
			if (pm.getPlayType() == 2) {
				ChaptersData data = (ChaptersData) pm.getCurPlayData();
				if (data.album != null && data.album.getAlbumDJData() != null && !TextUtils.isEmpty(data.album.getAlbumDJData().id)) {
					DjData dj = data.album.getAlbumDJData();
					ActivityUtils.startDjDetailsActivity(getApplicationContext(), dj.details_url, dj.id, dj.name);
				}
			}
			break;
		// Opens the album's community page, with the community id as the "mid" parameter, only
		// when the current chapter's album has one.
		case R.id.menu_incommunity: {
			GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
			if (data instanceof ChaptersData && ((ChaptersData) data).album != null && !TextUtils.isEmpty(((ChaptersData) data).album.getAlbumCommunityID())) {
				StringBuffer sb = new StringBuffer();
				CommUtils.addParam(sb, "mid", ((ChaptersData) data).album.getAlbumCommunityID() + "");
				ActivityUtils.startWebView(this, GetConf.getInstance().getAlbumCommunityUrl(), "社区", sb.toString());
			}
		}
		default:
			super.onClick(v);
			break;
		}
	}

	// The dialog is built once. Its share data is captured at creation, so later track changes do
	// not update what it shares.
	private void showMoreDialog() {
		if (playPageDialog == null) {
			playPageDialog = new PlayPageDialog(this);
			playPageDialog.initSharedData(getSharedData(), mHandler);
			playPageDialog.setListener(this);
		}
		playPageDialog.show();
	}

	// Paused live radio is played again, and other paused types resume. A playing item stops any
	// recording first and then pauses. A stopped item starts playing.
	private void play_or_pause_click() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.isPause() == true) {
			LogUtils.x("PlayActivity 继续播放");
			if (pm.getPlayType() == 1) {
				pm.play(null, -1, this);
			} else {
				pm.resume();
			}
		} else {
			if (pm.isStop() != true) {
				LogUtils.x("PlayActivity 暂停播放");
				if (pm.Recording()) {
					pm.StopToRecord();
				}
				pm.pause();
			} else {
				LogUtils.x("PlayActivity 处于停止状态，开始播放");
				pm.play(null, -1, this);
			}
		}
	}

	// Back first closes an open overlay (the "live" fragment for types 1 and 5, the "album"
	// fragment otherwise) by showing the main frame again. Only when the main frame is already
	// visible is the page closed. The key is always consumed.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PlayManager pm = PlayManager.getInstance();
			if (pm.getPlayType() == 1 || pm.getPlayType() == 5) {
				if (play_main_frame.getVisibility() == View.VISIBLE) {
					ActivityUtils.finishUpToBottomActivity(this);
				} else {
					play_main_frame.setVisibility(View.VISIBLE);
					FragmentManager fm = getSupportFragmentManager();
					PlayLiveBackReplayFragment ld = (PlayLiveBackReplayFragment) fm.findFragmentByTag("live");
					FragmentTransaction ts = fm.beginTransaction();
					ts.hide(ld);
					ts.commit();
					// Pending transactions are run at once so the fragment is hidden before the
					// next key press.
					getSupportFragmentManager().executePendingTransactions();
				}
			} else {
				if (play_main_frame.getVisibility() == View.VISIBLE) {
					ActivityUtils.finishUpToBottomActivity(this);
				} else {
					play_main_frame.setVisibility(View.VISIBLE);
					FragmentManager fm = getSupportFragmentManager();
					PlayListFragment ld = (PlayListFragment) fm.findFragmentByTag("album");
					FragmentTransaction ts = fm.beginTransaction();
					ts.hide(ld);
					ts.commit();
					getSupportFragmentManager().executePendingTransactions();
				}
			}
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}

	// The collection receiver is always unregistered. With needClear set, CommUtils.clear replaces
	// the rest of the clean-up, which then skips SD card detach, handler removal, bitmap recycling
	// and timer cancelling.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
		if (needClear) {
			needClear = false;
			CommUtils.clear(this);
		} else {
			try {
				SDCardBroadcastReceiver.getInstance().detach(NewPlayActivity.this);
				PlayManager pm = SolteTroApplication.gPlayManager;
				if (pm != null) {
					pm.removeHandler(mHandler);
					pm.removePlayInfoChangeCallback(this);
				}
				if (commPage != null) {
					commPage.delAllActivity();
					commPage.delAllHandler();
					commPage = null;
				}
				// mHandler is emptied and set to null; the timer task checks for null, so late
				// ticks post nothing.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler = null;
				}

			} catch (Exception e) {

			}
			if (play_main_frame != null) {
				play_main_frame.setBackgroundDrawable(null);
			}
			// bg is created lazily by getBg; it is recycled only when it exists and has not been
			// recycled yet.
			if (bg != null && !bg.isRecycled()) {
				bg.recycle();
			}

			if (timer_playback != null) {
				timer_playback.cancel();
				timer_playback = null;
			}

			if (tanmuManager != null) {
				tanmuManager.release();
			}
		}
	}

	// With ClearState in the original intent's extras, the bullet-comment pause is skipped.
	@Override
	protected void onPause() {
		super.onPause();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean ClearState = bundle.getBoolean("ClearState", false);
			if (ClearState) {
				return;
			}
		}
		if (tanmuManager != null)
			tanmuManager.onPause();

	}

	// Both action branches hold empty bodies, so the method has no effect and returns false to let
	// the clicks through.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PlayManager pm = PlayManager.getInstance();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.iv_second:
				if (pm.getPlayType() != 4 && pm.getPlayType() != 3 && pm.getPlayType() == 2) {
				}
				break;
			case R.id.iv_four:
				if (pm.getPlayType() != 4 && pm.getPlayType() != 3 && pm.getPlayType() == 2) {
				}
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.iv_second:
				if (pm.getPlayType() != 4 && pm.getPlayType() != 3 && pm.getPlayType() == 2) {
				}
				break;
			case R.id.iv_four:
				if (pm.getPlayType() != 4 && pm.getPlayType() != 3 && pm.getPlayType() == 2) {
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return false;
	}

	// Returns early when ClearState is set. Otherwise it refreshes the reward top-N after a reward
	// visit, resumes bullet comments, and shows the bottom bar again if sending a comment hid it.
	// For live radio it sends a rating with flag 0. The titles are redrawn 100 ms later and
	// RrfreshResumeMSG follows after delayrefresh.
	@Override
	protected void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean ClearState = bundle.getBoolean("ClearState", false);
			if (ClearState) {
				return;
			}
		}

		if (toReward && rewardTopNDJPage != null) {
			rewardTopNDJPage.refresh(lastTopNRefreshData);
		}
		toReward = false;
		if (tanmuManager != null)
			tanmuManager.onResume();

		// The bottom bar is set INVISIBLE when EditActivity opens for a comment; the 50 ms delay
		// lets the returning window settle before it reappears.
		if (normalbottombar != null && normalbottombar.getVisibility() == View.INVISIBLE) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					normalbottombar.setVisibility(View.VISIBLE);
				}
			}, 50);
		}

		if (PlayManager.getInstance().getPlayType() == 1)
			SendRaise2Server1(((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id, 0);
		SetSaveBtnState();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				upPlayTitle();
				Message Message = new Message();
				Message.what = RrfreshResumeMSG;
				mHandler.sendMessageDelayed(Message, delayrefresh);
			}

		}, 100);

	}

	// An empty string hides the sleep-timer label.
	private void initSleep() {
		updataStopTimeText("");
	}

	// Draws the sleep-timer label. "", "01" and "-1" hide it. Otherwise the stored preferences
	// pick the mode: only "stopSeconds" set shows the text as given, only "stopJis" set with a
	// positive count shows the count with the episode suffix, and any other mix shows an empty but
	// visible label.
	@Override
	public void updataStopTimeText(final String text) {
		String time = "";
		if (stopTimeText != null) {
			if (text.equals("") || text.equals("01") || text.equals("-1")) {
				stopTimeText.setVisibility(View.GONE);
			} else {

				stopTimeText.setVisibility(View.VISIBLE);

				String seconds = PrefUtils.getPrefString(this, "stopSeconds", "");
				String stopjis = PrefUtils.getPrefString(this, "stopJis", "");
				if (!seconds.equals("") && stopjis.equals("")) {
					// 读秒模式
					time += text;
				} else if (seconds.equals("") && !stopjis.equals("") && CommUtils.IntegerObject(text) > 0) {
					time = text + "集";
				}
			}
			stopTimeText.setText(time);
		}
	}

	// Type 1 loads the current program and its timer, types 2 and 3 warn when no SD card is
	// present, type 4 stops the live timer, and type 5 takes the program name as subtitle.
	private void initUpListView() {
		PlayManager pm = PlayManager.getInstance();
		int play_type = pm.getPlayType();
		switch (play_type) {
		case 1:
			LogUtils.d("record initUpListView");
			initProgromData();
			break;
		case 2: // 专辑列表初始化
			if (!CommUtils.HaveSdcard()) {
				CommUtils.showToast(this, "专辑播放需要安装SDcard才能播放!");
			}
			initAlbumData();
			break;
		case 3: // 点播列表初始化
			if (!CommUtils.HaveSdcard()) {
				CommUtils.showToast(this, "点播播放需要安装SDcard才能播放!");
			}
			break;
		case 4: // 录制列表初始化
			if (timer_playback != null) {
				timer_playback.cancel();
				timer_playback = null;
			}
			initRecordData();
			break;
		case 5:
			initBackPlayData();
			break;
		default:
			break;
		}
	}

	// Titles pass through CommUtils.getDeleteExtraName before they are shown.
	private String toSubString(String str) {
		return CommUtils.getDeleteExtraName(str);
	}

	public void setSaveState() {
		SetSaveBtnState();
	}

	// Stores the replayed program's name in radioProgramName, which upPlayTitle reuses as the type
	// 5 subtitle, and shows it.
	private void initBackPlayData() {
		String simplePlayShareSubTitle = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
		radioProgramName = simplePlayShareSubTitle;
		LogUtils.d("sync playactivity title2 " + radioProgramName);
		updateSubTitle(simplePlayShareSubTitle);
	}

	// A stop time equal to the current hour and minute is rejected; any other time is handed to
	// PlayManager.setTimerStop, the label is refreshed and the chosen time is shown as a toast.
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Date dt = new Date(System.currentTimeMillis());
		if (dt.getHours() == hourOfDay && dt.getMinutes() == minute) {
			CommUtils.showToast(view.getContext(), "请设定和当前时间不一样的时间");
		} else {
			PlayManager.getInstance().setTimerStop(hourOfDay, minute);
			initSleep();
			String message = getString(R.string.Warn_FixedTimeMessage1) + CommUtils.getDoubleTime(hourOfDay + "") + ":" + CommUtils.getDoubleTime(minute + "");
			LogUtils.ShowToast(this, message, Toast.LENGTH_LONG);
		}
	}

	// Called for SD card state changes; a running recording is stopped whether the card became
	// available or not.
	@Override
	public void update(boolean isAvailable) {
		PlayManager pm = PlayManager.getInstance();
		if (pm.Recording()) {
			pm.StopToRecord();
		}
	}

	// Item 0 opens details for the current item (album for type 2, AOD page for non-local type 3)
	// and only warns for self-added radios and recordings. Item 1 opens the sleep-timer dialog,
	// built once. Items 2 to 4 do nothing.
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			PlayManager pm = PlayManager.getInstance();
			if (pm.getPlayType() == 1) {
				if (!pm.isFromSrvRadio()) {
					CommUtils.showToast(this, R.string.self_radio_not_supported);
					return super.onContextItemSelected(item);
				}
			} else {
				switch (pm.getPlayType()) {
				case 2: {
					ChaptersData d = (ChaptersData) pm.getCurPlayData();
					ActivityUtils.startAlbumDetailsActivity(this, d.album);
					break;
				}
				case 3: {
					AodData aodData = (AodData) pm.getCurPlayData();
					if (aodData.isLocalFile()) {
						CommUtils.showToast(this, R.string.local_play_not_supported);
						break;
					}
					ActivityUtils.startAodDetailsActivity(this, pm.getCurPlayData());
					break;
				}
				case 4:
					CommUtils.showToast(this, R.string.record_play_not_supported);
					break;
				default:
					break;
				}
			}
		}
		if (item.getItemId() == 1) {
			if (mDialog_ClockStop == null) {
				mDialog_ClockStop = new Dialog_ClockStop(this, this);
			}
			mDialog_ClockStop.show();
		}
		if (item.getItemId() == 2) {
		}
		if (item.getItemId() == 3) {
		}
		if (item.getItemId() == 4) {
		}
		return super.onContextItemSelected(item);
	}

	// Builds the rating request: id, the type "radio" and the flag are URL-encoded with the common
	// parameters, the whole string is passed through GetEncryptPara, then wrapped with the action
	// name and the JSON format flag. The answer goes to mHandler.
	private void SendRaise2Server1(String id, int flag) {
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "radio";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro=" + CommUtils.ToEncoder(raiseType) + "&arv=" + CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, mHandler);
	}

	// Error codes 0, 1 and 2 each show their result and close the page; other codes are ignored.
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			CommUtils.showToast(this, "发布成功");
			finish();
			break;
		case 1:
			CommUtils.showToast(this, "发布取消");
			finish();
			break;
		case 2:
			CommUtils.showToast(this, "发布失败");
			finish();
			break;
		default:
			break;
		}
	}

	// A blank subtitle becomes the default share line. Anything longer than 61 characters is cut
	// to its first 57 plus "...", so a 70-character text becomes 60 characters.
	protected String getLenghtString(String subTitle) {
		if (TextUtils.isEmpty(subTitle.trim())) {
			subTitle = "我正在使用央广云电台收听哦，一起来听吧！";
		} else if (subTitle.length() > 61) {
			subTitle = subTitle.substring(0, 57) + "...";
		}
		return subTitle;
	}

	// Returning false keeps the system options menu from opening; the page uses its own pop-up
	// menu instead.
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	// Same hide logic as the back key, with the main frame shown first; the fragment tag follows
	// the play type.
	public void closeFragment() {
		play_main_frame.setVisibility(View.VISIBLE);
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 1 || pm.getPlayType() == 5) {
			FragmentManager fm = getSupportFragmentManager();
			PlayLiveBackReplayFragment ld = (PlayLiveBackReplayFragment) fm.findFragmentByTag("live");
			FragmentTransaction ts = fm.beginTransaction();
			ts.hide(ld);
			ts.commit();
			getSupportFragmentManager().executePendingTransactions();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			PlayListFragment ld = (PlayListFragment) fm.findFragmentByTag("album");
			FragmentTransaction ts = fm.beginTransaction();
			ts.hide(ld);
			ts.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	// Clears a pending seek so the next progress updates follow the real position.
	public void initSeek() {
		seekToPlace = 0;
	}

	// The chat room opens only for radio types, after a schedule has loaded and only when its
	// radio has chat_room_enable set to "open".
	private void enterChatRoom() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 5 || pm.getPlayType() == 1) {
			RadioProgramSchedulePage page = pm.getRadioDetails(0);
			if (page != null && page.mData != null && page.mData.size() > 0) {
				String chat_room_state = page.getRadioData().chat_room_enable;
				if ("open".equals(chat_room_state)) {
					ActivityUtils.startEntryChatRoomActivity(this, page.getRadioData());
				}
			}
		}
	}

	// Sets title and subtitle per play type and shows both time labels. Type 1 hides the thumb and
	// shows the live label, type 2 the album and chapter, type 3 a local file's folder and file,
	// type 4 a recording's time or folder, and type 5 the radio and program names.
	private void upPlayTitle() {
		PlayManager pm = PlayManager.getInstance();
		String programNameString = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
		int play_type = pm.getPlayType();
		BaseListData d = pm.getPlayListData();
		tv_play_length.setVisibility(View.VISIBLE);
		current_time.setVisibility(View.VISIBLE);
		switch (play_type) {
		case 1:
			if (title != null) {
				updateSubTitle("直播中");
				LogUtils.d("sync default radio title " + programNameString + " subTitle " + radioProgramName);
				if (!TextUtils.isEmpty(radioProgramName) && ((GeneralBaseData) pm.getCurPlayData()).id.length() > 6) {
				}
				// An empty BitmapDrawable draws nothing, so the live bar has no thumb to drag.
				sb_progress_indicator.setThumb(new BitmapDrawable());
				RadioData radioData = (RadioData) pm.getCurPlayData();
				if (radioData != null && radioData.album != null) {
					updateTitle(radioData.album.name);
					break;
				}
				updateTitle(toSubString(programNameString));
			}
			break;
		case 2:
			// Only type 2 lists of album chapters get the round thumb back.
			if (d instanceof AlbumChaptersListData) {
				AlbumChaptersListData add = (AlbumChaptersListData) d;
				if (title != null) {
					updateTitle(add.album.name);
				}
				if (subTitle != null) {
					if (subTitle.getVisibility() != View.VISIBLE) {
						subTitle.setVisibility(View.VISIBLE);
					}
					updateSubTitle(toSubString(programNameString));
				}
				sb_progress_indicator.setThumb(getResources().getDrawable(R.drawable.icon_time_dian));
			}
			break;
		case 3:
			try {
				AodData ddata = (AodData) pm.getCurPlayData();
				String path = ddata.url;
				if (ddata.isLocalFile()) {
					LogUtils.x("initAodListData path " + path);
					// 本地文件以所在文件夹名作为标题
					String[] value = path.split(File.separator);
					// Example: "/sdcard/x/Album/track.mp3" splits into "", "sdcard", "x", "Album",
					// "track.mp3"; with five parts, index 3 picks "Album".
					if (value.length > 2) {
						int len = value.length - 2;
						if (title != null) {
							updateTitle(value[len]);
						}
					}
					if (subTitle != null) {
						if (subTitle.getVisibility() != View.VISIBLE) {
							subTitle.setVisibility(View.VISIBLE);
						}
						updateSubTitle(toSubString(programNameString));
					}
				}
			} catch (Exception e) {
			}
			break;
		case 4: {
			RecordListData data = (RecordListData) PlayManager.getInstance().getPlayListData();
			RecordItemBean record = data.getCurRecordItemBean();
			if (record != null) {
				// An empty playbackPath marks a recording: the subtitle is the recording label
				// plus the time taken from its name, and the title is its chineseName.
				if (record.playbackPath.equals("")) {
					String timeString = "录音 " + getTime(record.showName);
					if (subTitle != null) {
						if (subTitle.getVisibility() != View.VISIBLE) {
							subTitle.setVisibility(View.VISIBLE);
						}
						updateSubTitle(timeString);
					}
					if (title != null) {
						updateTitle(record.chineseName);
					}
					break;
				}
				// A saved replay uses the folder above the file as title, like local files in type
				// 3.
				String[] value = record.playbackPath.split(File.separator);
				if (value.length > 2) {
					int len = value.length - 2;
					updateTitle(value[len]);
				}
				if (subTitle != null) {
					if (subTitle.getVisibility() != View.VISIBLE) {
						subTitle.setVisibility(View.VISIBLE);
					}
					updateSubTitle(toSubString(programNameString));
				}
			}
			break;
		}
		case 5:
			// For type 5 the schedule's radio name is preferred as title, and the program name
			// kept in radioProgramName becomes the subtitle.
			if (d instanceof RadioDetailsPageData) {
				RadioDetailsPageData add = (RadioDetailsPageData) d;
				if (add.radio != null) {
					updateTitle(toSubString(add.radio.name));
					setTitle(toSubString(add.radio.name));
				} else {
					String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
					updateTitle(toSubString(name));
					setTitle(toSubString(name));
				}
			}
			if (subTitle != null) {
				if (subTitle.getVisibility() != View.VISIBLE) {
					subTitle.setVisibility(View.VISIBLE);
				}
				updateSubTitle(radioProgramName);
			}
			break;
		default:
			break;
		}
	}

	// 从录音文件名中取出时间部分
	public String getTime(String name) {
		// Example: "abc_12.30.45.mp3" splits on "_" into "abc" and "12.30.45.mp3", then on "."
		// into four parts, giving "12:30:45". Names with fewer parts give "".
		String time = "";
		String[] array = name.split("_");
		if (array != null && array.length > 1) {
			String[] array1 = array[1].split("[.]");
			if (array1 != null && array1.length >= 4) {
				time = array1[0] + ":" + array1[1] + ":" + array1[2];
			}
		}
		return time;
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {

		}
	}

	// Bullet comments are drawn into layout_dan and start at once; the count listener feeds the
	// badge shown while they are switched off.
	private void initBulletView() {
		layout_dan = (RelativeLayout) findViewById(R.id.layout_dan);
		tanmuManager = new TanmuManager(layout_dan);
		tanmuManager.updateTanObj();
		tanmuManager.start();
		tanmuManager.setOnCountListener(new TanmuManager.onTanmuTotalCountListener() {
			@Override
			public void onCountUpdate(int total) {
				// Negative counts show as 0 and anything above 99 as "99+".
				if (total < 0) {
					total = 0;
				}
				String tmpString = "" + total;
				if (total > 99) {
					tmpString = "99+";
				}
				if (tv_danmu_num != null)
					tv_danmu_num.setText(tmpString);
			}
		});
		initBulletButton();
	}

	// Only a successful EditActivity result with non-empty "msg" text is sent as a bullet comment.
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == REQUEST_CODE_SENDMSG && arg1 == RESULT_OK && arg2 != null) {
			String returnMsgString = arg2.getStringExtra("msg");
			if (!TextUtils.isEmpty(returnMsgString)) {
				doSendMsg(returnMsgString);
			}
		}
	}

	// The comment carries the user's nickname and avatar and an empty id; after sending, the soft
	// keyboard is hidden.
	private void doSendMsg(String msg) {
		CommentData cData = new CommentData();
		cData.name = UserManager.getInstance().getNickName();
		cData.photo = UserManager.getInstance().getHead();
		cData.setContent(msg);
		cData.id = "";
		tanmuManager.sendTanmu(cData);
		// 关闭软键盘
		hideKeySoft();
	}

	// The option button toggles bullet comments, refusing to turn them on without a connection.
	// The send button needs a login and opens EditActivity, hiding the bottom bar until onResume
	// shows it again.
	private void initBulletButton() {
		optionButton = (ImageView) findViewById(R.id.buttlet_option_test_button);
		tv_danmu_num = (TextView) findViewById(R.id.tv_danmu_num);
		sendButto = (ImageView) findViewById(R.id.buttlet_send_test_button);
		optionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tanmuManager != null) {
					if (tanmuManager.isRunning())
						tanmuManager.stop();
					else {
						if (!CommUtils.isConnect(v.getContext())) {
							ConfirmDialog dialog = new ConfirmDialog(v.getContext());
							dialog.setContent("网络连接失败，无法打开");
							dialog.show();
							return;
						}
						tanmuManager.start();
					}
				}
				flushBulletButton();
			}
		});
		sendButto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(v.getContext(), v.getContext().getString(R.string.send_comment_no_login));
					CommUtils.showToast(v.getContext(), "登录后才可以发表评论");
				} else {
					startActivityForResult(new Intent(v.getContext(), EditActivity.class), REQUEST_CODE_SENDMSG);
					if (normalbottombar != null) {
						normalbottombar.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		flushBulletButton();
	}

	// While bullet comments run, the send button and layer are shown and the count badge is
	// hidden; while they are off, it is the reverse.
	private void flushBulletButton() {
		if (tanmuManager != null) {
			if (tanmuManager.isRunning()) {
				CommUtils.setImageViewResource(optionButton, R.drawable.icon_danmu_h);
				tv_danmu_num.setVisibility(View.GONE);
				sendButto.setVisibility(View.VISIBLE);
				layout_dan.setVisibility(View.VISIBLE);
			} else {
				CommUtils.setImageViewResource(optionButton, R.drawable.icon_danmu_l);
				tv_danmu_num.setVisibility(View.VISIBLE);
				sendButto.setVisibility(View.INVISIBLE);
				layout_dan.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Loaded on first use and kept until onDestroy recycles it.
	public Bitmap getBg() {
		if (bg == null) {
			bg = CommUtils.getImageResource(this, R.drawable.newplay_mainpage_background);
		}
		return bg;
	}

	// PlayManager callbacks registered in onCreate: info changes redraw the cover, index changes
	// reload the reward data.
	@Override
	public void playInfoChanged() {
		updatecenterImageView();
	}

	@Override
	public void playIndexChanged() {
		refreshRewardInfoByIndexChange();
	}

	// Chapters report their album's id; any other item reports its own id.
	@Override
	public String getCreateCommunityAlbumId() {
		PlayManager pm = PlayManager.getInstance();
		GeneralBaseData gbd = pm.getCurPlayData();
		if (gbd instanceof ChaptersData) {
			ChaptersData cd = (ChaptersData) gbd;
			if (cd.album != null) {
				return cd.album.id;
			}
		}
		return gbd.id;
	}

	// The first focus starts playback with the launch intent; later focus changes do nothing,
	// because isFistLoad is cleared.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFistLoad) {
			delayedLogic(myIntent);
			isFistLoad = false;
		}
	}

	// Live radio keeps its bullet comments; other types stop them and update the buttons.
	private void closeDanmu() {
		if (PlayManager.getInstance().getPlayType() != 1) {
			if (tanmuManager != null && tanmuManager.isRunning()) {
				tanmuManager.stop();
			}
			flushBulletButton();
		}
	}

	// Non-live types drop the live icon and refresh the previous and next buttons; live radio
	// hides the thumb so the bar works as a progress display only.
	private void updateLiveUI() {
		if (PlayManager.getInstance().getPlayType() != 1) {
			if (subTitle != null)
				subTitle.setCompoundDrawables(null, null, null, null);
			updateSwitchBtn();
		} else {
			// 直播时隐藏进度条滑块
			if (sb_progress_indicator != null)
				sb_progress_indicator.setThumb(null);
		}
	}

	// Draws at most three top contributor avatars followed by the board label: five entries show
	// the first three, two entries show both. Nothing changes when the page has no data.
	protected void updateRewardTopNView() {
		if (layout_reward_list == null || rewardTopNDJPage == null || rewardTopNDJPage.mData.size() == 0) {
			return;
		}

		layout_reward_list.setVisibility(View.VISIBLE);
		layout_reward_list.removeAllViews();

		if (rewardTopNDJPage.mData.size() >= 3) {

			layout_reward_list.addView(inflateView(rewardTopNDJPage.mData.get(0).getUpt()));
			layout_reward_list.addView(inflateView(rewardTopNDJPage.mData.get(1).getUpt()));
			layout_reward_list.addView(inflateView(rewardTopNDJPage.mData.get(2).getUpt()));

		} else {

			for (RewardBean dd : rewardTopNDJPage.mData) {
				layout_reward_list.addView(inflateView(dd.getUpt()));
			}

		}

		View item = LayoutInflater.from(this).inflate(R.layout.layout_contribution_board_text, null, false);
		layout_reward_list.addView(item);
	}

	// Inflates one round avatar item and loads its image from the given URL.
	private View inflateView(String headerUrl) {
		View itemView = LayoutInflater.from(this).inflate(R.layout.layout_circle_header_item, null);
		ImageView iv_header = (ImageView) itemView.findViewById(R.id.iv_header);
		CommUtils.SetImage(iv_header, headerUrl, 2);

		return itemView;
	}

	// Picks the cover URL by play type, preferring album art over logos. An ad image from
	// playPageList wins and returns early, which also skips the reward update. The cover is
	// reloaded only when its URL differs from the one stored in the view's tag.
	private void updatecenterImageView() {
		AlbumData albumData = null;
		PlayManager pm = PlayManager.getInstance();
		String url = "";
		LogUtils.d("newplayactivity updatecenterImageView playtype " + pm.getPlayType());
		switch (pm.getPlayType()) {
		case 1: {
			RadioData d = (RadioData) pm.getCurPlayData();
			RadioProgramSchedulePage mRadioDetailsPage = pm.getRadioDetails(0);
			// For type 1 album art is used only while the current scheduled program belongs to the
			// radio's album, play_pic before logo; otherwise the radio's logo, or the schedule
			// radio's logo when the ids match.
			if (mRadioDetailsPage != null && d.isCurAlbumPlay(mRadioDetailsPage.getCurProgram())) {
				albumData = d.album;
				url = d.album.play_pic;
				if (TextUtils.isEmpty(url))
					url = d.album.logo;
			}
			if (TextUtils.isEmpty(url)) {
				if (!TextUtils.isEmpty(d.logo))
					url = d.logo;
				else if (mRadioDetailsPage != null && mRadioDetailsPage.getRadioData().id.equals(d.id) && !TextUtils.isEmpty(mRadioDetailsPage.getRadioData().logo))
					url = mRadioDetailsPage.getRadioData().logo;
			}
			break;
		}
		case 2: {
			BaseListData d = pm.getPlayListData();
			if (d instanceof AlbumChaptersListData) {
				AlbumChaptersListData ad = (AlbumChaptersListData) d;
				url = ad.album.play_pic;
				albumData = ad.album;
				if (TextUtils.isEmpty(url))
					url = ad.album.logo;
			}
			break;
		}
		case 3: {
			AodData d = (AodData) pm.getCurPlayData();
			url = d.logo;
			if (TextUtils.isEmpty(url)) {
				String path = d.url;
				// The folder path keeps its trailing separator: "/a/b/c.mp3" gives "/a/b/".
				AlbumMessageData albumMsg = AlbumMessageData.getMessage(path.substring(0, path.lastIndexOf(File.separator) + 1));
				if (albumMsg != null) {
					url = albumMsg.logo;
				}
			}
			// Type 3 also builds a minimal AlbumData from the folder data so the reward pages can
			// be loaded for it.
			String path = d.url;
			AlbumMessageData albumMsg = AlbumMessageData.getMessage(path.substring(0, path.lastIndexOf(File.separator) + 1));
			if (albumMsg != null) {
				albumData = new AlbumData();
				albumData.id = albumMsg.id;
				albumData.url = albumMsg.url;
				albumData.logo = albumMsg.logo;
			}
			break;
		}
		case 4: {
			RecordListData data = (RecordListData) PlayManager.getInstance().getPlayListData();
			RecordItemBean record = data.getCurRecordItemBean();
			if (record != null) {
				// For recordings the fileName itself is used as the image address; saved replays
				// use their folder's album logo.
				if (record.playbackPath.equals("")) {
					url = record.fileName;
				} else {
					String path = record.playbackPath;
					AlbumMessageData albumMsg = AlbumMessageData.getMessage(path.substring(0, path.lastIndexOf(File.separator) + 1));
					if (albumMsg != null) {
						url = albumMsg.logo;
					}
				}
			}
			break;
		}
		case 5:
			if (TextUtils.isEmpty(url)) {
				if (pm.getPlayListData() instanceof RadioDetailsPageData) {
					RadioDetailsPageData d = (RadioDetailsPageData) pm.getPlayListData();
					if (d.radio != null) {
						url = d.radio.logo;
					}
				}
			}
			break;
		default:
			break;
		}

		if (layout_blurBg == null) {
			layout_blurBg = (BlurBg) findViewById(R.id.layout_blurBg);
		}

		if (playPageList != null && playPageList.getCurPlayPageItem() != null) {
			PlayPageItemData pageItemData = playPageList.getCurPlayPageItem().getCurPlayPageItemData();
			if (pageItemData != null && !TextUtils.isEmpty(pageItemData.url)) {
				CommUtils.setImage(iv_center, pageItemData.url, SolteTroApplication.getPlayImageOption());
				iv_center.setOnClickListener(pageItemData);
				return;
			}
		}
		LogUtils.d("newplayactivity updatecenterImageView logo url >>" + url + "<<");
		// 避免加载过于频繁
		final String urlStr = url;
		// The tag is only set in onLoadingComplete, so a failed load leaves the old tag and the
		// same URL is tried again next time.
		Object object = iv_center.getTag();
		if (object == null || !TextUtils.equals(object.toString(), url)) {
			// Reward pages are reloaded only together with a changed cover URL.
			updateRewardPages(albumData);
			ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(url), iv_center, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// The blur background is built from the loaded bitmap, and the tag records
					// which URL is now shown.
					layout_blurBg.init(urlStr, arg2);
					iv_center.setTag(urlStr);

				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		}
	}

	// The action row shows only for live radio and loads the id of the album's first program when
	// the album has programs.
	private void updateActionLayout(AlbumData albumData) {
		if (layout_action == null) {
			layout_action = (LayoutLiveRoomActiveItem) findViewById(R.id.layout_action);
		}

		if (PlayManager.getInstance().getPlayType() == 1) {
			layout_action.setVisibility(View.VISIBLE);
			if (albumData != null && ListUtils.isValid(albumData.programDatas)) {
				layout_action.updateUI(albumData.programDatas.get(0).id);
			}
		} else {
			layout_action.setVisibility(View.GONE);
		}
	}

	// The action row is updated first, for any album. Reward requests need an album with a DJ
	// list; both page objects are created once and reused. The top-N request differs by type:
	// chapters pass "1", "1" with the chapter id, live programs "2", "2" with the current program
	// id; the string is kept for the refresh in onResume.
	private void updateRewardPages(AlbumData albumData) {
		updateActionLayout(albumData);
		if (albumData == null || !ListUtils.isValid(albumData.albumDJDataList)) {
			return;
		}

		if (rewardDJPage == null) {
			rewardDJPage = new RewardDJPage(mHandler);
			rewardDJPage.setShowWaitDialogState(false);
		}
		rewardDJPage.refresh(albumData.albumDJDataList);
		if (rewardTopNDJPage == null) {
			rewardTopNDJPage = new RewardDJTopNPage(mHandler);
			rewardTopNDJPage.setShowWaitDialogState(false);
		}
		if (PlayManager.getInstance().getPlayType() == 2) {
			lastTopNRefreshData = rewardTopNDJPage.getRefreshData(CommUtils.getDjDataIds(albumData.albumDJDataList), "6", "1", "1",
					((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id);
			rewardTopNDJPage.refresh(lastTopNRefreshData);
		} else if (PlayManager.getInstance().getPlayType() == 1) {
			RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);
			if (page != null) {
				ProgramData data = page.getCurProgram();
				if (data != null) {
					lastTopNRefreshData = rewardTopNDJPage.getRefreshData(CommUtils.getDjDataIds(albumData.albumDJDataList), "6", "2", "2",
							data.id);
					rewardTopNDJPage.refresh(lastTopNRefreshData);
				}
			}
		}
	}

	// An empty DJ list hides the button and clears rewardDjs, which also disables the contribution
	// row; otherwise the reward URL is rebuilt from the new list.
	protected void updateRewardUI(ArrayList<DjData> djs) {
		if (btn_reward == null) {
			btn_reward = findViewById(R.id.btn_reward);
			btn_reward.setOnClickListener(this);
		}
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if (!ListUtils.isValid(djs)) {
			rewardDjs = null;
			btn_reward.setVisibility(View.INVISIBLE);
		} else {
			btn_reward.setVisibility(View.VISIBLE);
			rewardDjs = djs;
			rewardUrl = initRewardUrl(djs);
		}
	}

	// Builds the reward page address: djinfo holds a URL-encoded JSON array of each DJ's id,
	// photo, name and sex, and dfm the channel system id. rewfrom is 1 with the chapter id or 2
	// with the current program id. callbkparam holds URL-encoded JSON with the source type, id, an
	// empty content field and the current play position.
	private String initRewardUrl(ArrayList<DjData> djs) {
		StringBuffer sb = new StringBuffer();
		sb.append(GetConf.getInstance().getRewardPayUrl());
		sb.append("?");
		sb.append("djinfo=");
		JSONArray jArray = new JSONArray();
		for (int i = 0; i < djs.size(); i++) {
			JSONObject jo = new JSONObject();
			// The object is added to the array before its fields are put; the array keeps the same
			// object, so the fields still appear in the output.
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
		sb.append(CommUtils.ToEncoder(jArray.toString()));
		sb.append("&dfm=");
		sb.append(new ChannelData().getSysId());

		String rid = "";
		String rtp = "";

		if (PlayManager.getInstance().getPlayType() == 2) {
			sb.append("&rewfrom=1&rewfromid=");
			rid = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id;
			rtp = "chapter";
		} else if (PlayManager.getInstance().getPlayType() == 1) {
			sb.append("&rewfrom=2&rewfromid=");
			rtp = "program";
			PlayManager.getInstance().getRadioDetails(0).getCurProgram();
			RadioData radioData = (RadioData) PlayManager.getInstance().getCurPlayData();
			if (radioData.getCurPData() != null)
				rid = radioData.getCurPData().id;
			if (TextUtils.isEmpty(rid)) {
				RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);
				if (page != null && page.getCurProgram() != null)
					rid = page.getCurProgram().id;
			}
		}
		// For play types other than 1 and 2 no rewfrom parameter is written and rid stays empty.
		sb.append(rid);

		sb.append("&callbkparam=");
		JSONObject msgData = new JSONObject();
		try {
			msgData.put("rtp", rtp);
			msgData.put("rid", rid);
			msgData.put("ctt", "");
			// cps is PlayManager's last play position at the moment the URL is built, not when the
			// reward page is opened.
			msgData.put("cps", PlayManager.getInstance().getLastPlayPosition());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(CommUtils.ToEncoder(msgData.toString()));

		return sb.toString();
	}

}
