/*
 * Records up to a minute of MP3 audio from the microphone, plays it back and uploads it, then
 * returns the uploaded file's URL and length to the caller. A single `state` field (0 idle, 1
 * recording, 2 recorded, 3 playing, 4 paused) decides what the play button does and which buttons
 * show. Every transition goes through updateState. One Handler, mHandle, drives both the
 * one-second record and playback ticks and also receives upload results, so its pending tick
 * messages must be removed whenever recording or playback stops. Recording, playback and upload
 * all use the fixed file at `path`, which is deleted before each new take.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.UpFilePage;
import cn.soltetro.protocol.UpFilePageData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3RecordActivity extends BaseFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private TextView saveBtn;
	private TextView re_RecordBtn; // 重新录制
	private TextView stateTip;
	private TextView time;
	private TextView tip;
	private ImageView playBtn;
	
	private static final int MSG_WHAT_RECORD_TIME = 10000;
	private static final int MSG_WHAT_PLAY_TIME = 10001;
	private static final long MAX = 60000; // 最长60s
	private static final long MIN = 1000; // 最短1s
	
	/**
	 * Seconds counter advanced by the record tick; after each tick it is one ahead of the time
	 * shown, and its final value becomes `duration`.
	 */
	private long time_record = 0;
	/**
	 * Only updateState assigns this field, and that call also refreshes button visibility.
	 */
	private int state = 0; // 0 未录制 1录音中 2录制完成，未播放 3播放中 4播放暂停
	/**
	 * Length in seconds of the last accepted take, copied from time_record in stopRecord and sent
	 * back with the upload result.
	 */
	private long duration = 0;

	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3record);
		stateTip = (TextView) findViewById(R.id.stateTip);
		time = (TextView) findViewById(R.id.time);
		re_RecordBtn = (TextView) findViewById(R.id.re_RecordBtn);
		tip = (TextView) findViewById(R.id.tip);
		playBtn = (ImageView) findViewById(R.id.playBtn);
		saveBtn = (TextView) findViewById(R.id.saveBtn);
		re_RecordBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// The recorder is bound once to the fixed path; each new take reuses it after initFile
		// deletes the previous file.
		recorder = new MP3Recorder(getRecorFile());
		
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Used when audio focus is lost: a take in progress is stopped and judged like a manual stop,
	 * playback is paused, and other states are left alone.
	 */
	private void stopAll() {
		if(state == 1) {
			stopRecord();
		}else if(state == 3) {
			pause();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			onBack();
			break;
		// Drops any player and its pending tick before going back to state 0, which also deletes
		// the recorded file.
		case R.id.re_RecordBtn:
			if(mediaPlayer != null) {
				if(state == 3) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
				mHandle.removeMessages(MSG_WHAT_PLAY_TIME);
			}
			updateState(0);
			break;
		// One button cycles through the whole state machine: record, stop, play, pause, resume.
		case R.id.playBtn:
			LogUtils.d("mp3 onclick play " + state);
			if (state == 0) { // 开始录制
				startRecord();
			} else if (state == 1) { // 录音中 停止录制
				stopRecord();
			} else if (state == 2) { // 录制完成，播放
				statePlay();
			} else if (state == 3) {// 播放暂停
				pause();
			} else if(state == 4) { // 播放恢复
				resumePlay();
			}
			break;
		case R.id.saveBtn:
			upload();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The hardware back key goes through the same confirmation as the on-screen back button;
		// returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void onBack() {
		// States 2, 3 and 4 mean a finished take exists, so leaving asks for confirmation first;
		// "取消" only dismisses the dialog.
		if(state > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("直接退出将丢失录音文件，是否继续退出");
			
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtils.finishActivity(Mp3RecordActivity.this);
				}
			});
			builder.setPositiveButton("取消", null);
			builder.create().show();
		}else {
			ActivityUtils.finishActivity(Mp3RecordActivity.this);
		}
	}

	UpFilePage upMp3Page;
	/**
	 * The upload page is created once and reports back to mHandle with what 2010 (success) or 2011
	 * (failure); its own wait dialog is turned off because this activity shows and hides one
	 * itself.
	 */
	private void upload(){
		LogUtils.d("mp3 try upload");
		if(upMp3Page == null) {
			upMp3Page = new UpFilePage(mHandle);
			upMp3Page.setShowWaitDialogState(false); // 等待对话框由本页处理
		}
		UpFilePageData upd = new UpFilePageData();
		upd.phc = path;
		upd.phe = "mp3";
		upMp3Page.refresh(upd);
		showWaitDialog("录音上传中...");
	}
	
	/**
	 * Continues a paused player from where it stopped and restarts the position tick; does nothing
	 * if the player has already been released.
	 */
	private void resumePlay(){
		if(mediaPlayer != null) {
			requestAudioFocus();
			mediaPlayer.start();
			CommUtils.setImageViewResource(playBtn, R.drawable.mp3_play);
			mHandle.sendEmptyMessage(MSG_WHAT_PLAY_TIME);
			updateState(3);
			stateTip.setText("播放录音");
		}
	}
	
	private void pause(){
		// The tick is removed before the null check, so no playback update stays queued even
		// without a player.
		mHandle.removeMessages(MSG_WHAT_PLAY_TIME);
		if(mediaPlayer != null) {
			mediaPlayer.pause();
			updateState(4);
			stateTip.setText("暂停播放");
			CommUtils.setImageViewResource(playBtn, R.drawable.mp3_pause);
		}
	}

	/**
	 * A player is created only when none exists; completion, error and re-record all release it,
	 * so each fresh playback starts from a new player with its data source set once.
	 */
	private void statePlay(){
		if(mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		}
		try {
			requestAudioFocus();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			CommUtils.setImageViewResource(playBtn, R.drawable.mp3_play);
			LogUtils.d("mp3 play dur "+mediaPlayer.getDuration());
			updateState(3);
			stateTip.setText("播放录音");
			mHandle.sendEmptyMessage(MSG_WHAT_PLAY_TIME);
		} catch (Exception e) {
			e.printStackTrace();
			releaseAudiofocus();
			LogUtils.d("mp3 mediaPlayer init err ," + e);
			mediaPlayer.release();
			mediaPlayer = null;
			showToast("播放失败");
		}
	}

	private void stopRecord(){
		// Stops the tick first so it cannot fire again and call stopRecord a second time.
		mHandle.removeMessages(MSG_WHAT_RECORD_TIME);
		recorder.stop();
		releaseAudiofocus();
		// A counter below 2 means the take was stopped before the first one-second tick (start
		// sets 0, the immediate tick makes it 1, the tick one second later makes it 2), so the
		// take is discarded and state 0 deletes the file.
		if(time_record < 2) {
			Mp3RecordActivity.this.showToast("录音时间太短");
			stateTip.setText("");
			updateState(0);
		}else {
			duration = time_record;
			updateState(2);
			stateTip.setText("录音完成");
			CommUtils.setImageViewResource(playBtn, R.drawable.mp3_pause);
		}
	}
	
	private void requestAudioFocus() {
		if(audioManager != null) {
			// Asks for lasting music-stream focus; the same listener object must be passed to
			// abandonAudioFocus for the release to match.
			int ret = audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			LogUtils.d("mp3 requestAudioFocus " + ret);
		}
	}
	
	private void releaseAudiofocus() {
		if(audioManager != null) {
			audioManager.abandonAudioFocus(onAudioFocusChangeListener);
		}
	}
	
	private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() { 
		@Override
		public void onAudioFocusChange(int focusChange) {
			LogUtils.d("mp3 onAudioFocusChange " + focusChange);
			// Both a transient and a permanent loss stop this activity's audio; other focus
			// changes are only logged.
			if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT 
				||	focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				stopAll();
			}
		}
	};
	
	private MP3Recorder recorder;
	private void startRecord(){
		// Recording starts only if the old file could be removed; otherwise initFile has already
		// shown a toast.
		if(initFile()) {
			if(recorder != null) {
				try {
					requestAudioFocus();
					recorder.start();
					stateTip.setText("录音中");
					// The counter is reset and the first tick is sent at once, so the display
					// shows 00:00 immediately and then counts each second.
					time_record = 0;
					mHandle.sendEmptyMessage(MSG_WHAT_RECORD_TIME);
					updateState(1);
					CommUtils.setImageViewResource(playBtn, R.drawable.mp3_stop);
				} catch (IOException e) {
					e.printStackTrace();
					LogUtils.d("mp3 record err , " + e);
					releaseAudiofocus();
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat") 
	protected void updateTime(int currentPosition) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("mm:ss");
		String s = sDateFormat.format(new Date(currentPosition));
		LogUtils.d("mp3 updateTime play " + s);
		time.setText(s);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void updateTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("mm:ss");
		String s = sDateFormat.format(new Date(time_record * 1000));
		LogUtils.d("mp3 updateTime "+time_record+"  " + s);
		time.setText(s);
	}

	public void updateState(int state) {
		// Entering state 0 deletes the take, clears the texts and time, shows the record icon and
		// sets result 1001 with no data, so the caller sees no URL unless a later upload replaces
		// the result.
		if(state == 0) {
			initFile();
			stateTip.setText("");
			updateTime(0);
			CommUtils.setImageViewResource(playBtn, R.drawable.mp3_record);
			setResult(1001, null);
		}
		this.state = state;
		updateLayoutVisiibility();
	}
	
	private void updateLayoutVisiibility(){
		// In states 0 and 1 no take exists yet, so the redo and save buttons are hidden and the
		// tip is shown; states 2 to 4 reverse this.
		boolean visible = state == 0 || state == 1;
		re_RecordBtn.setVisibility(visible?View.GONE:View.VISIBLE);
		saveBtn.setVisibility(visible?View.GONE:View.VISIBLE);
		tip.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	/**
	 * Returns true when the file at path no longer exists, either because it was absent or because
	 * it was deleted; a failed delete shows a toast with the path and returns false.
	 */
	private boolean initFile() {
		File file = getRecorFile();
		boolean isAollow = false;
		if (!file.exists()) {
			isAollow = true;
		}
		if (!isAollow) {
			isAollow = file.delete();
		}
		if(!isAollow){
			showToast("初始化失败，请手动删除本地文件"+path);
		}
		return isAollow;
	}
	
	private File getRecorFile(){
		return new File(path);
	}

	/**
	 * Fixed location shared by the recorder, the player and the upload.
	 */
	private String path = SolteTroApplication.gFileFolder + File.separator  + "_beijing_record.mp3";
	/**
	 * Messages are handled in dispatchMessage after the default dispatch; the record and play
	 * ticks reschedule themselves every 1000 ms until they are removed or stopped.
	 */
	private Handler mHandle = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_RECORD_TIME:
				// From 50 seconds on the tip counts down: at time_record 50 it shows 60 - 50 = 10
				// seconds left.
				if (time_record >= 50) {
					stateTip.setText("还剩" + ((MAX / 1000) - time_record) + "秒");
				}
				updateTime();
				// At 60 (MAX in seconds) the take is stopped with no further tick, so duration
				// tops out at 60.
				if(time_record >= MAX / 1000){
					stopRecord();
				}else {
					time_record++;
					sendEmptyMessageDelayed(MSG_WHAT_RECORD_TIME, 1000);
				}
				break;
			case MSG_WHAT_PLAY_TIME:
				// The play tick ends by itself once the player is released and cleared.
				if(mediaPlayer != null) {
					updateTime(mediaPlayer.getCurrentPosition());
					sendEmptyMessageDelayed(MSG_WHAT_PLAY_TIME, 1000);
				}
				break;
				
			case 2010: // 上传成功
				hideWaitDialog();
				LogUtils.d("mp3 upload ok , mp3 url "+ upMp3Page.url);
				Toast.makeText(Mp3RecordActivity.this, "录音上传成功", Toast.LENGTH_SHORT).show();
				// The URL and duration go back with result code 1001, and the screen closes after
				// a one-second delay posted on a new Handler.
				Intent intent = new Intent();
				intent.putExtra("url", upMp3Page.url);
				intent.putExtra("duration", duration);
				Mp3RecordActivity.this.setResult(1001, intent);
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						ActivityUtils.finishActivity(Mp3RecordActivity.this);
					}
				}, 1000);
				break;
			// On failure only the dialog is closed; the take and state stay, so save can be tapped
			// again.
			case 2011: // 上传失败
				LogUtils.d("mp3 upload fail");
				hideWaitDialog();
				Toast.makeText(Mp3RecordActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Pending ticks are removed so the handler does not touch views after the activity is
		// gone.
		mHandle.removeMessages(MSG_WHAT_PLAY_TIME);
		mHandle.removeMessages(MSG_WHAT_RECORD_TIME);
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(recorder != null)recorder.stop();
		releaseAudiofocus();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtils.d("mp3 mediaplayer play over ");
		CommUtils.setImageViewResource(playBtn, R.drawable.mp3_pause);
		updateState(2);
		mHandle.removeMessages(MSG_WHAT_PLAY_TIME);
		stateTip.setText("播放完成");
		updateTime(0);
		mediaPlayer.release();
		mediaPlayer = null;
		releaseAudiofocus();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtils.d("mp3 mediaplayer play err ,what == " + what + " ,extra " + extra);
		mHandle.removeMessages(MSG_WHAT_PLAY_TIME);
		mp.release();
		mediaPlayer = null;
		releaseAudiofocus();
		CommUtils.setImageViewResource(playBtn, R.drawable.mp3_pause);
		updateState(2);
		stateTip.setText("播放失败");
		return false;
	}
}
