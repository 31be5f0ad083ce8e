/*
 * Runs one live-room chat session: it loads the room configuration from the app server, logs the
 * user into the Easemob chat service, joins the room's group and passes chat traffic to up to
 * three UI handlers (activity, room and zhuboHandler). entryChatRoom starts the flow; with no
 * configData it only requests the configuration, whose reply on mHandler (6810/6812) fills
 * configData and forwards that code to the activity handler, so entry has to be called again to go
 * on. With configData it registers the incoming-message receiver, adds the connection listener,
 * asks for chat user info and either logs in (success reaches getData through mHandler 11875) or
 * calls getData at once, which joins the group on a worker thread and sets conversation. Outgoing
 * text and pictures go through Easemob and are also posted to the app server by sendMsgToService.
 * release clears conversation, pending handler messages, the receiver, the listener and the
 * session flags, and destory also drops the shared instance.
 */
package cn.privilin.cloudfm.liveroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChatRoomMemberPage;
import cn.soltetro.protocol.ChatUserInfoPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.GetChatRoomConPage;
import cn.soltetro.protocol.GuestData;
import cn.soltetro.protocol.LiveRoomReportPage;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.SendChatGroupMessagePage;
import cn.soltetro.protocol.UpChatGroupMessageParam;
import cn.soltetro.protocol.UpChatRoomMemberData;
import cn.soltetro.protocol.UpChatUserInfoData;
import cn.soltetro.protocol.UpFilePage;
import cn.soltetro.protocol.UploadLiveRoomReportData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveRoomManager {
	/**
	 * Counts join notices seen by the receiver; it goes up by one per accepted notice and is reset
	 * to 0 by release.
	 */
	public int roomPresonNum = 0;// 房间聊天人数
	private static LiveRoomManager instance;
	private GetChatRoomConPage getChatRoomConPage;
	private ChatUserInfoPage chatInfoPage = null;
	private Context mContext;
	/**
	 * Room configuration; most methods read configData.group_id without a null check, so it must
	 * be set (by setGetChatRoomConData or a 6810/6812 reply) before entry, sending or leaving.
	 * Each non-empty reply replaces it and an empty reply sets it to null.
	 */
	public GetChatRoomConData configData;
	/**
	 * Page size for loading older group messages from the local database.
	 */
	private static final int pagesize = 20;
	/**
	 * Set by getData once the group is joined; it is null before that and after release, and the
	 * send paths check for null before using it.
	 */
	private EMConversation conversation;
	EMMessage message;

	private Handler activityHandler;
	private Handler liveRoomHandler;
	private Handler zhuboHandler;
	private IOnChatRoomConUpdate onChatRoomConUpdate;
	private UpFilePage upFilePage = null;

	/**
	 * Taken from UserManager in loginRoom and from the server user info in the 1340 reply;
	 * sendText, sendPic and sendSensitive refuse to send while it is "2", and release resets it to
	 * "1".
	 */
	private String user_status = "1";// 2 = 禁言
	/**
	 * Becomes true only after joinGroup returns in getData; entryChatRoom and release set it back
	 * to false.
	 */
	private boolean isJoin = false;

	public LiveRoomManager(Context c) {
		this.mContext = c;
	}

	public void setOnChatRoomConUpdataListener(IOnChatRoomConUpdate updata) {
		this.onChatRoomConUpdate = updata;
	}

	/**
	 * Lazily builds the single instance; the Context given on later calls is ignored, so the first
	 * caller's context is kept until destory.
	 */
	public static LiveRoomManager getInstance(Context c) {
		if (instance == null) {
			instance = new LiveRoomManager(c);
		}
		return instance;
	}

	public interface IOnChatRoomConUpdate {
		void onUpdate();
	}

	/**
	 * These helpers drop the message without error when no handler has been registered for that
	 * target.
	 */
	private void sendActivityNotifyEmptyMessage(int msgid) {
		if (activityHandler != null) {
			activityHandler.sendEmptyMessage(msgid);
		}
	}

	/**
	 * Needs configData to be set.
	 */
	public String getChatRoomId() {
		return configData.group_id;
	}

	private void sendActivityNotifyMessage(Message message) {
		if (activityHandler != null) {
			activityHandler.sendMessage(message);
		}
	}

	// 释放资源
	public void release() {
		// Clearing conversation first makes send callbacks that finish after leaving return early
		// instead of touching the old conversation.
		conversation = null;
		/** 网络返回的UI消息 */
		if (activityHandler != null) {
			// Pending result messages of these codes are removed from each handler so that no
			// stale result reaches the UI after the room is left.
			activityHandler.removeMessages(10873);
			activityHandler.removeMessages(10874);
			activityHandler.removeMessages(11877);
			activityHandler.removeMessages(11878);
			activityHandler.removeMessages(11876);
			activityHandler.removeMessages(11880);
		}
		if (mHandler != null) {
			mHandler.removeMessages(1342);
			mHandler.removeMessages(1340);
			mHandler.removeMessages(1341);
			mHandler.removeMessages(11875);
			mHandler.removeMessages(11876);
		}
		if (liveRoomHandler != null) {
			liveRoomHandler.removeMessages(10871);
			liveRoomHandler.removeMessages(10872);
			liveRoomHandler.removeMessages(10882);
		}

		if (zhuboHandler != null) {
			zhuboHandler.removeMessages(10871);
			zhuboHandler.removeMessages(10872);
			zhuboHandler.removeMessages(10882);
		}

		// Both exit calls still read configData, which release leaves in place; the Easemob exit
		// itself runs later on its own thread.
		exitRoomFromEasemob();
		exitRoomToServer();
		this.unregisterRecMessageReceiver();
		// The listener is removed and the field nulled so that the next addConnectListener
		// registers a fresh one.
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		connectionListener = null;
		// 释放
		roomPresonNum = 0;
		user_status = "1";
		isJoin = false;

	}

	// 销毁
	public static void destory() {
		// Releasing first and then clearing the field makes the next getInstance build a new
		// manager with the caller's Context.
		if (instance != null) {
			instance.release();
		}
		// 释放单利
		instance = null;
	}

	/**
	 * Picks the first non-empty logo in this order: the album logo of the configured radio, the
	 * album logo of the radio now playing, the configured radio's own logo, then the logo of
	 * whatever is playing. Example: with no configured album and a playing RadioData whose album
	 * logo is "a", it returns "a". configData must be non-null, and the last step needs
	 * getCurPlayData to return an object.
	 */
	public String getLogoUrl() {
		String logo = "";
		// 拿节目的图片
		if (configData.radioData != null
				&& configData.radioData.album != null) {
			logo = ((AlbumData) configData.radioData.album).logo;
		}
		// 拿节目里面的图片
		if (TextUtils.isEmpty(logo)) {
			RadioData mRadioData = null;
			GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
			if (data instanceof RadioData) {
				mRadioData = (RadioData) data;
			}
			if (mRadioData != null && mRadioData.album != null) {
				logo = ((AlbumData) mRadioData.album).logo;
			}
		}

		// 拿配置里电台的图片
		if (TextUtils.isEmpty(logo) && configData.radioData != null
				&& !TextUtils.isEmpty(((RadioData) configData.radioData).logo)) {
			logo = ((RadioData) configData.radioData).logo;
		}
		// 拿播放图片
		if (TextUtils.isEmpty(logo)) {
			logo = PlayManager.getInstance().getCurPlayData().logo;
		}
		return logo;
	}

	public void addActivityNotifyHandler(Handler handler) {
		this.activityHandler = handler;
	}

	public void addRoomNotifyHandler(Handler handler) {
		this.liveRoomHandler = handler;
	}

	public void sendRoomNotifyMessage(Message message) {
		if (liveRoomHandler != null) {
			liveRoomHandler.sendMessage(message);
		}
	}

	public void sendRoomNotifyEmptyMessage(int msgid) {
		if (liveRoomHandler != null) {
			liveRoomHandler.sendEmptyMessage(msgid);
		}
	}

	public void addZhuboNotifyHandler(Handler handler) {
		this.zhuboHandler = handler;
	}

	public void sendZhuboNotifyMessage(Message message) {
		if (zhuboHandler != null) {
			zhuboHandler.sendMessage(message);
		}
	}

	public void entryChatRoom() {
		// 开始聊天
		if (configData == null) {
			// Only the configuration request happens here; the caller has to call entryChatRoom
			// again after the activity handler gets 6810 or 6812.
			requestLiveConfig();
		} else {
			isJoin = false;
			registerRecMessageReceiver();
			addConnectListener();
			// 获取聊天室用户信息
			requestUserInfo();
			// 登进去
			loginRoom();
		}
	}

	/**
	 * Only runs for a logged-in user: when isLoginByYouTing is true the uid is the register name
	 * with an empty tpf, otherwise the third-party tpf and id are sent. The reply arrives on
	 * mHandler as 1340 or 1341.
	 */
	private void requestUserInfo() {
		UserManager um = UserManager.getInstance();
		if (um.isLogin()) {
			if (um.isLoginByYouTing()) {

				NewLogUtils.d("KSZ2", "", "优听登录");
				UpChatUserInfoData uData = new UpChatUserInfoData();
				uData.tpf = "";
				uData.uid = um.getRegisterName();
				chatInfoPage = new ChatUserInfoPage("", mHandler, null);
				chatInfoPage.refresh(uData);
			} else {
				NewLogUtils.d("KSZ2", "", "第三方登录登录");
				UpChatUserInfoData uData = new UpChatUserInfoData();
				uData.tpf = um.gettpf();
				uData.uid = um.getThirdId();
				chatInfoPage = new ChatUserInfoPage("", mHandler, null);
				chatInfoPage.refresh(uData);
			}
		}
	}

	/**
	 * Missing cached chat credentials stop the flow here; the 1340 reply of requestUserInfo later
	 * supplies them and logs in. With credentials, a live connection goes straight to getData,
	 * otherwise login is called.
	 */
	private void loginRoom() {
		UserManager um = UserManager.getInstance();
		user_status = um.getHXUserStatus();
		if (TextUtils.isEmpty(um.getHXUserName())
				|| TextUtils.isEmpty(um.getHXUserPassword())) {
			NewLogUtils.d("KSZ2", "", "没有环信用户信息");
		} else {
			NewLogUtils.d("KSZ2", "", "有环信用户信息userName="
					+ um.getHXUserName());
			if (EMChatManager.getInstance().isConnected()) {
				// 如果已经连接
				NewLogUtils.d("KSZ2", "", "已连接,并去获取数据");
				getData();
			} else {
				NewLogUtils.d("KSZ2", "", "未连接，去登录");
				login(um.getHXUserName(), um.getHXUserPassword());
			}
		}
	}

	/**
	 * Both callbacks post to mHandler so the follow-up runs on that handler's thread: success
	 * (11875) continues to getData, while an error (11876) shows a toast through mHandler and is
	 * also forwarded to the activity handler. Blank name or password does nothing.
	 */
	private void login(String userName, String userPwd) {
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
			NewLogUtils.d("KSZ2", "", "开始登录环信 userName=" + userName);
			EMChatManager.getInstance().login(userName, userPwd, new EMCallBack() {
				@Override
				public void onSuccess() {
					mHandler.sendEmptyMessage(11875);
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					mHandler.sendEmptyMessage(11876);
					sendActivityNotifyEmptyMessage(11876);
				}
			});
		}
	}

	/**
	 * The group calls are blocking network calls that can throw EaseMobException, so the whole
	 * join runs on a new thread. Every group the server lists is left first, leaving the account
	 * in this room's group only; then the join is recorded (isJoin, server "enter" report,
	 * activity 11878), stored messages are synced and the conversation is sent to the room and
	 * zhuboHandler as 10871/108711. Any failure sends 10872 to the room and 11880 to the activity,
	 * and isJoin stays false if joinGroup itself failed.
	 */
	private void getData() {
		if (TextUtils.isEmpty(configData.group_id)) {
			NewLogUtils.d("KSZ2", "", "获取数据:房间号不存在");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 如果有环信群，退出
						List<EMGroup> grouplist = EMGroupManager.getInstance().getGroupsFromServer();
						if (grouplist != null) {
							for (EMGroup group : grouplist) {
								if (group != null) {
									String groupid = group.getGroupId();
									EMGroupManager.getInstance().exitFromGroup(groupid);
								}
							}
						}

						// 加入群
						EMGroupManager.getInstance().joinGroup(configData.group_id);
						isJoin = true;
						joinRoomToServer();
						// activity通知
						sendActivityNotifyEmptyMessage(11878);
						// 获取群
						EMChatManager.getInstance().getGroup(configData.group_id);
						// 发进入房间透传
						sendCmdMessage("IntoGroup");
						NewLogUtils.d("KSZ2", "", "加入房间成功chat_room_id="
								+ configData.group_id);
						// 获取会话
						conversation = EMChatManager.getInstance().getConversation(configData.group_id);
						NewLogUtils.d("KSZ2", "", "获取数据成功chat_room_id="
								+ configData.group_id);
						NewLogUtils.d("KSZ2", "", "len="
								+ conversation.getMsgCount());
						LiveRoomUtils.syncPariseMsg(mContext,
								conversation.getAllMessages());
						// 发透传
						sendCMDmsg("透传消息");
						Message msg = new Message();
						msg.what = 10871;
						msg.arg1 = 108711;
						msg.obj = conversation;
						sendRoomNotifyMessage(msg);
						Message zhuboMsg = new Message();
						zhuboMsg.what = 10871;
						zhuboMsg.arg1 = 108711;
						zhuboMsg.obj = conversation;
						sendZhuboNotifyMessage(zhuboMsg);
					} catch (EaseMobException e) {
						e.printStackTrace();
						NewLogUtils.d("KSZ2", "", "加入房间或者获取数据异常="
								+ e.getMessage());
						sendRoomNotifyEmptyMessage(10872);
						sendActivityNotifyEmptyMessage(11880);
					}
				}
			}).start();
		}
	}

	/**
	 * Loads one page from the database only when fewer messages are in memory than stored and
	 * fewer than pagesize. Example: 5 in memory and 100 stored loads up to 20 messages older than
	 * the first one in memory; with none in memory msgId stays null.
	 */
	protected void onConversationInit() {
		// 获取当前conversation的所有message
		List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		if (msgCount < conversation.getAllMsgCount()
				&& msgCount < pagesize) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			conversation.loadMoreGroupMsgFromDB(msgId, pagesize);
		}
	}

	/**
	 * User type "5" makes sendMsg set act_type "0" and send through Easemob even in a verified
	 * room; the false flag keeps it off the app server.
	 */
	public void sendCMDmsg(String content) {
		sendMsg(content, "5", false);
	}

	public boolean isBen(){
		return "2".equals(user_status);
	}
	
	/**
	 * The user type comes from the chat name, register name and configuration, and the text is
	 * also posted to the app server.
	 */
	public void sendText(String content) {
		if ("2".equals(user_status)) {
			CommUtils.showToast(mContext, "你已被禁言");
		} else {
			String user_type = "" + LiveRoomUtils.getSendUserType(UserManager.getInstance().getHXUserName(),
					UserManager.getInstance().getRegisterName(), configData);
			sendMsg(content, user_type, true);
		}
	}
	
	/**
	 * Returns photo, name and sex in that order. A null obj or a GuestData gives the current
	 * user's chat profile, a DjData gives its own fields, and any other type gives three empty
	 * strings.
	 */
	private  String[] getSendObj(Object obj){
		String[] str = new String[3];
		String photo ="";
	    String name ="";
	    String sex ="";
	    if(obj == null){
	    	photo = UserManager.getInstance().getChatPhoto();
            name = UserManager.getInstance().getChatName();
            sex = UserManager.getInstance().getChatSex();
	    }else{
	    	 if (obj instanceof DjData) {
	             DjData data = (DjData) obj;
	             photo = data.getHeadPhoto();
	             name = data.name;
	             sex = data.sex;
	         } else if (obj instanceof GuestData) {
	        	 photo = UserManager.getInstance().getChatPhoto();
	             name = UserManager.getInstance().getChatName();
	             sex = UserManager.getInstance().getChatSex();
	         }
	    }
	    str[0] = photo;
	    str[1] = name;
	    str[2] = sex;
		return str;
	}

	/**
	 * Needs a live connection, a joined conversation, a room id and an existing regular file;
	 * otherwise nothing happens. In a room whose verify is "1" the receipt is "picture_receiver"
	 * instead of the group id.
	 */
	public void sendPic(final File file) {
		if ("2".equals(user_status)) {
			CommUtils.showToast(mContext, "你已被禁言");
		} else {
			if (EMChatManager.getInstance().isConnected()
					&& conversation != null
					&& !TextUtils.isEmpty(configData.group_id)
					&& file != null && file.exists() && !file.isDirectory()) {
				final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
				message.setChatType(EMMessage.ChatType.GroupChat);
				ImageMessageBody imageMessageBody = new ImageMessageBody(file);
				message.addBody(imageMessageBody);
				String act_type ="";
                String act_name = "";
                String  act_url = "";
                String  act_end ="";
                Object userObj  = LiveRoomUtils.getSendUserObj(
                        UserManager.getInstance().getHXUserName(),
                        UserManager.getInstance().getRegisterName(), configData);
                String user_type = "" + LiveRoomUtils.getSendUserType(userObj);
                final String msg_id = LiveRoomUtils.createMsgIdToService(Long.toString(System.currentTimeMillis()));
                final String[] objs = getSendObj(userObj);
                LiveRoomUtils.creatSendMessageExt(message, user_type,act_type,act_name,act_url,act_end,msg_id,objs[0],objs[1],objs[2]);
                if("1".equals(configData.verify)){
            		message.setReceipt("picture_receiver");
            	}else{
            		message.setReceipt(configData.group_id);
            	}
                message.status = EMMessage.Status.SUCCESS;
				// Stores the id of the newest message sent by this user under "newMsgIdFromMe".
				PrefUtils.setPrefString(mContext, "newMsgIdFromMe", msg_id);
				// On success the remote URL, image size and secret are posted as JSON to the app
				// server (sta "1" in a verified room, else "0"), then the message is added locally
				// and only the room handler is told (10871/108714); an error sends 10872/108714.
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
							@Override
							public void onSuccess() {
								ImageMessageBody boby = (ImageMessageBody) message.getBody();
								String url = boby.getRemoteUrl();

								JSONObject jo = new JSONObject();
								BitmapFactory.Options op = new BitmapFactory.Options();
								op.inJustDecodeBounds = true;
								// With inJustDecodeBounds set the file is only measured, so
								// outWidth and outHeight hold the size and the returned bitmap is
								// normally null; the null check covers both cases.
								Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), op);
								int width = op.outWidth;
								int height = op.outHeight;
								if (bitmap != null) {
									bitmap.recycle();
								}
								jo.put("img_url", url);
								jo.put("width", width);
								jo.put("height", height);
								jo.put("secret", boby.getSecret());
								String sta;
								if (configData != null	&& configData.verify != null && configData.verify.equals("1")) {
									sta = "1";
								} else {
									sta = "0";
								}
								sendMsgToService(message, jo.toString(), ""
										+ LiveRoomUtils.getSendUserType(
												UserManager.getInstance()
														.getHXUserName(),
												UserManager.getInstance()
								.getRegisterName(),
												configData), msg_id, sta,objs);
								if (conversation == null) {
									return; // the room was left (release) before the send ended
								}
								conversation.addMessage(message);
								Message msg = new Message();
								msg.what = 10871;
								msg.arg1 = 108714;
								msg.obj = conversation;
								sendRoomNotifyMessage(msg);
							}

							@Override
							public void onProgress(int progress, String status) {
							}

							@Override
							public void onError(int code, String reason) {
								Message msg = new Message();
								msg.what = 10872;
								msg.arg1 = 108714;
								sendRoomNotifyMessage(msg);
							}
						});
			}

		}
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * content must be non-null; it is trimmed and a blank result sends nothing. Every non-blank
	 * message is added to the local conversation and announced to the room and zhuboHandler as
	 * 10871/108714, whether or not it goes through Easemob.
	 */
	public void sendMsg(String content, String u_type, boolean isSendToService) {
		NewLogUtils.d("KSZ2", "", "发送消息");
		String s = content.trim();
		if (EMChatManager.getInstance().isConnected() && conversation != null
				&& !TextUtils.isEmpty(configData.group_id)) {
			// 当前时间戳
			String curTime = Long.toString(System.currentTimeMillis());
			if (s.length() > 0) {
				// 创建一条文本消息，如果是游客或者嘉宾，添加extent
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				NewLogUtils.d("KSZ2", "", "创建消息id="
						+ message.getMsgId());
				// 如果是群聊，设置chattype,默认是单聊
				message.setChatType(EMMessage.ChatType.GroupChat);
				// 设置消息body
				TextMessageBody txtBody = new TextMessageBody(s);
				
				message.addBody(txtBody);

				String act_type ="";
                String act_name = "";
                String  act_url = "";
                String  act_end ="";
                String msg_id = LiveRoomUtils.createMsgIdToService(curTime);
                String user_type  = u_type;
                if("5".equals(user_type)){
                	 act_type = "0";
                }
                Object obj = LiveRoomUtils.getSendUserObj(UserManager.getInstance().getHXUserName(),
                        UserManager.getInstance().getRegisterName(), configData);
                
                String[] str =getSendObj(obj);
                LiveRoomUtils.creatSendMessageExt(message, user_type,act_type,act_name,act_url,act_end,msg_id,str[0],str[1],str[2]); 
                // 设置消息接收者
				message.setReceipt(configData.group_id);
				message.status = EMMessage.Status.SUCCESS;
				// Easemob delivery happens only outside verified rooms or for user type "5".
				// Example: in a room with verify "1", a type "1" text is not sent through Easemob;
				// it is shown locally and, when isSendToService is true, posted to the server with
				// sta "1".
				if (configData == null || configData.verify == null || !configData.verify.equals("1") || "5".equals(user_type)) {
					PrefUtils.setPrefString(mContext, "newMsgIdFromMe", msg_id);
					EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
								@Override
								public void onError(int code, String reason) {
									NewLogUtils.d("KSZ2", "", "发送失败");
									Message msg = new Message();
									msg.what = 10872;
									msg.arg1 = 108714;
									sendRoomNotifyMessage(msg);
								}

								@Override
								public void onProgress(int progress, String status) {
								}

								@Override
								public void onSuccess() {
									NewLogUtils.d("KSZ2", "", "发送成功");
									if (conversation == null) {
										return; // the room was left (release) before the send ended
									}
									EMMessage message2 = conversation.getLastMessage();
									NewLogUtils.d("KSZ2", "", "last msgid="
											+ message2.getMsgId());
								}
							});
				}
				conversation.addMessage(message);
				Message msg = new Message();
				msg.what = 10871;
				msg.arg1 = 108714;
				msg.obj = conversation;
				sendRoomNotifyMessage(msg);
				Message zhuboMsg = new Message();
				zhuboMsg.what = 10871;
				zhuboMsg.arg1 = 108714;
				zhuboMsg.obj = conversation;
				sendZhuboNotifyMessage(zhuboMsg);
				if (isSendToService) {
					String sta;
					if (configData != null && configData.verify != null && configData.verify.equals("1")) {
						sta = "1";
					} else {
						sta = "0";
					}
					// 发送给服务器
					sendMsgToService(message, s, user_type, msg_id, sta,str);
				}
			}
		}
	}

	/**
	 * userInfo must hold photo, name and sex as built by getSendObj. cmt is the local time in
	 * "yyyy-MM-dd HH:mm:ss", and rtp is "0" for text, "1" for an image and left unset otherwise;
	 * the server reply returns to mHandler as 730 or 731, which only log.
	 */
	private void sendMsgToService(EMMessage message, String content,
			String user_type, String msg_id, String sta,String[] userInfo) {
		UserManager.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		UpChatGroupMessageParam param = new UpChatGroupMessageParam();
		param.crd = configData.group_id;
		param.cui = UserManager.getInstance().getHXUserName();
		param.cup =userInfo[0];
		param.cun = userInfo[1];
		param.cus = userInfo[2];
		param.cmi = content;
		param.cmt = df.format(new Date());
		param.cmd = msg_id;
		param.ust = user_type;
		param.sta = sta;
		// 消息的类型
		if (message.getBody() instanceof TextMessageBody) {
			param.rtp = "0";
		} else if (message.getBody() instanceof ImageMessageBody) {
			param.rtp = "1";
		}
		SendChatGroupMessagePage page = new SendChatGroupMessagePage(null, param,mHandler,null);
		page.refresh(param);
	}

	/**
	 * Builds a receive-type message that never goes through Easemob. It is shown only in this room
	 * (11881, marked "sensitive_head"), stored on the server with sta "4", and reported as a
	 * sensitive word. A muted user is refused as in sendText.
	 */
	public void sendSensitive(String sStr) {
		if ("2".equals(user_status)) {
			CommUtils.showToast(mContext, "你已被禁言");
		} else if (!TextUtils.isEmpty(sStr)) {
			// 消息
			EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setChatType(EMMessage.ChatType.GroupChat);
			TextMessageBody txtBody = new TextMessageBody(sStr);
			message.addBody(txtBody);
			String msg_id = LiveRoomUtils.createMsgIdToService(Long.toString(System.currentTimeMillis()));
	          Object obj = LiveRoomUtils.getSendUserObj(UserManager.getInstance().getHXUserName(),
	                  UserManager.getInstance().getRegisterName(), configData);
	          String[] str = getSendObj(obj);
			LiveRoomUtils.creatSendMessageExt(message, "1","","","","",msg_id,str[0],str[1],str[2]);
	  		message.setAttribute("sensitive_head", "sensitive");
			message.setReceipt(configData.group_id);
			message.status = EMMessage.Status.SUCCESS;
			Message msg = new Message();
			msg.what = 11881;
			msg.obj = message;
			sendRoomNotifyMessage(msg);
			// 发送给服务器
			String user_type = "" + LiveRoomUtils.getSendUserType(UserManager.getInstance().getHXUserName(),
					UserManager.getInstance().getRegisterName(), configData);
			sendMsgToService(message, sStr, user_type, msg_id, "4",str);
			// 接口上报敏感词
	        UploadLiveRoomReportData param = new UploadLiveRoomReportData();
	        String msgid = "";
	        String msgbody = "";
	        String roomid = "";
	        String type = "敏感词";
	        if (!TextUtils.isEmpty(msg_id)) {
	            msgid = msg_id;
	        }
	        if (!TextUtils.isEmpty(sStr)) {
	            msgbody = sStr;
	        }
	        if (!TextUtils.isEmpty(configData.group_id)) {
	            roomid = configData.group_id;
	        }
	        param.cmd = msgid;
	        param.rpc = msgbody;
	        param.crd = roomid;
	        param.rpn = type;
	        LiveRoomReportPage liveRoomReportPage = new LiveRoomReportPage(null, param, null, null);
	        liveRoomReportPage.refresh(param);
		}
	}

	/**
	 * Runs on a new thread and only when connected with a room id: the local conversation is
	 * cleared, the room group is left, then any other group the server still lists. An exception
	 * ends the remaining steps and is only printed.
	 */
	public void exitRoomFromEasemob() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (EMChatManager.getInstance().isConnected()
							&& configData != null
							&& !TextUtils.isEmpty(configData.group_id)) {
						// 发离开房间透传
						sendCmdMessage("LeaveGroup");
						EMChatManager.getInstance().clearConversation(configData.group_id);
						EMGroupManager.getInstance().exitFromGroup(configData.group_id);
						
						List<EMGroup> grouplist = EMGroupManager.getInstance().getGroupsFromServer();
						if (grouplist != null) {
							for (EMGroup group : grouplist) {
								if (group != null) {
									String groupid = group.getGroupId();
									EMGroupManager.getInstance().exitFromGroup(groupid);
								}
							}
						}
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Errors from unregisterReceiver are ignored, so release may call this when nothing is
	 * registered.
	 */
	private void unregisterRecMessageReceiver() {
		try {
			if (recMessageBroadcastReceiver != null) {
				mContext.unregisterReceiver(recMessageBroadcastReceiver);
				recMessageBroadcastReceiver = null;
			}
		} catch (Exception e) {
		}
	}

	private RecMessageBroadcastReceiver recMessageBroadcastReceiver;

	/**
	 * A new receiver is created on each entry, replacing the one of an earlier entry. Priority 5
	 * orders it among receivers of the ordered new-message broadcast.
	 */
	private void registerRecMessageReceiver() {
		unregisterRecMessageReceiver();
		recMessageBroadcastReceiver = new RecMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		// From API 33 a receiver for app broadcasts must say whether it is exported (34 enforces it).
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(recMessageBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(recMessageBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * Loads up to pagesize messages older than msgId into the conversation; a blank id does
	 * nothing, and conversation must already be set.
	 */
	public void loadMoreMsg(String msgId) {
		if (!TextUtils.isEmpty(msgId)) {
			conversation.loadMoreGroupMsgFromDB(msgId, pagesize);
		}
	}

	/**
	 * abortBroadcast stops lower-priority receivers from getting the ordered broadcast, even for
	 * messages this class then ignores. Messages with user type "5" are control notices: act_type
	 * "2" refreshes the user info (which may change user_status), "1" reloads the configuration,
	 * and anything else is handled as a room message.
	 */
	private class RecMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			String username = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			if (message == null) {
				return;
			}
			// 如果是群聊消息，获取到group id
			if (message.getChatType() == EMMessage.ChatType.GroupChat)
				username = message.getTo();
			String user_type = LiveRoomUtils.getStringValveFromMessage(message, "user_type");
			String act_type = LiveRoomUtils.getStringValveFromMessage(message, "act_type");
			if (user_type != null && user_type.equals("5")&& act_type != null&& act_type.equals("2")) {
				requestUserInfo();
			} else if (user_type != null
					&& user_type.equals("5")
					&& act_type != null
					&& act_type.equals("1")) {
				// 更新活动信息
				requestLiveConfig();
			} else {
				// 如果是房间消息，刷新视图
				if (configData != null	&& username.equals(configData.group_id)) {
					LiveRoomUtils.syncPariseMsg(mContext, message);
					// 刷新
					Message msg = new Message();
					msg.what = 10871;
					msg.arg1 = 108712;
					msg.obj = conversation;
					sendRoomNotifyMessage(msg);
					Message zhuboMsg = new Message();
					zhuboMsg.what = 10871;
					zhuboMsg.arg1 = 108712;
					zhuboMsg.obj = conversation;
					sendZhuboNotifyMessage(zhuboMsg);

					// 添加推送信息给activity
					Message msg1 = new Message();
					msg1.what = 11877;
					msg1.obj = message;
					sendActivityNotifyMessage(msg1);
					// 内部
					Message msg3 = new Message();
					msg3.what = 11877;
					msg3.obj = message;
					sendRoomNotifyMessage(msg3);

					// A join notice (type "5", act_type "0") adds one to roomPresonNum and sends
					// 11879 only when isExistSameJoinMsg returns 0 or 1. Example: a return of 2
					// leaves the count unchanged.
					if (user_type != null && user_type.equals("5")&& act_type != null
							&& act_type.equals("0")) {
						int number = LiveRoomUtils.isExistSameJoinMsg(conversation, message);
						if (number == 0 || number == 1) {
							roomPresonNum++;
							sendActivityNotifyEmptyMessage(11879);
						}
					}
				}
			}
		}
	}

	private EMConnectionListener connectionListener;

	/**
	 * The listener is added on the first entry only. A disconnect passes its error code to the room
	 * handler as 10882.
	 */
	private void addConnectListener() {
		if (connectionListener != null) {
			return;
		}
		// The listener is kept in the field so release can remove this same object.
		EMChatManager.getInstance().addConnectionListener(connectionListener = new EMConnectionListener() {
			@Override
			public void onDisconnected(int error) {
				Message msg = new Message();
				msg.what = 10882;
				msg.arg1 = error;
				sendRoomNotifyMessage(msg);
				NewLogUtils.d("KSZ2", "", "收到账号异常通知");
			}

			@Override
			public void onConnected() {
				NewLogUtils.d("KSZ2", "", "用户连接成功");
			}
		});
	}

	public boolean isJoin() {
		return isJoin;
	}

	/**
	 * Supplying the configuration here lets entryChatRoom skip the server request and go straight
	 * to joining.
	 */
	public void setGetChatRoomConData(GetChatRoomConData data) {
		configData = data;
	}

	/**
	 * pid is the current program id from the schedule at index 0; when no program is found pid
	 * stays empty, refreshConfigData does nothing and no 6810/6812 reply comes.
	 */
	private void requestLiveConfig() {
		String pid = "";
		RadioProgramSchedulePage p1 = PlayManager.getInstance().getRadioDetails(
				0);
		if (p1 != null && p1.mData != null && p1.mData.size() > 0) {
			ProgramData data1 = p1.getCurProgram();
			if (data1 != null) {
				pid = data1.id;
			}
		}
		refreshConfigData(pid);
	}
	
	/**
	 * 获取配置文件数据
	 */
	public void refreshConfigData(String pid){
		// One page object is reused for every request so mHandler can read its mData in the
		// 6810/6812 case; its wait dialog is turned off.
		if (!TextUtils.isEmpty(pid)) {
			if (getChatRoomConPage == null) {
				getChatRoomConPage = new GetChatRoomConPage(mHandler);
				getChatRoomConPage.setShowWaitDialogState(false);
			}
			getChatRoomConPage.refresh(pid);
		}
	}

	// 加入环信房间上报至服务器
	private void joinRoomToServer() {
		// Reports the "enter" action with the user's chat profile; the reply goes to mHandler,
		// whose switch has no case for it.
		if (configData != null) {
			UserManager um = UserManager.getInstance();
			// 环信用户id
			String hxUsername = um.getHXUserName();
			ChatRoomMemberPage page = new ChatRoomMemberPage("", null, mHandler, null);
			// 创建数据
			UpChatRoomMemberData data = new UpChatRoomMemberData();
			data.crd = configData.group_id;
			data.cra = "enter";
			data.cui = hxUsername;// 用户id
			data.cun = um.getChatName();// 用户名称
			data.cup = um.getChatPhoto();// 用户名头像
			data.cus = um.getChatSex();// 用户性别
			data.tid = "1";
			page.refresh(data);
		}
	}

	// 退出房间上报至服务器
	public void exitRoomToServer() {
		// The "exit" report carries only the room and user id.
		if (configData != null) {
			String hxUsername = UserManager.getInstance().getHXUserName();
			ChatRoomMemberPage page = new ChatRoomMemberPage("", null, mHandler, null);
			// 创建数据
			UpChatRoomMemberData data = new UpChatRoomMemberData();
			data.crd = configData.group_id;
			data.cra = "exit";
			data.cui = hxUsername;// 用户id
			data.tid = "1";
			page.refresh(data);
		}
	}

	private void sendCmdMessage(String cmdAction) {
	}

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * instance, which must have one.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11875:
				NewLogUtils.d("KSZ2", "", "登录环信成功");
				getData();
				break;
			case 11876:
				NewLogUtils.d("KSZ2", "", "登录环信失败");
				CommUtils.showToast(mContext, "登录环信失败");
				break;
			// The server credentials are saved first; login is then called only if UserManager
			// still has no chat name or password.
			case 1340: {
				// 获取聊天室用户信息
				if (chatInfoPage != null && chatInfoPage.mData != null&& chatInfoPage.mData.size() > 0) {
					UserInfoData info = chatInfoPage.mData.get(0);
					String uname = info.chatroom_username;
					String upwd = info.chatroom_password;
					// 获取用户状态
					user_status = info.chatroom_status;
					NewLogUtils.d("KSZ2", "", "获取聊天室用户信息成功uname="
							+ uname + "user_status="+user_status);
					// 保存环信用户信息
					CommUtils.writeHuanXinINFO(uname, upwd, "0", "0", "1");
					// 如果本地没有环信用户信息,去登录
					UserManager um = UserManager.getInstance();
					if (TextUtils.isEmpty(um.getHXUserName())
							|| TextUtils.isEmpty(um.getHXUserPassword())) {
						login(uname, upwd);
					}
				} else {
					NewLogUtils.d("KSZ2", "", "获取聊天成功室用户信息成功无数据");
				}
				break;
			}
			case 1341: {
				NewLogUtils.d("KSZ2", "", "获取聊天室用户信息失败");
			}
				break;
			// Both codes take the first returned configuration and forward the code to the
			// activity handler; an empty reply clears configData and tells no one.
			case 6810:
			case 6812:
				ArrayList<GetChatRoomConData> mData = getChatRoomConPage.mData;
				if (mData != null && mData.size() > 0) {
					configData = mData.get(0);
					sendActivityNotifyEmptyMessage(msg.what);
				} else {
					configData = null;
				}
				break;
			case 4960:{
				  //投诉上报成功，给个消息提示
				CommUtils.showToast(mContext, "举报成功");
			}
				break;
			case 730:{
				NewLogUtils.d("KSZ2", "", "发送消息到服务器成功");
				break;
			}
			case 731:{
				NewLogUtils.d("KSZ2", "", "发送消息到服务器失败");
				break;
			}
			default:
				break;
			}
		}
	};
}
