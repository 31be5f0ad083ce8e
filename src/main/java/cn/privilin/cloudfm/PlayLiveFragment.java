/*
 * Shows details of whatever the shared PlayManager singleton is currently playing. onCreateView
 * binds the labels, starts a logo URL check and calls getRaidoDetailsData, which picks the program
 * for play types 1 and 5 and hands off to refreshView and setProgramContent to fill the labels.
 * onCreate and refresh also call refreshChatRoom, which for play type 1 radio data with
 * is_getgame_info set starts a ChatRoomPage load whose result arrives in cHandler. Separate
 * Handlers receive asynchronous results: urlHandler for the logo check, mHandler for praise
 * responses, and fHandler for action loading, wait-dialog display and toasts. View fields stay
 * null until onCreateView runs, so the methods that can run earlier check them first.
 */
package cn.privilin.cloudfm;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.ChatRoomPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.UploadChatRoomData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.widget.Dialog_ClockStop;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import com.weibo.android.api.StatusesAPI;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

public class PlayLiveFragment extends BaseFragment {
	private boolean isStop = true;
	/**
	 * Program whose times and hosts are shown; set by getRaidoDetailsData and returned by
	 * getBeginTime, and when null the labels fall back to radioName.
	 */
	private ProgramData program;
	private ImageView play_live_animation;
	private AnimationDrawable animationDrawable;
	private TextView mAuthorName; 
	private TextView mPlayType;
	private TextView mPlayTime;
	private TextView mProgramOrAlbumName;
	
	private Dialog_ClockStop mDialog_ClockStop;
	Dialog dialog1;
	Dialog dialog2;
	
	/**
	 * mHandler overwrites this with the my_praise value from a praise reply, and any value other
	 * than "0" sets PlayManager's good state.
	 */
	private String praise_status_flag = "-1";//回调返回的赞的值，默认为-1
	private boolean DEBUG = false;
	/**
	 * Name of the current play data, read in onCreateView and refresh; setProgramContent restores
	 * it when no program is set.
	 */
	private String radioName = "";
	
	/**
	 * Dialog id passed to the activity's showDialog and dismissDialog; dialogId holds it while the
	 * wait dialog is shown.
	 */
	private final static int DIALOG_WAIT = 102;

	private final static int MSG_WHAT_ACTION_LOAD = 103;	//转载所有设定配置项
	/**
	 * Bundle key under which an MSG_WHAT_ACTION_LOAD message carries an ArrayList of Action
	 * objects.
	 */
	private static final String MSG_PARAM_ACTION = "action"; 
	private final static int MSG_WHAT_SHOW_WAIT_DIALOG = 104; 
	private final static int MSG_WHAT_HIDE_WAIT_DIALOG = 105; 
	
	/**
	 * Container handed to each Action.onLoad and repositioned by setWebVisibility.
	 */
	private LinearLayout playlivelayoutnba;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mWbDetails is still null here and a qualifying
		// radio always starts a chat room load.
		refreshChatRoom();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		// Messages already queued still reach the handler object, because each Message keeps its
		// own target.
		fHandler = null;
		super.onDestroy();
	}
	
	private WebView mWbDetails;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the inflater does not turn the root element's layout_
		// attributes into LayoutParams.
		View mView = inflater.inflate(R.layout.play_live_frament, null);
		mPlayType = (TextView) mView.findViewById(R.id.play_type);
		mPlayTime = (TextView) mView.findViewById(R.id.play_time);
		mProgramOrAlbumName = (TextView) mView.findViewById(R.id.tv_author);
		// Assumes the current play data is already set when the view is created.
		radioName = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
		mProgramOrAlbumName.setText(radioName);
		mAuthorName = (TextView) mView.findViewById(R.id.author_name);
		play_live_animation=(ImageView) mView.findViewById(R.id.play_live_anim);
		CommUtils.setCacheImageResource(play_live_animation, R.drawable.play_live_animation);
		// The cached drawable must be an AnimationDrawable for this cast; playAnimation and
		// stopAnimation drive it later.
		animationDrawable=(AnimationDrawable)play_live_animation.getDrawable();
		
		mWbDetails = (WebView) mView.findViewById(R.id.wb_details);
		mWbDetails.getSettings().setJavaScriptEnabled(true);
		setWebVisibility(View.GONE);
		
		PlayManager.getInstance();
		playlivelayoutnba = (LinearLayout) mView.findViewById(R.id.playlivelayoutnba);
		String play_share_logo = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).logo;
		StatusesAPI status = new StatusesAPI(null);
		// The logo URL check runs asynchronously and its result arrives on urlHandler, which sets
		// isUrlValid.
		status.isUrlValid(play_share_logo, urlHandler);
		
		
		// Chooses the program and fills the labels now that the views exist.
		getRaidoDetailsData();
		return mView;
	}

	/**
	 * False until urlHandler receives what 0.
	 */
	private  boolean isUrlValid = false;
	private Handler urlHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 0 marks the URL valid, 1 and 2 mark it invalid, and other codes leave the
			// flag unchanged.
			switch(msg.what){
			case 0:
				isUrlValid = true;
				break;
			case 1:
				isUrlValid = false;
				break;
			case 2:
				isUrlValid = false;
			}
		};
	};
	/**
	 * Fills the name, time range and host labels from program. For example, backDate "-1" with
	 * start 08:00 and end 09:00 gives the day prefix for -1 followed by "08:00 - 09:00".
	 */
	private void setProgramContent(){
		if(program!=null){
			String backDate = "";
			if(program.backDate!=""){
				// Only "-1" and "0" produce a day prefix; any other backDate leaves it empty.
				if("-1".equals(program.backDate)){
					backDate = "昨天 ";
				}else if("0".equals(program.backDate)){
					backDate = "今天 ";	
				}
			}
			if(mProgramOrAlbumName!=null){
				mProgramOrAlbumName.setText(((ProgramData) program).name);				
			}
			if(mPlayType!=null){
				mPlayTime.setText(backDate + program.start_time + " - "	+ program.end_time);
			}
			if(program.dj!=null){
				String dj = "";
				// Each host name gets a leading space, so hosts A and B yield " A B". An empty
				// list leaves dj empty and the author label unchanged.
				for(int i=0;i<program.dj.size();i++){
					dj += " "+((DjData) program.dj.get(i)).name;
				}
				if(!"".equals(dj)){
					if(mAuthorName != null)
						mAuthorName.setText(dj);
				}
			}else{
				if(mAuthorName != null)
					mAuthorName.setText(R.string.program_no);
			}
		}else{
			if(mAuthorName != null)
				mAuthorName.setText(R.string.program_no); 
			if(mPlayTime!=null)
				mPlayTime.setText("");   
			if(mProgramOrAlbumName != null)
				mProgramOrAlbumName.setText(radioName);
		}
	}
	
	/***
	 * 刷新视图
	 */
	private void refreshView() {
		// Sets the type label from PlayManager's play type. Types 1 and 5 also update the activity
		// and call setProgramContent, type 2 only sets the aod label, and other types change
		// nothing. Nothing happens before mAuthorName is bound.
		PlayManager pm = PlayManager.getInstance();
		int play_type = pm.getPlayType();
		if (mAuthorName != null) {
			switch (play_type) {
			case 1:
				if(mPlayType != null){
					mPlayType.setText(R.string.broadcast);
					// The casts below assume the hosting activity is a NewPlayActivity.
					mPlayType.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_orange));
					((NewPlayActivity) getActivity()).setIvFourState(false);
					setProgramContent();
				}
				break;
			case 2:
				if(mPlayType != null)
					mPlayType.setText(R.string.aod);
				break;
			case 5:
				if(mPlayType != null){
					// For type 5, if the current time lies between start_time and end_time and
					// backDate is "0", the broadcast label is used; otherwise the literal label, a
					// green border and progress bar state 0 are set.
					if(pm.getCurPlayData() instanceof ProgramData ){
						ProgramData data = (ProgramData) pm.getCurPlayData();
						try {
							boolean flag = CommUtils.isCurrentTimeBetween(data.start_time, data.end_time);
							if(flag && data.backDate.equals("0")){
								mPlayType.setText(R.string.broadcast);
								mPlayType.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_orange));
								((NewPlayActivity) getActivity()).setIvFourState(false);
							}else{
								mPlayType.setText("回播");
								((NewPlayActivity) getActivity()).setProgressBarState(0);
								mPlayType.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_border_green));
							}
						} catch (ParseException e) {
							// A time that fails to parse leaves the type label unchanged, but
							// setProgramContent still runs below.
							e.printStackTrace();
						}
					}
					setProgramContent();
				} 
				break;	
			default:
				break;
			}
		}
	}
	
	/**
	 * Chat room loader created by refreshChatRoom; cHandler reads its mData after a successful
	 * load.
	 */
	private ChatRoomPage roompage;
	/**
	 * get RaidoDetails data
	 */
	private void getRaidoDetailsData() {
		PlayManager pm = PlayManager.getInstance();
		// Read only for the log line below.
		String currentRadioId = ((GeneralBaseData) pm.getCurPlayData()).id;
        Log.e("www", "PlayLiveFragment===" + currentRadioId);
        // Type 1 shows the current program of radio details entry 0, and type 5 shows the current
        // play data when it is a ProgramData. Other types keep the previous program.
        if(pm.getPlayType() == 1){
        	 program = pm.getRadioDetails(0).getCurProgram();
        	 // The previous program is looked up only when this index is above 0.
        	 int curIndex = CommUtils.getCurrentProgramIndex(pm.getRadioDetails(0).getProgramList());
        	 if(curIndex > 0){
        		 ProgramData preData = (ProgramData) pm.getRadioDetails(0).getProgramList().get(curIndex -1);
        		 if(preData != null){
        			 String playBackUrl = preData.playback_url;
        			 if(playBackUrl != null && "".equals(playBackUrl)){
        			
        			 }
        		 }
        	 }
        }else if(pm.getPlayType() == 5){
        	if(pm.getCurPlayData() instanceof ProgramData ){
				ProgramData data = (ProgramData) pm.getCurPlayData();
				program = data;
        	}
        }
    	// Labels are refreshed even when program did not change.
    	refreshView();
	}
	

	/**
	 * 聊天室数据加载结果的回调
	 */
	protected Handler cHandler = new Handler() {
		// Acts only for play type 1. Without game info the details view is hidden; otherwise codes
		// 200, 201 and 202 are logged, and 200 with a non-empty list stores the first entry's
		// header_url in mUriDetails.
		public void handleMessage(android.os.Message msg) {
			PlayManager pm = PlayManager.getInstance();
			if (pm.getPlayType() == 1) {
				GeneralBaseData data = pm.getCurPlayData(); 
				if (data != null) {
					// Assumes play type 1 data is a RadioData.
					RadioData rd = (RadioData) data; 
					if(!rd.is_getgame_info){
						if (mWbDetails != null) {
							setWebVisibility(View.GONE);
						}
					}else{
					switch (msg.what) {
					case 200:
						logD("handler get Message MSG_WHAT_OK");
						if (roompage.mData.size() > 0) {
							mUriDetails = roompage.mData.get(0).header_url;
							if(!TextUtils.isEmpty(mUriDetails)){
							}
						}
						break;
					case 201:
						logD("handler get Message MSG_WHAT_FAIL");
						break;
					case 202: 
						logD("handler get Message MSG_WHAT_DATA_NOT_CHANGE");
						break;
					}
				 }
				}
			}
		};
	};
	 
	/**
	 * Rereads the radio name, recomputes program and labels, then reloads the chat room.
	 */
	public void refresh(){
		radioName = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
		getRaidoDetailsData();
		refreshChatRoom();
	}
	/**
	 * Builds a praise request: id, type "radio" and flag are URL-encoded, joined with the common
	 * parameters, encrypted, then wrapped with the action and format parameters. The reply goes to
	 * mHandler.
	 */
	private void SendRaise2Server1(String id,int flag)
	{
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "radio";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro=" + CommUtils.ToEncoder(raiseType) + "&arv=" + CommUtils.ToEncoder(Integer.toString(flag)) +"&" + para1;
		
		paraRaise = CommUtils.GetEncryptPara(paraRaise);

		// The action and format parameters are added after encryption, so they stay outside the
		// encrypted part.
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);

		statusApi.appRaiseRadio(paraRaise, mHandler);
	}
	   /**
	    * Same request as SendRaise2Server1, except that the type is "dj".
	    */
	   private void SendRaise2Server(String id,int flag)
	   {
		   StatusesAPI statusApi = new StatusesAPI(null);
		   String para1 = CommUtils.GetCommonParameter();
		   String raiseType = "dj";
		   String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro=" + CommUtils.ToEncoder(raiseType) + "&arv=" + CommUtils.ToEncoder(Integer.toString(flag)) +"&" + para1;
		   
		   paraRaise = CommUtils.GetEncryptPara(paraRaise);

		   paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		   LogUtils.DebugLog("paraRaise = " + paraRaise);

		   statusApi.appRaiseRadio(paraRaise, mHandler);
	   } 
	   /**
	    * Shows the response as a toast with each comma replaced by CRLF, so "a,b" becomes two
	    * lines. msg.obj must be non-null because toString is called on it.
	    */
	   private Handler kHandler = new Handler()
	   {
			public void handleMessage(Message msg)
			{
				getActivity().getApplicationContext();
	        	   String scope = msg.obj.toString();
		           String response = msg.getData().getString("response");

		           Log.d("TQQInfoActivity", "resposne = " + response + " scope = " + scope);
		           if(response!=null)
		           {
		                response = response.replace(",", "\r\n");
		           }
		           CommUtils.showToast(getActivity(), response);
		        super.handleMessage(msg);
			}
		};
	   private Handler mHandler = new Handler() {//赞的回调
	        // Only what 9 with arg1 of zero or more is handled. The reply counts as successful
	        // when errcode is absent or equals "100000", and then the first result element's
	        // my_praise is read.
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
				case 9:

					Log.e("wwww","=======args:"+msg.arg1);
					if(msg.arg1 >= 0)
					{
						Log.e("wwww","=======");
						  try {
				                 JSONObject jsonObj = new JSONObject(msg.getData().getString("praise"));
				                 if(!jsonObj.has("errcode") || jsonObj.getString("errcode").equals("100000"))//成功请求
				                 {
				                     JSONArray array = jsonObj.getJSONArray("result");
				                 
				                     LogUtils.DebugLog("raiseHandler = " + msg.getData());
				                     JSONObject jsonObjRadio = null;
				                     jsonObjRadio = array.getJSONObject(0);
				                     praise_status_flag = jsonObjRadio.getString("my_praise");
				                     Log.e("wwww","=======praise_status_flag:"+praise_status_flag);
				                     // A flag of "0" leaves the good state as it was; it is never
				                     // reset to false here.
				                     if(!praise_status_flag.equals("0"))
			                    	 {
				                    	 PlayManager.getInstance().setGoodState(true);
			                    	 }
				                 }
								}catch (JSONException e) {
									LogUtils.PST(e);
								}
					}
					break;
				}
			}
	    };
	    
	/**
	 * header_url of the first chat room entry, set by cHandler.
	 */
	private String mUriDetails;
	/**
	 * Posts a request instead of showing the dialog directly, so the dialog is shown from
	 * fHandler.
	 */
	public void showWaitDialog(String waitMessage){
		sendShowWaitDialogMsg(waitMessage);
	}
	/**
	 * Holds -1 when no wait dialog is shown and DIALOG_WAIT while one is. This stops repeated show
	 * or hide messages from calling showDialog or dismissDialog twice.
	 */
	private int dialogId = -1;
	private String showMessage = "";	
	public Handler fHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) { 
			// Messages that arrive after the activity is gone or finishing are dropped.
			if(getActivity() == null || getActivity().isFinishing()){
				return;
			}
			
			switch (msg.what) {
			case MSG_WHAT_ACTION_LOAD:
				Bundle bundle = msg.getData();
				if(bundle != null){
					
					Serializable obj = bundle.getSerializable(MSG_PARAM_ACTION);
					// The bundle value must be an ArrayList of Action; each one is loaded into
					// playlivelayoutnba in list order.
					ArrayList<Action> actionList = (ArrayList<Action>) obj;
					if(actionList != null){
						for(int i =0; i < actionList.size(); i++){
							actionList.get(i).onLoad(playlivelayoutnba);
						}
					}
				}
				break;		
			case MSG_WHAT_SHOW_WAIT_DIALOG: 			 
				if(getActivity()==null || getActivity().isFinishing()){
				}else{
					if(dialogId == -1){
						dialogId = DIALOG_WAIT;
						getActivity().showDialog(DIALOG_WAIT);
					}
				}
				break;	
			case MSG_WHAT_HIDE_WAIT_DIALOG: 			 
				if(getActivity()==null || getActivity().isFinishing()){
				}else{
					if(dialogId == DIALOG_WAIT){
						dialogId = -1;
						try {
							// Errors from dismissDialog are ignored. dialogId is already reset, so
							// a later show can open the dialog again.
							getActivity().dismissDialog(DIALOG_WAIT);
						}catch(Exception error){							
						}
					}
				}
				break;	
				
			// Codes 1 and 2 show fixed toast texts.
			case 1:
			   CommUtils.showToast(getActivity(), "发布成功");
			 break;
		   case 2:
			   CommUtils.showToast(getActivity(), "发布失败");
			 break;
		 }
	  super.handleMessage(msg);
		}
	};
	private void sendShowWaitDialogMsg(String waitMessage){
		// Removes a show request that is still queued, so only the latest one is delivered.
		fHandler.removeMessages(MSG_WHAT_SHOW_WAIT_DIALOG);		
	    showMessage = waitMessage;
		Message msg = new Message();
		msg.what = MSG_WHAT_SHOW_WAIT_DIALOG;
		fHandler.sendMessage(msg);
	}
	
	
	 /**
	  * Returns the program chosen by getRaidoDetailsData; it may be null.
	  */
	 public ProgramData getBeginTime(){
    	 return program;
     }

	/**
	 * DEBUG only adds the Log.d call; LogUtils.DebugLog runs either way.
	 */
	private void logD(String log) {
		if (DEBUG)
			Log.d(getClass().getSimpleName(), log);
		LogUtils.DebugLog(getClass().getSimpleName() + " " + log);
	}

	public void restart() {
		// Skipped until onCreateView has bound the views.
		if (mPlayType != null) { 
			refresh();
        } 
	}
	
	/**
	 * 刷新聊天室
	 * */
	private void refreshChatRoom() {
		// Builds and loads a new ChatRoomPage only for play type 1 RadioData with is_getgame_info
		// set, and only while the details view is absent or not visible. Without game info the
		// view is hidden instead. The page's own wait dialog is turned off, and its result reaches
		// cHandler.
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == 1) {
			GeneralBaseData data = pm.getCurPlayData();
			if (data != null) {
				RadioData rd = (RadioData) data;
				if(!rd.is_getgame_info){
					if (mWbDetails != null) {
						setWebVisibility(View.GONE);
					}
				}else{
				if(mWbDetails == null || mWbDetails.getVisibility() != View.VISIBLE){
				UploadChatRoomData uploadChatRoomData = new UploadChatRoomData();
				uploadChatRoomData.rtp = "radio";
				uploadChatRoomData.rid = rd.id;
				// Assumes the host activity is a BaseFragmentActivity.
				roompage = new ChatRoomPage(null, uploadChatRoomData, cHandler,(BaseFragmentActivity) getActivity());
				roompage.setShowWaitDialogState(false);
				roompage.refresh(uploadChatRoomData);
				}
				}
			}
		}
	}
	
	/**
	 * Does nothing until both the WebView and playlivelayoutnba exist. A visible WebView places
	 * the layout below it; otherwise the layout is centered vertically. Both cases use
	 * RelativeLayout params with full width and wrap-content height.
	 */
	private void setWebVisibility(int visibility){
		if(mWbDetails != null && playlivelayoutnba != null){
			mWbDetails.setVisibility(visibility);
			if(visibility == View.VISIBLE){
		  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		  		  params.addRule(RelativeLayout.BELOW, mWbDetails.getId());  
		  		playlivelayoutnba.setLayoutParams(params);
		  		  
		  		}else{
		  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		  		  params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		  		playlivelayoutnba.setLayoutParams(params);
		  		}
		}
	}

	/**
	 * Both animation methods do nothing before onCreateView has set animationDrawable.
	 */
	public void playAnimation(){
		if(animationDrawable!=null)
			animationDrawable.start();
	}
	public void stopAnimation(){
		if(animationDrawable!=null)
			animationDrawable.stop();
	}
}
