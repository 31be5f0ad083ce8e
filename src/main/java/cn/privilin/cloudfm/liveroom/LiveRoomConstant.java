/*
 * Shared constants for the live-room code. They are: action names for joining and leaving a room's
 * group, integer status codes for data loading and for EaseMob login and messages, the preference
 * file name for praise, an intent extra key, and the keys of extension attributes on chat
 * messages. All status codes differ from one another. The arg1 codes use a six-digit range apart
 * from the five-digit codes.
 */
package cn.privilin.cloudfm.liveroom;

public class LiveRoomConstant {
	/**
	 * 加入直播间（群组）
	 * */
	public static final String ACTION_INTO_GROUP="IntoGroup";
	/**
	 * 离开直播间（群组）
	 * */
	public static final String ACTION_LEAVE_GROUP="LeaveGroup";
	/**
	 * 获取文本数据成功
	 * */
	public static final int HANLDER_NOTIFY_GETDATA_SUCESS=10871;
	/**
	 *  获取失败
	 * */
	public static final int HANLDER_NOTIFY_GETDATA_FAIL=10872;
	
	/**
	 * 从服务器获取失败
	 * */
	public static final int HANLDER_NOTIFY_GETDATA_FROMSERVER_FAIL=10874;
	/**
	 *  从服务器获取成功
	 * */
	public static final int HANLDER_NOTIFY_GETDATA_FROMSERVER_SUCESS=10873;
	/**
	 *  无法连接网络
	 * */
	public static final int HANLDER_NOTIFY_CONNECT_ERR=10882;
	
	//重新获取数据,arg1的参数类型
	public static final int HANLDER_NOTIFY_GETDATA_ARG1_GET=108711;
	/**
	 * Second arg1 value of the group above; new arg1 values must stay distinct from these.
	 */
	public static final int HANLDER_NOTIFY_GETDATA_ARG1_RECIVER=108712;

	/**
	 * 显示自己发言的信息
	 * */
	public static final int HANLDER_NOTIFY_MYMSG_SEND=10892;	

	/**
	 * Belongs with the six-digit arg1 values, not with the five-digit codes around it.
	 */
	public static final int HANLDER_NOTIFY_GETDATA_ARG1_SEND = 108714;

	/**
	 * 文件保存的名称
	 * */
	public static final String PRAISE_PREFERENCES_FILE_NAME = "room_praise";
	/**
	 * easemob login success
	 * */
	public static final int HANLDER_EASE_LOGIN_SUCESS = 11875;
	/**
	 * easemob login fail
	 * */
	public static final int HANLDER_EASE_LOGIN_FAIL = 11876;
	/**
	 * Join failure code, numbered after the message codes below, so new codes must avoid 11875 to
	 * 11881.
	 */
	public static final int HANLDER_EASE_JOIN_FAIL = 11880;
	/**
	 * HANLDER_RECIVE_MESSAGE
	 * */
	public static final int HANLDER_RECIVE_MESSAGE = 11877;

	public static final int HANLDER_JOIN_MESSAGE = 11878;

	public static final int HANLDER_RECIVE_JOINMSG = 11879;

	public static final int HANLDER_NOTIFY_ADDDATA = 11881;

	public static final String INTENT_INTO_LIVEROOM_CONFIG = "config";


	/**
	 * Keys of message extension attributes; creatSendMessageExt writes most of them and the
	 * get...ValveFromMessage helpers read them, so changing a value breaks reading messages
	 * already sent.
	 */
	public static final String Attribute_msg_id= "msg_id";
	public static final String Attribute_act_url= "act_url";
	public static final String Attribute_act_type= "act_type";
	public static final String Attribute_act_end= "act_end";
	public static final String Attribute_act_name= "act_name";
	public static final String Attribute_user_type= "user_type";
	public static final String Attribute_userhead= "userhead";
	public static final String Attribute_username= "username";
	public static final String Attribute_usersex= "usersex";
	public static final String Attribute_user_src= "src";
	/**
	 * Only read here: a text message whose user type is 1 and whose rtp is 3 gets view type 8.
	 */
	public static final String Attribute_rtp= "rtp";
	/**
	 * Set to "1" locally by syncPariseMsg when the praise preference file holds a value for the
	 * message id.
	 */
	public static final String Attribute_UI_CLICK_BEST= "click_best";
	public static final String Attribute_UI_SENSITIVE_HEAD= "sensitive_head";
	
	
}
