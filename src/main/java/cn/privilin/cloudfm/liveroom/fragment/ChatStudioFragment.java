/*
 * Shows a live room's message list: it loads history pages from the server through
 * GetChatMsgListPage, merges live Easemob messages delivered by LiveRoomManager, and handles
 * praise, report and activity-link taps on list items. Two Handlers carry the results: mHandler
 * takes page callbacks, room-manager events and delayed scroll requests, while intoHandler
 * switches the join and failure banners. The tid value selects the mode: 0 is the chat tab, which
 * joins the chat room, registers mHandler as the room notify handler and keeps an unread counter,
 * while other values register it as the zhubo notify handler. tid must be set before onCreateView
 * runs, because initViews and the handler registration both read it. onDestroyView unregisters and
 * clears both handlers and the adapter.
 */
package cn.privilin.cloudfm.liveroom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.alarm.PreferencesUtils;
import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.GetChatMsgListPage;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.LiveRoomPraisePage;
import cn.soltetro.protocol.UploadGetChatMsgListData;
import cn.soltetro.protocol.UploadLiveRoomPraiseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.PullDownListView;
import cn.privilin.cloudfm.liveroom.LiveRoomManager;
import cn.privilin.cloudfm.liveroom.LiveRoomUtils;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.privilin.cloudfm.liveroom.adapter.ChatAllMsgAdapter;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgBaseBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgEMMessageBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgGeneralBean;
import cn.privilin.cloudfm.liveroom.dialog.ReportDialog;
import cn.privilin.cloudfm.liveroom.interfaces.LiveRoomClickInterface;
import cn.privilin.cloudfm.liveroom.interfaces.LiveRoomEventInterface;
import cn.privilin.cloudfm.liveroom.layout.LayoutSendMsg;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.NetUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

public class ChatStudioFragment extends BaseFragment implements View.OnClickListener ,PullDownListView.OnRefreshListioner,LiveRoomClickInterface,LayoutSendMsg.MyMsgSendListener{
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_SINGLE = 1;
	private GetChatMsgListPage chatMsgPage;// 互动信息列表数据--大家都在聊
	private GetChatMsgListPage rewardPage;// 打赏信息列表数据
	private ChatAllMsgAdapter mAdapter;// 大家都在聊消息列表
	private ListView listView;
	private PullDownListView mPullDownView;
	LiveRoomPraisePage liveRoomPraisePage;//点赞接口
	private InputMethodManager manager;//软键盘管理类
	private LinearLayout refreshLayout;//显示获取数据中的布局
	private final int showUserInto = 10;//显示用户进入聊天室
	private final int hideUserInto = 11;//隐藏用户进入聊天室
	private final int showFailLayout = 12;//显示失败布局
	private final int FixListView = 10021;//调整列表位置
	private final int FixListViewBottom= 10022;//调整列表位置到最底
	/**
	 * Same value as case 0 in mHandler, which only calls notifyDataSetChanged on the adapter.
	 */
	private final int REFRESH_LIST = 0;
	private RelativeLayout failLayout;
	private RelativeLayout intoLayout;//用户进入聊天布局
	private TextView intoUserText;
	private EMConversation conversation;
	//用户进入及失败提示Handler
	private Handler intoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ChatStudioFragment.this.getActivity().isFinishing()) {
				// activity已经finish掉
				return;
			}
			switch (msg.what) {
			case showUserInto:
				failLayout.setVisibility(View.GONE);
				intoLayout.setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(hideUserInto, 5000);
				break;
			case hideUserInto:
				failLayout.setVisibility(View.GONE);
				intoLayout.setVisibility(View.GONE);
				break;
			case showFailLayout:
				intoLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(hideUserInto, 3000);
				break;

			default:
				break;
			}
		}
	};
	private static final int MsgWhatDownRefresh = 1;
	protected static final int MSG_JOINGROUP_OK = 30;
	protected static final int MSG_JOINGROUP_FAIL = 31;
	private static final int GETCHATROOMINFO = 10000;
	/**
	 * Page callbacks (3920, 3921, 3922, 4920, 4921), room-manager events (11877, 11881, 10871,
	 * 10872, 10882) and delayed internal requests all arrive here. Messages that come after the
	 * activity is gone or finishing are dropped by the first check.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (ChatStudioFragment.this.getActivity() == null || ChatStudioFragment.this.getActivity().isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MsgWhatDownRefresh:
				// The spinner is stopped first, so the pull-down view is ready again whether or
				// not another page is requested.
				mPullDownView.onRefreshComplete();
				if (chatMsgPage != null) {//chatMsgPage==null则一定没有更多
					if (chatMsgPage.next) {
						getChatMsgData();
					} else {
						CommUtils.showToast(getActivity(),"没有更多消息记录了");
					}	
				}

				break;
				//历史聊天
			case 3920:
			// 3920 and 3922 both count as a loaded page. A response with null mData is handled
			// like a failure and shows failLayout. On success the selection moves to the index
			// equal to the page size, for example position 20 after a 20-row page.
			case 3922:
				mPullDownView.onRefreshComplete();
				if (chatMsgPage != null && chatMsgPage.mData != null) {
					refreshLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.GONE);
					//大家都在聊数据
					mAdapter.addGeneralBean(chatMsgPage.mData);
					listView.setSelection(chatMsgPage.mData.size());
				} else {
					refreshLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.VISIBLE);
				}
				break;
			// A failed history request hides the loading layout, shows the failure layout and a
			// toast.
			case 3921:
				refreshLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				mPullDownView.onRefreshComplete();
				CommUtils.showToast(getActivity(),"加载历史聊天记录失败");
				break;
				//点赞成功回调
			case 4920:
				NewLogUtils.d("KSZ2","","点赞成功");
				break;
				//点赞失败回调
			case 4921:
				NewLogUtils.d("KSZ2","","点赞失败");
				break;
			case FixListView:
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				// arg1 carries the target position. It is applied only when the list already has
				// more rows than arg1, so an index past the end is ignored.
				if(listView.getCount() > msg.arg1){
					listView.setSelection(msg.arg1);
				}
				break;
			case FixListViewBottom:
				listView.setSelection(listView.getCount() - 1);
				break;
			// A new chat message only updates the unread counter and the scroll position here.
			// Adding the message itself is done by case 11881.
			case 11877:
				//收到聊天消息
				EMMessage evnt = (EMMessage)msg.obj;
				if(evnt!=null){
					String user_type = LiveRoomUtils.getStringValveFromMessage(evnt, "user_type");
					// A null user_type or the value "5" leaves the unread counter unchanged.
					if(user_type!=null && !user_type.equals("5")){
						showBottomMsgNum();//显示从底部飞来的消息数
					}
					
					if (tid == 0){
						// 判断是否到了最底部
						int lastposition = listView.getLastVisiblePosition();
						int adapterTotal = mAdapter.getAllMsgList().size();//表头为0
						// Auto-scrolls only when the user is within one row of the end. With 30
						// adapter items and last visible position 29 the difference is 1 < 2, so
						// it scrolls; at position 28 the difference is 2 and it stays put.
						if(listView != null && adapterTotal-lastposition < 2){
							listView.setSelection(listView.getCount() - 1); // 到达底部	
						}						
					}
				}
				break;
			case 11881:
				if(mAdapter!=null){
					mAdapter.addEMMsg((EMMessage)msg.obj);
				}
				break;
			// The conversation from the room manager ends the loading state and is handed to the
			// adapter.
			case 10871:
				conversation = (EMConversation) msg.obj;
				if(conversation != null){
					refreshLayout.setVisibility(View.GONE);
					mAdapter.setEMConversation(conversation);
				}
				break;
			case 10872:
				Toast.makeText(ChatStudioFragment.this.getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
				break;
			// arg1 carries an account status code. Only -1014 acts: confirming the dialog leaves
			// the room on Easemob and on the server, then finishes the activity.
			case 10882:
				int code = msg.arg1;
				NewLogUtils.d("KSZ2","","账号异常状态="+code);
				if(code == -1023){
					
				}
				else if(code ==-1014){//账号在其它地方登录
					ConfirmDialog dialog = new ConfirmDialog(getActivity());
					dialog.setContent("您的账号已在其他地方登录");
					dialog.setOnCancelListener1("", null);
					dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {						
						@Override
						public void onClick(View v) {
							LiveRoomManager.getInstance(getActivity().getApplicationContext()).exitRoomFromEasemob();
							LiveRoomManager.getInstance(getActivity().getApplicationContext()).exitRoomToServer();
							ActivityUtils.finishActivity(getActivity());							
						}
					});
					dialog.show();
				}
				else
				{
					if(NetUtils.hasNetwork(getActivity())){
						
					}
				}
				break;
			// Posted by myMsgSend. isExistNewMsgFromMe returns -1 when the adapter holds no new
			// message from this user. Otherwise the list jumps to the last row and the
			// "newMsgIdFromMe" preference is cleared.
			case 10892:
				if (tid == 0) {
					ArrayList<ChatMsgBaseBean> list = mAdapter.getAllMsgList();
					int index = mAdapter.isExistNewMsgFromMe(list);
					if (index != -1) {// 有从我这发出去的消息
						listView.setSelection(listView.getCount() - 1);
						PrefUtils.setPrefString(getActivity(),"newMsgIdFromMe","");
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
	}
	
	private LiveRoomEventInterface liveRoomEventInterface;
	/**
	 * 0 is the chat tab. initViews builds the adapter in mode 2 for tid 0 and in mode 1 for tid 1.
	 * Any other value leaves mAdapter null.
	 */
	private int tid = 0;
	/**
	 * Reset to 1 in onCreateView and not changed anywhere in this class. Later requests are keyed
	 * by upload.cmd, the adapter's last message id, instead.
	 */
	private int pno = 1;
	//页面fragment的tid类型，0代表聊天tab
	public void setTid(int tid){
		this.tid = tid;
	}
	
	/**
	 * Gates every Easemob step (room join, room notify handler, unread counter) to the chat tab.
	 */
	private boolean supportHuanxin(){
		return tid == 0 ;
	}
	
	public void setLiveRoomEventInterface(
			LiveRoomEventInterface liveRoomEventInterface) {
		this.liveRoomEventInterface = liveRoomEventInterface;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_chatstudio_layout,
				null);
		// Any exception while reading the "config" extra from the intent is swallowed, so a
		// missing or wrong-typed extra leaves the manager's stored config unchanged.
		try {
			GetChatRoomConData getChatRoomConData = (GetChatRoomConData) (getActivity()
					.getIntent().getSerializableExtra("config"));
			LiveRoomManager.getInstance(getActivity()).setGetChatRoomConData(getChatRoomConData);
		} catch (Exception e) {

		}

		// initViews must run before mHandler is registered, because mHandler's cases touch
		// listView, mAdapter and the layouts.
		initViews(mView);
		//如果不是聊天tab，则所有和环信有关的都不做初始化
		if(supportHuanxin()){
			//加入聊天室
			LiveRoomManager.getInstance(getActivity()).addRoomNotifyHandler(mHandler);
			LiveRoomManager.getInstance(getActivity()).entryChatRoom();
			mHandler.sendEmptyMessageDelayed(GETCHATROOMINFO, 100);
		}
		else
		{
			LiveRoomManager.getInstance(getActivity()).addZhuboNotifyHandler(mHandler);
		}
		
		// The first history request is sent as soon as the view exists. Its result arrives through
		// mHandler case 3920, 3921 or 3922.
		pno = 1;
		getChatMsgData();
		return mView;
	}
	

	/**
	 * 初始化控件
	 */
	private void initViews(View mView) {

		listView = (ListView) mView.findViewById(R.id.list);
		if(tid == 0)
			mAdapter = new ChatAllMsgAdapter(getActivity(), this,
					2);
		else if(tid == 1)
			mAdapter = new ChatAllMsgAdapter(getActivity(), this,
					1);

		listView.setStackFromBottom(false);
		listView.setAdapter(mAdapter);
		
		//长按用户消息条目弹出举报对话框
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					//如果是聊天界面再做以下处理,其它界面直接不处理
					if(tid == 0)
					{
						String msgId = "";
						String msgBody = "";
						String roomId = LiveRoomManager.getInstance(getActivity()).getChatRoomId();
						String user_type = "";
						String rtp = "";
						// List positions include a header row, so position - 1 maps the tapped row
						// to its adapter item.
						ChatMsgBaseBean bean = mAdapter.getItem(position - 1);
						if(bean!=null && bean instanceof ChatMsgEMMessageBean){
							ChatMsgEMMessageBean ceb = (ChatMsgEMMessageBean)bean;
							EMMessage emsg = ceb.message;
							if(emsg!=null){
								//拿到消息的类型
								user_type = LiveRoomUtils.getStringValveFromMessage(emsg, "user_type");
								//拿到消息的id
								msgId = LiveRoomUtils.getStringValveFromMessage(emsg, "msg_id");
								// Message text is collected only for user_type "1". An image body
								// is reported with the fixed text "image".
								if("1".equals(user_type)){
									if(emsg.getBody() instanceof TextMessageBody)
									{
										TextMessageBody txtBody = (TextMessageBody) emsg.getBody();
										msgBody = txtBody.getMessage();
									}
									else if(emsg.getBody() instanceof ImageMessageBody)
									{
										ImageMessageBody body = (ImageMessageBody)emsg.getBody();
										msgBody = "image";
									}
								}
								rtp = LiveRoomUtils.getStringValveFromMessage(emsg, "rtp");
							}
						}
						else if( bean!=null && bean instanceof ChatMsgGeneralBean)
						{
							ChatMsgGeneralBean cmb = (ChatMsgGeneralBean)bean;
							msgId = cmb.getMsg_id();
							user_type = cmb.getUser_type();
							if("1".equals(user_type)){
								msgBody = cmb.getMsg_info();
							}
							rtp = cmb.getRtp();
						}
						// 用户消息且rtp不为3时可举报
						if (user_type != null && user_type.equals("1") && !"3".equals(rtp)){
							ReportDialog dialog = new ReportDialog(getActivity());
							dialog.show(msgId,msgBody,roomId);
						}
						else if( user_type!=null && user_type.equals("2") ){
						}
					}
					
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
		listView.setOnScrollListener(new listViewScrollListerner());

		
		failLayout = (RelativeLayout)mView.findViewById(R.id.failLayout);
		intoLayout = (RelativeLayout)mView.findViewById(R.id.intoLayout);
		intoUserText = (TextView) mView.findViewById(R.id.intoUserText);
		// 获取InputManager方法
		manager = (InputMethodManager) this.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mPullDownView = (PullDownListView) mView.findViewById(R.id.pullDownList);
		refreshLayout = (LinearLayout)mView.findViewById(R.id.refreshLayout);
		// Stays visible until a history page or the Easemob conversation arrives, or a failure is
		// shown.
		refreshLayout.setVisibility(View.VISIBLE);
		//下拉刷新
		mPullDownView.setRefreshListioner(this);
		// Load-more is off, so only pull-down refresh triggers further history requests.
		mPullDownView.setMore(false);
		mPullDownView.setVisibility(View.VISIBLE);
		
		//背景透明
		mPullDownView.setBackgroundColor(0);
		mPullDownView.view.setBackgroundColor(0);
		listView.setBackgroundColor(0);
	}
	
	@Override
	public void onRefresh() {// 下拉刷新
		// Goes through mHandler, so that ending the refresh and requesting the next page both
		// happen in case MsgWhatDownRefresh.
		mHandler.sendEmptyMessage(MsgWhatDownRefresh);
	}
	
	@Override
	public void onLoadMore() {
		NewLogUtils.d("lzf","","onLoadMore");
	}



	/**
	 * Hides the keyboard only when the window's soft input mode isn't STATE_HIDDEN and some view
	 * holds focus, because the window token comes from the focused view.
	 */
	private void hideKeyboard() {
		// 隐藏软键盘
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending messages are dropped and the handlers set to null. myMsgSend checks mHandler for
		// null, so a late send does nothing. The room manager is told to drop the handler it was
		// given in onCreateView, so its messages stop reaching this fragment.
		if (supportHuanxin()) {
			LiveRoomManager.getInstance(getActivity()).addRoomNotifyHandler(null);
		} else {
			LiveRoomManager.getInstance(getActivity()).addZhuboNotifyHandler(null);
		}
		if (mHandler != null) {
			// 释放mHandler
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (intoHandler != null) {
			// 释放intoHandler
			intoHandler.removeCallbacksAndMessages(null);
			intoHandler = null;
		}
		if (mAdapter != null) {
			// 释放mAdapter
			mAdapter = null;
		}
	}

	/**
	 * 点赞
	 * @param msgId
	 */
	private void clickPraise(String msgId) {
		// The result comes back to mHandler as 4920 or 4921, both of which only log. Each call
		// builds a new page object, replacing the one in liveRoomPraisePage.
		UploadLiveRoomPraiseData upload = new UploadLiveRoomPraiseData();
		upload.crd = LiveRoomManager.getInstance(getActivity()).getChatRoomId();
		upload.cmd = msgId;
		liveRoomPraisePage = new LiveRoomPraisePage("", upload, mHandler,(BaseFragmentActivity) getActivity());
		liveRoomPraisePage.refresh(upload);
		
	}
	/**
	 * 获取广播消息聊天Data
	 */
	public void getChatMsgData() {
		
		// Does nothing until LiveRoomManager has configData. The page object is created once and
		// reused, so every request reports to mHandler. cmd starts as "0" and is replaced by the
		// adapter's last message id whenever an adapter exists.
		if(LiveRoomManager.getInstance(getActivity()).configData != null){
			UploadGetChatMsgListData upload = new UploadGetChatMsgListData();
			upload.cmd = "0";
			upload.crd = LiveRoomManager.getInstance(getActivity()).configData.group_id;
			upload.tid = tid;
			upload.pno = pno;
			if (mAdapter != null) {
				upload.cmd = mAdapter.getLastMsid();
			}
			if (chatMsgPage == null) {
				chatMsgPage = new GetChatMsgListPage("", upload, mHandler,(BaseFragmentActivity) getActivity());
			}
			chatMsgPage.refresh(upload);
		}
	}
	
	/**
	 * 获取打赏Data
	 */
	public void getChatMsgDataFromReward() {
		
		// Same request shape as getChatMsgData, but always page 1. Its results go to a separate
		// handler that only merges 3920 and 3922 into the adapter through addRewardData, so a
		// failed request is ignored.
		if(LiveRoomManager.getInstance(getActivity()).configData != null){
			UploadGetChatMsgListData upload = new UploadGetChatMsgListData();
			upload.cmd = "0";
			upload.crd = LiveRoomManager.getInstance(getActivity()).configData.group_id;
			upload.tid = tid;
			upload.pno = 1;
			upload.cmd = "0";//不受历史互动消息服务器返回last影响
			if (rewardPage == null) {
				rewardPage = new GetChatMsgListPage("", upload, new Handler(){

					@Override
					public void dispatchMessage(Message msg) {
						super.dispatchMessage(msg);

						if (ChatStudioFragment.this.getActivity() == null
								|| ChatStudioFragment.this.getActivity().isFinishing()) {
							return;
						}
						switch (msg.what) {
						case 3920:
						case 3922:
							if (rewardPage != null && rewardPage.mData != null && mAdapter != null) {					
								mAdapter.addRewardData(rewardPage.mData);
							}
							break;
						default:
							break;
						}
					}
				}
					,(BaseFragmentActivity) getActivity());
			}
			rewardPage.refresh(upload);
		}
	}

	private class listViewScrollListerner implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The list counts as at the bottom only when the last row is visible and
			// view.getBottom() is at least the last child's getBottom(). Reaching the bottom also
			// asks the activity to hide its unread counter.
			View lastItemView = view.getChildAt(view.getChildCount() - 1);
			if(lastItemView != null && firstVisibleItem+visibleItemCount>=totalItemCount ){
				if(view.getBottom() >= lastItemView.getBottom()){
					listViewIsBootom = true;
					FragmentActivity activity = getActivity();
					if( activity !=null && activity instanceof ChatStudioActivity){
						((ChatStudioActivity)activity).closeBottomMsgNum();
					}
				}
				else
				{
					listViewIsBootom = false;
				}
			}
			else
			{
				listViewIsBootom = false;
			}
		}
		
	}
	
	/**
	 * Grows in showBottomMsgNum and is reset only by closeBottomMsgNum.
	 */
	private int bottomMsgNum = 0;
	private boolean listViewIsBootom = false;
	public boolean isScrollBootom(){
		return listViewIsBootom;
	}
	/**
	 * Counts only while the chat tab is not scrolled to the bottom. For example, three messages
	 * that arrive while scrolled up make the activity show 3.
	 */
	private void showBottomMsgNum(){
		
		if( tid == 0 && !listViewIsBootom){
			bottomMsgNum ++;
			FragmentActivity activity = getActivity();
			if( activity!=null && activity instanceof ChatStudioActivity){
				((ChatStudioActivity)activity).showBottomMsgNum(bottomMsgNum);
			}
		}
		
	}
	
	/**
	 * Resets the count and jumps to the last row. The activity's own counter display is not
	 * changed here.
	 */
	public void closeBottomMsgNum(){
		if(tid==0 ){
			bottomMsgNum = 0;
			listView.setSelection(listView.getCount() - 1);
		}
	}
	
	/**
	 * 更新聊天列表中对应消息的点赞状态
	 * zanByMe == 1
	 */
	public void updateAdapterZanState(ChatMsgBaseBean ceb){
		
			// Syncs a praise made elsewhere. LiveRoomUtils.isExist returns -1 when the bean is
			// absent. The item is changed only if ceb is praised and the item is not yet, so
			// repeated calls with the same bean add at most one to zanNumber.
			if (tid == 0 ) {
				ArrayList<ChatMsgBaseBean> list = mAdapter.getAllMsgList();
				int index = LiveRoomUtils.isExist(list, ceb);
				if(index != -1 && ceb.zanByMe == 1 && list.get(index).zanByMe != 1 ){
					list.get(index).zanByMe = 1;
					list.get(index).zanNumber++;
					mAdapter.notifyDataSetChanged();
				}
			}
		
	}
	@Override
	public void myMsgSend() {
		// Case 10892 then runs 1000 ms later, and only on the chat tab.
		if (mHandler != null && tid == 0) {
			Message msg = new Message();
			msg.what = 10892;
			mHandler.sendMessageDelayed(msg, 1000);
		}
		
	}

	@Override
	public void praiseClick(View v, ChatMsgBaseBean ceb) {//点赞
		// A bean already praised is ignored, so each message can be praised once from this screen.
		if(ceb.zanByMe==1){
			return;
		}
		String oldName = UserManager.getInstance().getNickName().trim();
		String msgName = ceb.getUserName().trim();
		
		if (oldName != null && msgName != null ) {
			if (ceb instanceof ChatMsgEMMessageBean) {
				ChatMsgEMMessageBean msg = (ChatMsgEMMessageBean) ceb;
				//设置attr click_best为1
				EMMessage emsg = msg.message;
				// For Easemob messages, the click_best attribute is also set on the EMMessage held
				// by the bean.
				emsg.setAttribute("click_best", "1");
			}
			//点赞消息服务器
			String msgId = ceb.getMsgId();
			NewLogUtils.d("KSZ2","","praiseClick="+msgId);
			// Without a message id nothing is marked or sent. Otherwise the bean is updated
			// locally before the server request. Then the id is stored under "room_praise", the
			// tapped view, which must be an ImageView, shows the praised icon, and the activity
			// receives the bean.
			if(!TextUtils.isEmpty(msgId )){
				ceb.zanByMe=1;//标记为已点赞
				ceb.zanNumber++;
				clickPraise(msgId);
				PreferencesUtils
				.writeString(getActivity(), "room_praise", msgId,
						msgId);
				((ImageView) v).setImageResource(R.drawable.live_zan_v);//设置为已点赞图标
				mAdapter.notifyDataSetChanged();
				((ChatStudioActivity)getActivity()).updateZanStateChanged(0, ceb);
			}
		}
		
	}

	@Override
	public void headerClick(View view, ChatMsgBaseBean bean) {
	}
	@Override
	public void activeClick(View view, ChatMsgBaseBean bean) {
		// Callers must pass either a ChatMsgEMMessageBean or a ChatMsgGeneralBean, since any other
		// bean is cast to the latter. An empty URL does nothing; otherwise the URL is decoded
		// before the web view starts with the application context.
		String url = "";
		if (bean instanceof ChatMsgEMMessageBean) {
			url = LiveRoomUtils.getStringValveFromMessage(((ChatMsgEMMessageBean)bean).message, "act_url");
		} else {
			ChatMsgGeneralBean cmgb = (ChatMsgGeneralBean) bean;
			url = cmgb.getAct_url();
		}
		NewLogUtils.d("KSZ2","","activeClick="+url);
		if (!TextUtils.isEmpty(url)) {
			url = URLDecoder.decode(url);
			ActivityUtils.startActiveWebView(getActivity().getApplicationContext(), url,"", "");
			
			NewLogUtils.d("KSZ5", "","消息点击url="+url);
		}
	}
}
