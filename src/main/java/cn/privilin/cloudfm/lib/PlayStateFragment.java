/*
 * Drives a compact play-state bar that shows the current title, subtitle, logo, a play/pause
 * button, a loading spinner and a round progress ring, all fed from the PlayManager singleton.
 * onCreateView builds a main-looper Handler and registers it, plus this fragment as a play-info
 * callback, with PlayManager; incoming message codes and callbacks then refresh text, logo and
 * progress. The play type (1 live radio, 2 album, 3 on-demand list, 4 recording, 5 program
 * schedule) picks which init method fills the views. For live radio with a known current program,
 * a java.util.Timer posts SHOWTIME once per second to advance the progress ring. That timer is
 * cancelled in onPause and onDestroyView and restarted by the delayed refresh that onResume posts.
 */
package cn.privilin.cloudfm.lib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.RecordLogoData;
import cn.soltetro.utils.RecordLogoManager;
import cn.privilin.cloudfm.MyImageBtn;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.liveroom.LiveRoomUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The handler built in onCreateView is an anonymous inner class and so holds a reference to this
 * fragment; the annotation silences the lint check for that.
 */
@SuppressLint("HandlerLeak")
public class PlayStateFragment extends Fragment implements PlayManager.IPlayInfoChangeCallback {
	private static final int PROGRESS_INDICATOR_MAX = 100;
	/**
	 * Message code whose handler reloads the current program and restarts the live progress timer;
	 * it is always posted with the delayrefresh delay.
	 */
	public static final int RrfreshUIMSG = 100003;
	/**
	 * Lazily created shared instance returned by getInstance; the public constructor still allows
	 * other instances.
	 */
	private static PlayStateFragment gPlayStateFragment = null;
	private RelativeLayout stateLayout;
	private RelativeLayout stateControlImagelayout;
	private TextView title;
	private TextView subtitle;
	private ImageView logo;

	/**
	 * Created in onCreateView, so onActivityCreated, onResume and the click listeners rely on
	 * onCreateView having run first.
	 */
	private Handler mHandler;
	/**
	 * Kept between onCreateView calls and inflated only while null; onDestroyView clears it so the
	 * next call inflates a fresh layout.
	 */
	private View view;
	private ImageView btn_home;
	private MyImageBtn stateControlImage;

	/**
	 * Last play title applied by setTips; setTips skips all work while the title is unchanged, so
	 * clearing this forces a full redraw.
	 */
	private String mText = "";

	private CusImage round_progress;

	protected static final int SHOWTIME = 2001;

	/**
	 * Ticks once per second while a live program is shown; at most one exists because every start
	 * cancels the previous one.
	 */
	private Timer timer_playback = null;
	/**
	 * Seconds elapsed since the current live program began.
	 */
	private int current_PlaybackTime = 0;

	/**
	 * Program start, end and length in seconds since midnight; for example 09:00 to 10:00 gives
	 * 32400, 36000 and 3600.
	 */
	private int program_startTime = 0;
	private int program_endTime = 0;
	private int program_durTime = 0;

	/**
	 * Current program taken from the radio schedule page; startTimerForPlayback dereferences it,
	 * so it must be non-null there.
	 */
	private ProgramData programData;
	private ProgressBar loadingCircle;
	/**
	 * Delay in milliseconds before a posted RrfreshUIMSG is handled.
	 */
	private int delayrefresh = 150;
	private ImageView imagebackground;

	/**
	 * Creates the instance on the first call only and returns the same one afterwards.
	 */
	public static PlayStateFragment getInstance() {
		if (gPlayStateFragment == null) {
			gPlayStateFragment = new PlayStateFragment();
			LogUtils.DebugLog("PlayStateFragment.getInstance() "
					+ gPlayStateFragment);
		}
		return gPlayStateFragment;
	}

	public PlayStateFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate and bind views only on the first call; later calls reuse the kept view.
		if (view == null) {
			view = inflater.inflate(R.layout.playstatebar, container, false);// 加载布局文件
			initUI();
		}

		// The view may be kept across onCreateView calls. It must leave its old parent before it is
		// returned, or adding it to the new container fails because a view can have only one
		// parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		// Opens the live room only when a live broadcast has a chat group and its end time is
		// still ahead. Otherwise it opens the play activity and schedules a progress refresh.
		stateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (PlayManager.getInstance().getPlayType() == 1
						&& PlayManager.getInstance().getLiveRoomData() != null
						&& !TextUtils.isEmpty(PlayManager.getInstance()
								.getLiveRoomData().group_id)) {
					GetChatRoomConData data = PlayManager.getInstance()
							.getLiveRoomData();
					String endTime = data.end_time;
					long endTmp = LiveRoomUtils.getLiveRoomTmp(endTime);
					long curTmp = System.currentTimeMillis();
					// A non-positive endTmp means the end time gave no usable timestamp. A
					// positive difference means the room is still open: an end 60000 ms after now
					// gives 60000.
					if (endTmp > 0 && endTmp - curTmp > 0) {
						// The live room screen receives the radio being played if the room data
						// lacks one.
						if (data.radioData == null) {
							data.radioData = (RadioData) PlayManager
									.getInstance().getCurPlayData();
						}
						ActivityUtils.startLiveRoom(v.getContext(), data);
						return;
					}
				}

				ActivityUtils.startPlayActivity(getActivity(), null, -1, null);
				Message msg = new Message();
				msg.what = RrfreshUIMSG;
				mHandler.sendMessageDelayed(msg, delayrefresh);
			}
		});

		// Toggles playback: a stopped player starts, a paused one resumes, and a playing one
		// pauses.
		stateControlImagelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayManager pm = PlayManager.getInstance();
				if (pm.isStop()) {
					pm.play(null, -1, getActivity());
					showAnim();
					setTips("");

					Message msg = new Message();
					msg.what = RrfreshUIMSG;
					mHandler.sendMessageDelayed(msg, delayrefresh);
				} else if (pm.isPause()) {
					// A paused live stream is started again through play instead of resume.
					if (pm.getPlayType() == 1) {
						// 直播暂停恢复播放
						pm.play(null, -1, getActivity());
					} else {
						pm.resume();
					}
					showAnim();
					setTips("");

					Message msg = new Message();
					msg.what = RrfreshUIMSG;
					mHandler.sendMessageDelayed(msg, delayrefresh);
				} else {
					pm.pause();
					// Show the paused state at once rather than waiting for a PlayManager
					// callback.
					updateText(8);
				}
			}
		});

		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Messages are dropped while the hosting activity is finishing; with no activity
				// they still run.
				if (getActivity() != null && getActivity().isFinishing()) {
					return;
				}
				switch (msg.what) {
					case 1001:
						initSeekbar();
						break;
					case 1201:
						initImageView();
						break;
					case PlayManager.MSG_WHAT_PROGRAM_CHANGED:
						LogUtils.d("sync playstatefragment PlayManager.MSG_WHAT_PROGRAM_CHANGED");
						initProgromProgress();
						initImageView();
						break;
					// Falls through so both codes reload the album subtitle and logo.
					case 1203:
						LogUtils.d("PlayManager.Refresh_AlbumList playstatefragment");
						// 继续刷新专辑数据
					case 1105:
						LogUtils.d("sync PlayManager.Refresh_AlbumList playstatefragment");
						initAlbumData();
						break;
					case 1204:
						updateSubText("直播结束");
						break;
					case 1205:// 刷新数据
						refreshLiveRoomState();
						break;
					case RrfreshUIMSG:
						initProgromProgress();
						break;
					// Each tick adds one second. Once start plus elapsed reaches the end, the
					// schedule is reloaded and the timer restarts for the next program.
					case SHOWTIME: {
						current_PlaybackTime++;
						System.out.println();
						if (program_startTime + current_PlaybackTime >= program_endTime) {
							// 节目结束重新获取新的节目单
							initProgromProgress();
						}

						int ratio = 0;
						if (program_durTime != 0) {
							// Integer percent: 900 elapsed seconds of a 3600 second program gives
							// 25; a zero duration leaves 0.
							ratio = current_PlaybackTime * 100 / program_durTime;
						}

						// Status text is refreshed once every 60 ticks, not on every second.
						if (current_PlaybackTime % 60 == 0) {
							updateText(PlayManager.getInstance().getPlayState());
						}

						round_progress.setupprogress(ratio);
						break;
					}
					// Only arg1 == 1 carries a play state, which arrives in arg2.
					case 1000:
						if (msg.arg1 == 1) {
							updateText(msg.arg2);
						}
						break;
					case 6:
						// The streamreeor flag is set after the first toast, so later messages of
						// this kind show none while it stays true.
						if (msg.arg1 == 21) {// 服务器地址播放源出现问题了
							PlayManager pm = PlayManager.getInstance();
							if (!pm.streamreeor && SolteTroApplication.mContext != null) {
								String show = "亲，由于" + (((GeneralBaseData)pm.getCurPlayData()).name) + "电台播放源出现故障，节目暂无法播放，请等待电台修复";
								Toast.makeText(getActivity(), show, Toast.LENGTH_SHORT).show();
								pm.streamreeor = true;
							}
							LogUtils.x("服务器地址播放源出现问题了！");
						}
						break;
					// Stops playback if it is still running, redraws the state and tells the user
					// that the recorded channel is empty.
					case -3: {
						PlayManager pm = PlayManager.getInstance();
						if (!pm.isStop()) {
							pm.stop();
						}
						updateText(pm.getPlayState());
						LogUtils.ShowToast(
								PlayStateFragment.this.getActivity(),
								getString(R.string.RecordChannel_Empty),
								Toast.LENGTH_LONG);
						break;
					}
					case 11106:
						initRadioData();
						break;
					default:
						break;
				}
			}
		};

		// Registers only after mHandler exists, then draws the current state and live room info
		// once so the bar is filled before any message arrives.
		PlayManager pm = PlayManager.getInstance();
		pm.addHandler(mHandler, true);
		pm.addPlayInfoChangeCallback(this);
		updateText(pm.getPlayState());
		refreshLiveRoomState();
		return view;
	}

	/**
	 * Binds all views, wires the home button, and fills title, subtitle and logo for the current
	 * play type.
	 */
	private void initUI() {
		stateLayout = (RelativeLayout) view.findViewById(R.id.stateLayout);
		title = (TextView) view.findViewById(R.id.title);
		subtitle = (TextView) view.findViewById(R.id.subtitle);
		loadingCircle = (ProgressBar) view
				.findViewById(R.id.state_roundbar_loading);
		logo = (ImageView) view.findViewById(R.id.logo);
		btn_home = (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the page that owns the current item: the radio's album or the radio for
				// live, the album for album lists, and the chapter's album for on-demand items.
				// When no owner is found it falls back to a click on the bar.
				switch (PlayManager.getInstance().getPlayType()) {
				case 1:
					GeneralBaseData data = PlayManager.getInstance()
							.getCurPlayData();
					RadioData radioData = (RadioData) data;
					if (radioData.album != null) {
						radioData.album.onClick(v);
					} else {
						radioData.onClick(v);
					}
				break;
				case 2:
					BaseListData listData = PlayManager.getInstance()
							.getPlayListData();
					if (listData != null
							&& listData instanceof AlbumChaptersListData) {
						AlbumChaptersListData aData = (AlbumChaptersListData) listData;
						if (aData != null) {
							AlbumData data2 = aData.album;
							if (data2 != null) {
								data2.onClick(v);
								// This break leaves the switch, so performClick runs only when no
								// album was found.
								break;
							}
						}
					}
					stateLayout.performClick();
					break;
				case 3:
					// Reads the object saved beside the played file under its URL plus ".data". A
					// loaded object that is not a ChaptersData leads to no action.
					Object obj = ObjectUtils.loadObjectData(PlayManager.getInstance().getPlayUrl() + ".data");
					if (obj != null) {
						GeneralBaseData baseData = (GeneralBaseData) obj;
						if (baseData instanceof ChaptersData) {
							ChaptersData cData = (ChaptersData) baseData;
							cData.album.onClick(v);
						}
					}else {
						stateLayout.performClick();
					}
					break;
				default:
					stateLayout.performClick();
				break;
				}
			}
		});
		stateControlImage = (MyImageBtn) view
				.findViewById(R.id.stateControlImage);
		stateControlImagelayout = (RelativeLayout) view
				.findViewById(R.id.stateControlImagelayout);
		imagebackground = (ImageView) view.findViewById(R.id.imagebackground);
		round_progress = (CusImage) view.findViewById(R.id.round_progress);
		initImageView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Message msg = new Message();
		msg.what = RrfreshUIMSG;
		mHandler.sendMessageDelayed(msg, delayrefresh);
	}

	@Override
	public void onDestroyView() {
		System.out.println("dbg " + this.getClass().getSimpleName()
				+ " onDestroyView is called.");
		if (SolteTroApplication.gPlayManager != null) {
			SolteTroApplication.gPlayManager.removeHandler(mHandler);
			SolteTroApplication.gPlayManager
					.removePlayInfoChangeCallback(PlayStateFragment.this);
		}
		if (timer_playback != null) {
			timer_playback.cancel();
			timer_playback = null;
		}
		view = null;
		mText = "";
		super.onDestroyView();
	}

	/**
	 * Sets the button icon and accessibility descriptions; when not playing it also hides the
	 * spinner so the progress ring shows.
	 */
	public void updatePlayStateBtn(boolean playing) {
		if (!playing) {
			stateControlImage.setCacheImageResource(getActivity(),
					R.drawable.icon_playbar_play);
			stateControlImagelayout.setContentDescription("播放"
					+ title.getText().toString());
			setLoadingCircleVisibility(View.GONE);
			stopAll();
		} else {
			stateControlImage.setCacheImageResource(getActivity(),
					R.drawable.icon_playbar_pause);
			stateControlImagelayout.setContentDescription("暂停当前节目");
		}
		PlayManager pm = PlayManager.getInstance();
		GeneralBaseData data = pm.getCurPlayData();
		// For schedule playback the list data is cast to RadioDetailsPageData, and the radio name
		// becomes the subtitle.
		if (pm.getPlayType() == 5) {
			BaseListData d = pm.getPlayListData();
			RadioDetailsPageData ad = (RadioDetailsPageData) d;
			if (ad.radio != null) {
				LogUtils.d("sync playStateFragment subTitle1 "+ ((RadioData) ad.radio).name);
				updateSubText(((RadioData) ad.radio).name);
				if (!playing)
					stateLayout.setContentDescription("进入播放页播放"
							+ ((RadioData) ad.radio).name);
				else
					stateLayout.setContentDescription("进入播放页");
			}
		} else if (data!=null && data instanceof AodData
				&& !CommUtils.isHttpAddress(data.url)) {
			if (!playing)
				stateLayout.setContentDescription("进入播放页播放"
						+ CommUtils.getDeleteExtraName(mText));
			else
				stateLayout.setContentDescription("进入播放页");

		} else if (data!=null && data instanceof RecordItemBean
				&& !CommUtils.isHttpAddress(data.url)) {
			if (!playing)
				stateLayout.setContentDescription("进入播放页播放"
						+ CommUtils.getDeleteExtraName(mText));
			else
				stateLayout.setContentDescription("进入播放页");
		} else {
			if (!playing)
				stateLayout.setContentDescription("进入播放页播放" + mText);
			else
				stateLayout.setContentDescription("进入播放页");
		}

	}

	private void showError() {
		stopAnim();
	}

	private void stopError() {
	}

	private void showAnim() {
		stopError();
	}

	private void stopAnim() {
	}

	private void stopAll() {
		stopError();
		stopAnim();
	}

	/**
	 * Maps a PlayManager state code to spinner visibility and a progress reset, and passes a label
	 * to setTips. The button is then updated through PlayManager.isPlaying. Codes -9 and 6 both
	 * mean stopped and clear the ring; code 11 leaves the text alone.
	 */
	private void updateText(int playState) {
		switch (playState) {
		case -9: {
			stopAll();
			setTips("已停止");
			setLoadingCircleVisibility(View.GONE);
			round_progress.reset();
			break;
		}
		case -8: {
			stopAll();
			setTips("播放文件未找到");
			break;
		}
		case -7: {
			showError();
			break;
		}
		case -6: {
			showError();
			setTips("录音播放错误");
			break;
		}
		case -5: {
			showError();
			setTips("解码器出现错误");
			break;
		}
		case -3: {
			stopAll();
			setTips("录音文件未找到");
			break;
		}
		case -2: {
			showError();
			setTips("不支持的媒体格式");
			break;
		}
		case -1: {
			showError();
			setTips("连接失败，重试中");
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		}
		case 1: {
			showAnim();
			setTips("连接中");
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		}
		case 2: {
			showAnim();
			setTips("交互中");
			break;
		}
		case 3: {
			showAnim();
			setTips("缓冲中");
			setLoadingCircleVisibility(View.VISIBLE);
			break;
		}
		case 4: {
			stopAll();
			setTips("播放中");
			setLoadingCircleVisibility(View.GONE);
			break;
		}
		case 5: {
			showAnim();
			setTips("停止中");
			setLoadingCircleVisibility(View.GONE);
			break;
		}
		case 6: {
			stopAll();
			setTips("已停止");
			setLoadingCircleVisibility(View.GONE);
			round_progress.reset();
			break;
		}
		case 8: {
			stopAll();
			setTips("已暂停");
			setLoadingCircleVisibility(View.GONE);
			break;
		}
		case 10: {
			showAnim();
			setTips("定位中");
			break;
		}
		case 11:
			break;
		default:
			setTips("");
			break;
		}
		updatePlayStateBtn(PlayManager.isPlaying(playState));
	}

	private void updateSubText(String str) {
		// An ended live broadcast overrides whatever text was passed in.
		if (PlayManager.getInstance().isLivePlayOver()) {// 直播结束
			CommUtils.autoAdjustSetText(subtitle, "直播结束", 0, 16);
		} else {
			if (PlayManager.getInstance().getPlayType() == 1) {
				// An empty live subtitle becomes "直播中" when the radio's album has an id, and
				// otherwise the radio's name.
				if (TextUtils.isEmpty(str)){
					RadioData radioData = (RadioData) PlayManager.getInstance().getCurPlayData();
					if (radioData.album!=null&&!TextUtils.isEmpty(((AlbumData)radioData.album).id))
						str = "直播中";
					else {
						LogUtils.d("playstatefragment subtilte radiodata album null");
						str = radioData.name;
					}
				}
			}
			CommUtils.autoAdjustSetText(subtitle, str, 0, 16);
		}
	}

	/** 播放源发送改变 */
	private void setTips(String playState) {
		
		// Returns early when the play title equals mText, so repeated state changes for the same
		// item redraw nothing.
		String text = PlayManager.getInstance().getPlayTitle();
		if (text.equals(mText)) {
			return;
		}
		mText = text;
		int padding = 90;
		padding = CommUtils.dip2px(getActivity(), padding);
		int textViewWidth = CommUtils.getScreenWidth() - padding;
		PlayManager pm = PlayManager.getInstance();
		GeneralBaseData data = pm.getCurPlayData();
		
		// Schedule playback puts the title into the subtitle. Live radio shows its live or name
		// subtitle, recordings change nothing, and other types write the title line.
		if (pm.getPlayType()==5) {
			LogUtils.d("sync playStateFragment subTitle2 "+mText);
			updateSubText(mText);
		} 
		else if (pm.getPlayType() == 1) {
			LogUtils.d("sync playStateFragment subTitle3 "+mText);
			RadioData radioData = (RadioData) PlayManager.getInstance()
					.getCurPlayData();
			if (radioData.album!=null&&!TextUtils.isEmpty(((AlbumData)radioData.album).id)) {
				updateSubText("直播中");
			} else {
				updateSubText(radioData.name);
			}
		} 
		else if (pm.getPlayType()==4) {

		}
		else {
			// Local files, meaning URLs that are not http addresses, show the name from
			// getDeleteExtraName; other items show the play data's name.
			if (data!=null&&data instanceof AodData && !CommUtils.isHttpAddress(data.url)) {
				LogUtils.d("sync playStateFragment title1 "+mText);
				CommUtils.autoAdjustSetText(title,
						CommUtils.getDeleteExtraName(mText), 0, 16);
			} 
			else if (data!=null&&data instanceof RecordItemBean
					&& !CommUtils.isHttpAddress(data.url)) {
				LogUtils.d("sync playStateFragment title2 "+mText);
				CommUtils.autoAdjustSetText(title,
						CommUtils.getDeleteExtraName(mText), 0, 16);
			} 
			else {
				LogUtils.d("sync playStateFragment title3 "+((GeneralBaseData)PlayManager.getInstance().getCurPlayData()).name);
				CommUtils.autoAdjustSetText(title,
						((GeneralBaseData)PlayManager.getInstance().getCurPlayData()).name , 0, 16);
			}
		}
	
	}

	/**
	 * 是否在播放直播，刷新数据
	 */
	protected void refreshLiveRoomState() {
		// Runs only for live radio with room data. An ended room shows "直播结束"; otherwise the
		// participant count shows when checkLiveRoom passes.
		if (PlayManager.getInstance().getPlayType() == 1) {
			GetChatRoomConData data = PlayManager.getInstance()
					.getLiveRoomData();
			if (data != null) {
				if (data.isLiveRoomEnd()) {
					updateSubText("直播结束");
				} else {
					if (data.checkLiveRoom()) {
						updateSubText("直播间    " + data.mCount + "人正在互动");
					}
				}
			}
		}
	}

	public void hideHistroy() {
	}

	/**
	 * Dispatches on play type so that each kind of playback fills title, subtitle and logo in its
	 * own way.
	 */
	private void initImageView() {
		PlayManager pm = PlayManager.getInstance();
		int play_type = pm.getPlayType();
		switch (play_type) {
		// 电台
		case 1:
			initRadioData();
			break;

		// 专辑
		case 2: {
			initAlbumData();
		}
			break;
		// 点播列表
		case 3: {
			initAodListData();
		}
			break;
		// 录音
		case 4:
			initRecordData();
			break;
		// 节目单
		case 5:
			initProgramData();
			break;

		default:
			break;
		}
	}

	private void initProgramData() {
		LogUtils.d("sync playstatefragment initProgramData ");
		PlayManager pm = PlayManager.getInstance();
		BaseListData d = pm.getPlayListData();
		// The title comes from the schedule page's current item; without a radio it falls back to
		// a fixed replay label.
		if (d instanceof RadioDetailsPageData) {
			RadioDetailsPageData ad = (RadioDetailsPageData) d;
			if (ad.radio != null) {
				GeneralBaseData data = ad.getCurPlayData();
				if (data != null) {
					LogUtils.d("sync playStateFragment title4 "+data.name);
					title.setText(data.name);
				}
			} 
			else {
				title.setText("电台回播");
			}
			refreshLogo();
		}
	}

	private void initRadioData() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 1) {
			RadioData d = (RadioData) pm.getCurPlayData();
			if (d != null) {
				// A radio not served by the server gets the default artwork and a live subtitle.
				if (!CommUtils.isFromSrvRadio(d.id)) {
					CommUtils.setCacheImageResource(logo,R.drawable.default_album);
					LogUtils.d("sync playStateFragment subTitle4 "+mText);
					updateSubText("直播中");
				} else {
					LogUtils.d("playstatefragment initRadioData");
					refreshLogo();
					// Title preference is the album name first, then the schedule page's current
					// program when its radio id matches the played radio, then the radio's own
					// program list, then the album name again. The last fallback is "直播中" or the
					// no-program string.
					if (d.album!=null && !TextUtils.isEmpty(((AlbumData)d.album).name)) {
						title.setText(((AlbumData)d.album).name);
					} else {
						// Index 0 asks PlayManager for the schedule page, which may be null.
						RadioProgramSchedulePage mRadioDetailsPage = pm.getRadioDetails(0);// 回播播放页获取节目单数据
						if (mRadioDetailsPage != null) {
							ProgramData programData = mRadioDetailsPage.getCurProgram();
							if (((RadioData) mRadioDetailsPage.getRadioData()).id.equals(d.id) && programData != null) {// 判断回播播放页电台ID和播放电台ID
								if (!TextUtils.isEmpty(programData.name)) {
									LogUtils.d("sync playStateFragment title5 "+programData.name);
									title.setText(programData.name);
								} else {
									title.setText(R.string.program_no);
								}
							} 
							else if (d.programList != null && d.programList.size() > 0) {
								if (!TextUtils.isEmpty(d.getCurPData().name)) {
									LogUtils.d("sync playStateFragment title6 "+d.getCurPData().name);
									title.setText(d.getCurPData().name);
								} 
								else if (d.album!=null && !TextUtils.isEmpty(((AlbumData)d.album).name)) {
									title.setText(((AlbumData)d.album).name);
								} 
								else {
									title.setText("直播中");
								}
							}
							else if (d.album!=null && !TextUtils.isEmpty(((AlbumData)d.album).name)) {
								title.setText(((AlbumData)d.album).name);
							} 
							else {
								title.setText("直播中");
							}
						} 
						else if (d.programList != null && d.programList.size() > 0) {
							if (!TextUtils.isEmpty(d.getCurPData().name)) {
								LogUtils.d("sync playStateFragment title7 "+d.getCurPData().name);
								title.setText(d.getCurPData().name);
							} else {
								title.setText(R.string.program_no);
							}
						}
						else {
							title.setText(R.string.program_no);
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化logo图标
	 */
	private void refreshLogo() {
		String logo = PlayManager.getInstance().getPlayLogo();
		LogUtils.d("playstatefragment refreshLogo " + logo);
		CommUtils.setImage(this.logo, logo, SolteTroApplication.getRadioOption());
	}

	private void initAlbumData() {
		LogUtils.d("sync playstatefragment initAlbumData ");
		PlayManager pm = PlayManager.getInstance();
		BaseListData d = pm.getPlayListData();
		// Only album chapter lists are handled: the logo is refreshed and the album name becomes
		// the subtitle.
		if (d instanceof AlbumChaptersListData) {
			AlbumChaptersListData ad = (AlbumChaptersListData) d;
			refreshLogo();
			LogUtils.d("sync playStateFragment subTitle5 "+((AlbumData)ad.album).name);
			updateSubText(((AlbumData)ad.album).name);
		}
	}

	private void initAodListData() {
		// Any failure here, such as a cast of play data of another type, is caught and printed,
		// which leaves the views unchanged.
		try {
			PlayManager pm = PlayManager.getInstance();
			AodData d = (AodData) pm.getCurPlayData();
			// Online items show the logo and the DJ name taken from an AodListData list.
			if (!d.isLocalFile()) {
				refreshLogo();
				BaseListData playListData = pm
						.getPlayListData();
				if (playListData instanceof AodListData) {
					AodListData ad = (AodListData) playListData;
					LogUtils.d("sync playStateFragment subTitle7 "+ad.djName);
					updateSubText(ad.djName);
				}
			} else {
				String path = d.url;
				// The lookup uses the file's directory with its trailing separator kept; the logo
				// is refreshed only if album info exists for that directory.
				AlbumMessageData albumMsg = AlbumMessageData.getMessage(path.substring(0, path.lastIndexOf(File.separator)+1));
				String[] mText2 = path.split(File.separator);
				// The parent directory becomes the subtitle: "/sdcard/fm/MyAlbum/01.mp3" splits
				// into 5 parts, and index 3 gives "MyAlbum".
				if (mText2.length > 2) {
					int len = mText2.length - 2;
					LogUtils.d("sync playStateFragment subTitle6 "+mText2[len]);
					updateSubText(mText2[len]);
				}
				if (albumMsg != null) {
					refreshLogo();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a clock string from a file name: "rec_10.20.30.mp3" yields "10.20.30.mp3" after the
	 * underscore, then 4 dot-separated parts and "10:20:30". Fewer parts give "".
	 */
	public String getTime(String name) {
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

	private void initRecordData() {
	}

	private void initProgromData() {

	}

	// 根据下载的文件名获取电台Logo
	public String getLogo(String filePath) {
		// Compares against full paths under the audio folder; when several entries match, the last
		// one wins, and no match returns "".
		RecordLogoManager rlManager = new RecordLogoManager();
		String logo = "";
		filePath = SolteTroApplication.gFileFolderAudio + File.separator
				+ filePath;
		ArrayList<RecordLogoData> data = rlManager.mData;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).fileName.equals(filePath)) {
				logo = data.get(i).logoUrl;
			}
		}
		return logo;
	}

	/**
	 * The spinner and the progress ring are never visible together: a visible spinner hides the
	 * ring.
	 */
	private void setLoadingCircleVisibility(int isShow) {
		if (isShow != loadingCircle.getVisibility())
			loadingCircle.setVisibility(isShow);
		if (loadingCircle.getVisibility() == View.VISIBLE) {
			round_progress.setVisibility(View.GONE);
		} else
			round_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void playInfoChanged() {
		updateText(PlayManager.getInstance().getPlayState());
	}

	@Override
	public void playIndexChanged() {
		updateText(PlayManager.getInstance().getPlayState());
	}

	/**
	 * Converts "HH:MM" into seconds since midnight and stores it: "08:30" gives 30600. Without
	 * program data it returns 0, and a value with no colon counts as 0.
	 */
	private int computeProgramStartTime() {

		int time = 0;
		if (programData != null) {
			LogUtils.d("当前节目的时间 programData.start_time "+programData.start_time);
			String[] valueStrings = programData.start_time.split(":");
			int startHours = 0;
			int startMins = 0;
			if (valueStrings.length >= 2) {
				startHours = CommUtils.convert2int(valueStrings[0]);
				startMins = CommUtils.convert2int(valueStrings[1]);
			}
			time = startHours * 3600 + 60 * startMins;
			program_startTime = time;
		}
		return time;
	}

	/**
	 * Same conversion for the end time; "10:00" gives 36000 and is stored in program_endTime.
	 */
	private int computeProgramEndTime() {

		int time = 0;
		if (programData != null) {
			String[] valueStrings = programData.end_time.split(":");
			int endHours = 0;
			int endMins = 0;
			if (valueStrings.length >= 2) {
				endHours = CommUtils.convert2int(valueStrings[0]);
				endMins = CommUtils.convert2int(valueStrings[1]);
			}
			time = 3600 * endHours + 60 * endMins;
			program_endTime = time;
		}
		return time;
	}

	/**
	 * Live radio is skipped because its timer drives the ring. Schedule playback stops the timer
	 * and measures progress against the program length; other types use the last duration, so
	 * position 30 of 120 gives 25.
	 */
	private void initSeekbar() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() != 1) {
			if (pm.getPlayType() == 5) {
				if (timer_playback != null) { // 定时器重置
					timer_playback.cancel();
					timer_playback = null;
				}
				// The program length is recomputed only when the current item is a ProgramData;
				// otherwise the previous value stays.
				if (PlayManager.getInstance().getCurPlayData() instanceof ProgramData) {
					programData = (ProgramData) PlayManager.getInstance()
							.getCurPlayData();
					int start = computeProgramStartTime();
					int end = computeProgramEndTime();
					program_durTime = end - start;
					LogUtils.d("回播开始时间 " + start + " 结束时间 ：" + end);

				}

				int current_progress = pm.getLastPlayPosition();
				int ratio = 0;
				if (program_durTime != 0) {
					ratio = current_progress * 100 / program_durTime;
				}
				round_progress.setupprogress(ratio);
			} else {
				int total_length = pm.getLastPlayDuration();
				int current_progress = pm.getLastPlayPosition();

				int ratio = 0;
				if (total_length != 0) {
					ratio = current_progress * 100 / total_length;
				}
				round_progress.setupprogress(ratio);
			}
		}
	}

	/**
	 * The task runs on the timer's own thread and only posts SHOWTIME, so the views are touched on
	 * the main looper.
	 */
	private void startTimerForPlayback() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = SHOWTIME;
				if (mHandler != null)
					mHandler.sendMessage(message);
			}
		};

		if (timer_playback != null) { // 定时器重置
			timer_playback.cancel();
			timer_playback = null;
		}

		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		// 当前时间
		int curSencond = hour * 3600 + minute * 60 + sec;
		// 开始时间
		String[] valueStrings = programData.start_time.split(":");

		if (valueStrings.length >= 2) {
			int startHours = CommUtils.convert2int(valueStrings[0]);
			int startMins = CommUtils.convert2int(valueStrings[1]);
			valueStrings = programData.end_time.split(":");
			// 结束时间
			int endHours = 0;
			int endMins = 0;
			if (valueStrings.length >= 2) {
				endHours = CommUtils.convert2int(valueStrings[0]);
				endMins = CommUtils.convert2int(valueStrings[1]);
			}

			// An end time that cannot be split leaves 0 here, so the duration comes out negative.
			program_durTime = endHours * 3600 + endMins * 60 - startHours
					* 3600 - startMins * 60;
			// 33300 minus a 09:00 start (32400) gives 900 elapsed seconds.
			current_PlaybackTime = curSencond - startHours * 3600 - startMins
					* 60; // 当前播放秒数
			// The timer starts only once the program has begun; a future start leaves the ring
			// untouched.
			if (current_PlaybackTime >= 0) {

				program_startTime = startHours * 3600 + startMins * 60;
				program_endTime = endHours * 3600 + 60 * endMins;

				int ratio = 0;
				if (program_durTime != 0) {
					ratio = current_PlaybackTime * 100 / program_durTime;
				}
				round_progress.setupprogress(ratio);
				timer_playback = new Timer();
				// The first tick comes one second after scheduling, then one every second.
				timer_playback.schedule(task, 1000, 1 * 1000);
			}
		}
	}

	protected void initProgromProgress() {
		RadioProgramSchedulePage page  = PlayManager.getInstance().getRadioDetails(0);
		// Reloaded on each refresh so that a finished program is replaced by the next one in the
		// schedule.
		programData = page != null ? page.getCurProgram() : null;
		// The live progress timer starts only for live radio with a known current program.
		if (PlayManager.getInstance().getPlayType() == 1
				&& programData != null) {// 直播显示节目进度
			startTimerForPlayback();
		}
		 
	}

	@Override
	public void onPause() {
		super.onPause();
		// The timer stops while the fragment is not visible; onResume posts the refresh that
		// starts it again.
		if (timer_playback != null) {
			timer_playback.cancel();
			timer_playback = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Message msg = new Message();
		msg.what = RrfreshUIMSG;
		mHandler.sendMessageDelayed(msg, delayrefresh);
	
	}

}// end class
