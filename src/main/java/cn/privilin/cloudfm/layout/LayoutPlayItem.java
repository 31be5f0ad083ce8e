/*
 * Shows one play or reservation row for an album. Init stores the AlbumChaptersListData, and
 * update either renders at once or starts a chat-room query whose result comes back through the
 * handler. The handler routes query results and play events into one of the updateUI variants.
 * Each variant sets mode, which updatePlayBtn reads to decide whether the current PlayManager item
 * is this row's chapter or radio. The button tag mirrors the shown icon so click handlers can tell
 * play from pause, and the host pairs init with release because init registers with the
 * PlayManager singleton.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.GetChatRoomConPage;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.VersionDiffUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.liveroom.LiveRoomAlarm;

public class LayoutPlayItem extends RelativeLayout {

	private Context context;
	private View rootView;
	
	private ImageView btn_play;
	private TextView title;
	private TextView subTitle;
	private View line3;
	
	private AlbumChaptersListData listData;
	private int mode = 0;//0聚合页面 1直播频道 2直播页 3预约
	private GetChatRoomConPage getChatRoomConPage;
	private TextView btn_order;
	/**
	 * Set through setIsPlay; when true, the live and live-room renders start playback as soon as
	 * they bind.
	 */
	private boolean isPlay = false;
	private PlayManager.IPlayInfoChangeCallback playInfoChangeCallback;
	
	private void initUI(){
		rootView=LayoutInflater.from(context).inflate(R.layout.item_play, this,true);
		btn_play=(ImageView)rootView.findViewById(R.id.btn_play);
		btn_play.setImageResource(R.drawable.live_column_play);
		// The tag holds the shown drawable id; click handlers compare it with live_column_play to
		// choose between play and pause.
		btn_play.setTag(R.drawable.live_column_play);
		title=(TextView)rootView.findViewById(R.id.title);
		subTitle=(TextView)rootView.findViewById(R.id.subTitle);
		line3=(View)rootView.findViewById(R.id.line3);
		btn_order=(TextView)rootView.findViewById(R.id.btn_order);
		btn_order.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The current label decides the toggle: a button reading 已约 cancels, and any other
				// text reserves.
				changeOrderSate(!btn_order.getText().equals("已约"));
			}
			
		});
	}
	
	/**
	 * Reserving copies the album name, its DJs and the radio for p_id into the first chat-room
	 * record, then sets an alarm for it. Unreserving cancels the alarm for the same record. Only
	 * index 0 is used, so getChatRoomConDatas must be non-empty here.
	 */
	protected void changeOrderSate(boolean b) {
		if(b){
			btn_order.setText("已约");
			VersionDiffUtils.setBackground(btn_order, context.getResources().getDrawable(R.drawable.sh_btn_26fff));
			listData.getChatRoomConDatas.get(0).name = ((AlbumData)listData.album).name;
			listData.getChatRoomConDatas.get(0).djList = listData.album.albumDJDataList;
			listData.getChatRoomConDatas.get(0).radioData = listData.album.getPRadioData(listData.getChatRoomConDatas.get(0).p_id);
			// getPRadioData has to return a radio for this p_id, since its album field is written
			// directly.
			listData.getChatRoomConDatas.get(0).radioData.album = listData.album;
			LiveRoomAlarm.getInstance().setAlarm(context,listData.getChatRoomConDatas.get(0));
			Toast.makeText(context, "预约成功，到点会收到通知噢", Toast.LENGTH_SHORT).show();
		}else{
			btn_order.setText("预约");
			VersionDiffUtils.setBackground(btn_order, context.getResources().getDrawable(R.drawable.sh_btn_blue2));
			LiveRoomAlarm.getInstance().cancelAlarm(context, listData.getChatRoomConDatas.get(0));
			Toast.makeText(context, "取消预约成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Bound to the main looper so renders triggered by PlayManager or GetChatRoomConPage messages
	 * run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// Drops the chat-room records and re-renders, so updateUI falls back to the chapter or
			// live layout.
			case 1204:
				if(listData != null){
					listData.getChatRoomConDatas = null;
				}
				updateUI();
				break;
			case 6810:
				// A result whose first record has a group_id takes the live-room render, with the
				// album inserted at the front of its albumList; any other result takes the plain
				// render.
				if(getChatRoomConPage.mData.size()>0&&!TextUtils.isEmpty(getChatRoomConPage.mData.get(0).group_id)){
					//肯定是直播间
					getChatRoomConPage.mData.get(0).albumList.add(0, listData.album);
					updateUI_Live_room();
				}else{
					updateUI();
				}
				break;
			case 6811:
			case 6812:
				updateUI();
				break;
			case 1000:
				// Only arg1 == 1 refreshes the play button; other values are ignored.
				if(msg.arg1 == 1){
					updatePlayBtn();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public LayoutPlayItem(Context context) {
		super(context);
		this.context = context;
		initUI();
	}
	
	public LayoutPlayItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initUI();
	}
	
	/**
	 * Registers only after update(), so button changes come from later play state events. A
	 * repeated init replaces the registration; release() drops it.
	 */
	public void init(AlbumChaptersListData mData){
		listData = mData; 
		update();
		release();
		PlayManager.getInstance().addPlayInfoChangeCallback(playInfoChangeCallback = new PlayManager.IPlayInfoChangeCallback() {
			
			@Override
			public void playInfoChanged() {
				updatePlayBtn();
			}
			
			@Override
			public void playIndexChanged() {
				updatePlayBtn();
			}
		});
		PlayManager.getInstance().addHandler(handler, true);
	}

	/** Stops the play state updates init registered; the host calls it when its screen goes. */
	public void release(){
		PlayManager.getInstance().removePlayInfoChangeCallback(playInfoChangeCallback);
		PlayManager.getInstance().removeHandler(handler);
	}
	
	/**
	 * Shows pause only when PlayManager is neither paused nor stopped and its current item matches
	 * this row. In mode 0 that means play type 2 and the first chapter's id. In other modes it
	 * means play type 1 and the radio id, taken from the chat-room result in mode 2 and from the
	 * album's current program otherwise. Every other path, including an exception from a cast or
	 * missing data, ends with the play icon.
	 */
	private void updatePlayBtn(){
		try {
			if(mode ==0){
				if(PlayManager.getInstance().getPlayType() == 2){
					ChaptersData curPlayData =  (ChaptersData) PlayManager.getInstance().getCurPlayData();
					if(TextUtils.equals(curPlayData.id, ((GeneralBaseData)listData.mList.get(0)).id)){
						if(!PlayManager.getInstance().isPause() && !PlayManager.getInstance().isStop()){
							btn_play.setImageResource(R.drawable.live_column_pause);
							btn_play.setTag(R.drawable.live_column_pause);
							return;//正在播放
						}
					}
				}
			}else{
				if(PlayManager.getInstance().getPlayType() == 1){
					RadioData curPlayData =  (RadioData) PlayManager.getInstance().getCurPlayData();
					if(TextUtils.equals(curPlayData.id, (mode == 2 ? getChatRoomConPage.mData.get(0).radioData : listData.album.getCurProgramData().radio).id)){
						if(!PlayManager.getInstance().isPause() && !PlayManager.getInstance().isStop()){
							btn_play.setImageResource(R.drawable.live_column_pause);
							btn_play.setTag(R.drawable.live_column_pause);
							return;//正在播放
						}
					}
				}
			}
        } catch (Exception e) {
            e.printStackTrace(); 
        }
		btn_play.setImageResource(R.drawable.live_column_play);
		btn_play.setTag(R.drawable.live_column_play);
	}
	
	/**
	 * Queries the chat room when the album has a current program (by its id) or when the first
	 * chat-room record is on air now (by p_id), and the result arrives later through the handler.
	 * Otherwise it renders at once; with neither album nor records it does nothing.
	 */
	private void update(){
		if(listData == null || listData.album == null || listData.album.programDatas == null || listData.album.getCurProgramData() == null){
			if(listData != null && ListUtils.isValid(listData.getChatRoomConDatas)){
				if(listData.getChatRoomConDatas.get(0).isCurTime()){
					if(getChatRoomConPage ==null){
						// Created once and reused, bound to this row's handler, with its wait
						// dialog turned off.
						getChatRoomConPage = new GetChatRoomConPage(handler);
						getChatRoomConPage.setShowWaitDialogState(false);
					}
					getChatRoomConPage.refresh(listData.getChatRoomConDatas.get(0).p_id);
				}else{
					updateUI();
				}
			}else if(listData != null && listData.album != null){
				updateUI();
			}
		}else{
			if(getChatRoomConPage ==null){
				getChatRoomConPage = new GetChatRoomConPage(handler);
				getChatRoomConPage.setShowWaitDialogState(false);
			}
			getChatRoomConPage.refresh(listData.album.getCurProgramData().id);
		}
	}
	
	private void updateUI(){
		// Non-live albums prefer a chat-room record. An on-air record triggers a query, and a
		// future record shows the reservation layout. With no records, the first chapter is shown
		// as a playable item.
		if(!listData.album.isLive()){//非直播的直播间读取会直播间数据
			if(listData.getChatRoomConDatas!=null&&listData.getChatRoomConDatas.size()>0){
				if(listData.getChatRoomConDatas.get(0).isCurTime()){//正在播出
					if(getChatRoomConPage ==null){
						getChatRoomConPage = new GetChatRoomConPage(handler);
						getChatRoomConPage.setShowWaitDialogState(false);
					}
					getChatRoomConPage.refresh(listData.getChatRoomConDatas.get(0).p_id);
				}else{//预约
					updateUI_Live_Order();
				}
			}else if(listData.mList!=null&&listData.mList.size()>0){
				// mList entries are cast to ChaptersData; the play button plays index 0 of
				// listData.
				ChaptersData data = (ChaptersData)listData.mList.get(0);
				title.setText(data.name);
				subTitle.setText("");
				btn_play.setVisibility(View.VISIBLE);
				btn_order.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				
				// Clears any title icon left from an earlier render.
				title.setCompoundDrawables(null, null, null, null);
				btn_play.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if((Integer)v.getTag() == R.drawable.live_column_play){
							PlayManager.getInstance().play(listData, 0, v.getContext());
						}else{
							PlayManager.getInstance().pause();
						}
					}
				});
				// Set before updatePlayBtn so the check compares against the chapter rather than a
				// radio.
				mode = 0;
				updatePlayBtn();
			}
		}else{//直播
			updateUI_Live();
		}
	}

	/**
	 * Reservation layout: hides play and shows the order button with the record's time string. The
	 * button reflects whether LiveRoomAlarm already holds an alarm for the record.
	 */
	private void updateUI_Live_Order() {
		if(listData.getChatRoomConDatas!=null&&listData.getChatRoomConDatas.size()>0){
			mode = 3;
			btn_order.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			btn_play.setVisibility(View.GONE);
			title.setText("直播间");
			subTitle.setText(listData.getChatRoomConDatas.get(0).getTimeString());
			boolean isOrder = LiveRoomAlarm.getInstance().isAlarm(listData.getChatRoomConDatas.get(0));
			updateOrderState(isOrder);
			
		}
	}
	
	/**
	 * Live layout: the subtitle joins the current program's start and end times with a dash. A row
	 * click opens the player, and the button toggles playback of a one-item list built from the
	 * program's radio. An exception, such as a missing current program, leaves the views as far as
	 * they were set.
	 */
	private void updateUI_Live() {
		btn_order.setVisibility(View.GONE);
		line3.setVisibility(View.VISIBLE);
		mode = 1;
		btn_play.setVisibility(View.VISIBLE);
		title.setText("直播中");
		try {
			final ProgramData pData = listData.album.getCurProgramData();
			subTitle.setText(pData.start_time+"-"+pData.end_time);
			// Fills in the album only when it is absent, so the row click's album check passes.
			if(pData.radio.album == null){
				pData.radio.album = listData.album;
			}
			
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(pData.radio.album != null)
						ActivityUtils.startPlayActivity(v.getContext(), RadioListData.createListData(pData.radio), 0, v,true);
				}
			});
			btn_play.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if((Integer)v.getTag() == R.drawable.live_column_play){
						PlayManager.getInstance().play(RadioListData.createListData(pData.radio), 0, context);
					}else{
						PlayManager.getInstance().pause();
					}
				}
			});
			updatePlayBtn();
			
			if(isPlay)
				PlayManager.getInstance().play(RadioListData.createListData(pData.radio), 0, context);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Live-room layout for a chat-room result. An ended room clears the records and re-renders
	 * through updateUI, an on-air room shows play, and a future room shows the reservation button.
	 */
	protected void updateUI_Live_room() {
		line3.setVisibility(View.VISIBLE);
		mode = 2;
		if(getChatRoomConPage!=null&&getChatRoomConPage.mData.size()>0){
			final GetChatRoomConData data = getChatRoomConPage.mData.get(0);
			if(data==null){
				return;
			}
			if(data.isLiveRoomEnd()){
				if(listData != null){
					listData.getChatRoomConDatas = null;
				}
				updateUI();
			}else{
				if(data.isCurTime()){//直播播放
					btn_order.setVisibility(View.GONE);
					btn_play.setVisibility(View.VISIBLE);
				}else{//预约
					if(data.isLiveRoomEnd()){
						btn_order.setVisibility(View.GONE);
					}else{
						btn_order.setVisibility(View.VISIBLE);
						updateOrderState(LiveRoomAlarm.getInstance().isAlarm(getChatRoomConPage.mData.get(0)));
					}
					btn_play.setVisibility(View.GONE);
				}
				title.setText("直播间");
				subTitle.setText(data.getTimeString());
				// Radio choice order: the album's current program radio first, then the album's
				// radio for the record's p_id, then the radio already in the record.
				RadioData radioData = data.radioData;
				if(listData!=null && 
						listData.album!=null&&
						listData.album.getCurProgramData()!=null&&
						listData.album.getCurProgramData().radio!=null){//radio
					radioData = listData.album.getCurProgramData().radio;
					if(radioData == null){
						radioData = new RadioData();
						radioData.programList.add(listData.album.getCurProgramData());
					}
				}else if(listData!=null && 
						listData.album!=null && 
						listData.album.getPRadioData(data.p_id)!=null){
					radioData = listData.album.getPRadioData(data.p_id);
				}
				if(radioData!=null){
					// When the radio has no current program with an id, its program list is
					// replaced by the album's programs.
					if(radioData!=null&&(radioData.getCurPData()==null||TextUtils.isEmpty(radioData.getCurPData().id))&&listData.album.programDatas!=null){
						 radioData.programList.clear();
				         radioData.programList.addAll(listData.album.programDatas);//重新设置
					}
					if((radioData.album==null||TextUtils.isEmpty(radioData.album.id))&&listData != null){
						radioData.album = listData.album;
					}
					// Writes the resolved radio back into the record that the row click passes to
					// startLiveRoom.
					data.radioData = radioData;
				}
				setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityUtils.startLiveRoom(v.getContext(), data);
						updatePlayBtn();
					}
				});
				btn_play.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if((Integer)v.getTag() == R.drawable.live_column_play){
							// In this mode, play reuses the row click, which opens the live room,
							// instead of calling PlayManager directly.
							performClick();
						}else{
							PlayManager.getInstance().pause();
						}
					}
				});
				updatePlayBtn();
				if(isPlay){
					PlayManager.getInstance().play(RadioListData.createListData(radioData), 0, context);
				}
			}
		}
	}
	
	/**
	 * Sets the label and background for the reserved (已约) and not reserved (预约) states, matching
	 * the label test in the order button's click handler.
	 */
	private void updateOrderState(boolean order){
		if(order){
			btn_order.setText("已约");
			VersionDiffUtils.setBackground(btn_order, context.getResources().getDrawable(R.drawable.sh_btn_26fff));
		}else{
			btn_order.setText("预约");
			VersionDiffUtils.setBackground(btn_order, context.getResources().getDrawable(R.drawable.sh_btn_blue2));
		}
	}

	/**
	 * Must be set before init to affect the first render, since only the live renders read it.
	 */
	public void setIsPlay(boolean album_details) {
		isPlay = album_details;
	}

}
