/*
 * Helpers for live-room group chat built on the EaseMob SDK. They write a fixed set of extension
 * attributes onto outgoing messages, read them back as strings or ints with type fallbacks, and
 * find a sender in the room's DJ and guest lists. The list builders walk an EMConversation, give
 * each message a numeric view type from its attributes, and merge it into a list the caller owns
 * without repeating message ids. addNewMsg also inserts a time marker after a gap of over five
 * minutes and keeps at most one type-6 entry, placed last.
 */
package cn.privilin.cloudfm.liveroom;

import android.content.Context;
import android.text.TextUtils;

import cn.soltetro.alarm.PreferencesUtils;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.GuestData;
import cn.soltetro.protocol.WeiXinGetActivityData;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgBaseBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgEMMessageBean;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveRoomUtils {
	/**
	 * 创建发送消息
	 * 
	 * @param user_type
	 *            用户类型
	 * @param act_type
	 *            活动的method
	 * @param act_name
	 *            活动名称
	 * @param act_url
	 *            活动连接
	 * @param act_end
	 *            活动是否结束
	 * @param msg_id
	 *            消息id
	 * @param photo
	 *            头像地址
	 * @param name
	 *            用户名
	 * @param sex
	 *            用户性别
	 * */
	public static void creatSendMessageExt(EMMessage message, String user_type,
			String act_type, String act_name, String act_url, String act_end,
			String msg_id, String photo, String name, String sex) {

		// These three are written as given; each attribute below is written as "" when its
		// argument is null.
		message.setAttribute(LiveRoomConstant.Attribute_userhead, photo);
		message.setAttribute(LiveRoomConstant.Attribute_username, name);
		message.setAttribute(LiveRoomConstant.Attribute_usersex, sex);

		if (act_url != null) {
			message.setAttribute(LiveRoomConstant.Attribute_act_url, act_url);
		} else {
			message.setAttribute(LiveRoomConstant.Attribute_act_url, "");
		}

		if (act_end != null) {
			message.setAttribute(LiveRoomConstant.Attribute_act_end, act_end);
		} else {
			message.setAttribute(LiveRoomConstant.Attribute_act_end, "");
		}

		if (act_name != null) {
			message.setAttribute(LiveRoomConstant.Attribute_act_name, act_name);
		} else {
			message.setAttribute(LiveRoomConstant.Attribute_act_name, "");
		}

		if (act_type != null) {
			message.setAttribute(LiveRoomConstant.Attribute_act_type, act_type);
		} else {
			message.setAttribute(LiveRoomConstant.Attribute_act_type, "");
		}
		
		if (user_type != null) {
			message.setAttribute(LiveRoomConstant.Attribute_user_type, user_type);
		} else {
			message.setAttribute(LiveRoomConstant.Attribute_user_type, "");
		}
		
		// Every message built here carries source "0".
		message.setAttribute(LiveRoomConstant.Attribute_user_src, "0");
		if (msg_id != null) {
			message.setAttribute(LiveRoomConstant.Attribute_msg_id, msg_id);
		} else {
			message.setAttribute(LiveRoomConstant.Attribute_msg_id, "");
		}

	}

	/**
	 * Returns "" for a null message or a missing attribute. An int attribute is returned as text
	 * only when it is non-negative, so an int 5 gives "5" and an int -2 gives "".
	 */
	public static String getStringValveFromMessage(EMMessage msg, String key) {
		if (msg != null) {
			try {
				return msg.getStringAttribute(key);
			} catch (EaseMobException e) {
				e.printStackTrace();

				int v = msg.getIntAttribute(key, -1);
				if (v >= 0) {
					return "" + v;
				}
			}
		}
		return "";
	}

	private static boolean isNumeric(String str) {
		// Matches digits only, including the empty string; "-3" and "1.5" fail, so callers test
		// for emptiness first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * String "12" gives 12; "-1" or "abc" keeps defaultValue. A missing or non-string attribute
	 * falls back to the int attribute, then to defaultValue. A null msg also ends at defaultValue,
	 * since both calls throw and are caught.
	 */
	public static int getIntValveFromMessage(EMMessage msg, String key,
			int defaultValue) {
		int re = defaultValue;

		try {
			String valve = msg.getStringAttribute(key);
			if (!TextUtils.isEmpty(valve)) {
				if (isNumeric(valve)) {
					re = Integer.parseInt(valve);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				re = msg.getIntAttribute(key);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return re;
	}

	/**
	 * 24-hour time in the default time zone; "" if formatting fails.
	 */
	public static String getSendTime(long tmp) {
		String time = "";
		SimpleDateFormat sd = new SimpleDateFormat("HH:mm:ss");
		try {
			time = sd.format(new Date(tmp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Only ever sets the mark; a message with no stored praise value is left unchanged.
	 */
	public static void syncPariseMsg(Context context, EMMessage message) {

		if (message != null) {
			if (!TextUtils.isEmpty(message.getMsgId())) {
				String msgId = message.getMsgId();
				String value = PreferencesUtils.getString(context,
						LiveRoomConstant.PRAISE_PREFERENCES_FILE_NAME, msgId,
						"");
				if (!TextUtils.isEmpty(value)) {
					message.setAttribute(
							LiveRoomConstant.Attribute_UI_CLICK_BEST, "1");
				}
			}
		}
	}

	public static void syncPariseMsg(Context context, List<EMMessage> message) {
		for (EMMessage msg : message) {
			syncPariseMsg(context, msg);
		}
	}

	/**
	 * DJs are matched by huanxin name before guests by phone, so a user in both lists is returned
	 * as the DjData.
	 */
	public static Object getSendUserObj(String huanxinUserName,
			String userName, GetChatRoomConData data) {
		if (data != null) {
			ArrayList<DjData> djList = data.djList;
			ArrayList<GuestData> guests = data.guests;
			// 所有的DJ 信息
			if (djList != null && !TextUtils.isEmpty(huanxinUserName)) {

				for (DjData mDjData : djList) {

					if (mDjData.huanxin != null
							&& mDjData.huanxin.equals(huanxinUserName)) {
						return mDjData;
					}
				}
			}
			// guests 所有 嘉宾
			if (guests != null && userName != null) {

				for (GuestData mGuestData : guests) {

					if (mGuestData.phone != null
							&& mGuestData.phone.equals(userName)) {
						return mGuestData;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 2 for a DJ, 3 for a guest, 1 for null or any other object.
	 */
	public static int getSendUserType(Object obj) {
		int userType = 1;
		if (obj != null) {
			if (obj instanceof DjData) {
				userType = 2;
			} else if (obj instanceof GuestData) {
				userType = 3;
			}
		}
		return userType;
	}

	public static int getSendUserType(String huanxinUserName,
			String userName, GetChatRoomConData data) {
		int userType = 1;
		if (data != null) {
			ArrayList<DjData> djList = data.djList;
			ArrayList<GuestData> guests = data.guests;
			// 所有的DJ 信息
			if (djList != null && !TextUtils.isEmpty(huanxinUserName)) {

				for (DjData mDjData : djList) {

					if (mDjData.huanxin != null
							&& mDjData.huanxin.equals(huanxinUserName)) {
						return 2;
					}
				}
			}
			// guests 所有 嘉宾
			if (guests != null && userName != null) {

				// Strips a leading bracketed prefix: "[vip]123" becomes "123", "[a]b]c" becomes
				// "b", and "[a]" becomes "" because split yields one part.
				if (userName.contains("]") && userName.startsWith("[")) {
					String[] parts = userName.split("]");
					userName = parts.length > 1 ? parts[1] : "";
				}
				for (GuestData mGuestData : guests) {

					if (mGuestData.phone != null
							&& mGuestData.phone.equals(userName)) {
						return 3;
					}
				}
			}
		}
		return userType;
	}

	public static String createMsgIdToService(String curTime) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 3; i++) {
			int num = new Random().nextInt(10);
			String randomStr = Integer.toString(num);
			sb.append(randomStr);

		}
		// curTime "123456" with digits 4, 0, 7 gives "123456407", so ids from one curTime differ
		// only in 1000 suffixes.
		String msgid = curTime + sb.toString();
		return msgid;
	}

	/**
	 * Two nulls count as equal; otherwise both cate and avn must be equal.
	 */
	public static boolean compareActive(WeiXinGetActivityData wxData1,
			WeiXinGetActivityData wxData2) {
		if (wxData1 == null && wxData2 == null) {
			return true;
		} else if (wxData1 == null || wxData2 == null) {
			return false;
		} else {
			if (wxData1.cate.equals(wxData2.cate)
					&& wxData1.avn.equals(wxData2.avn)) {
				return true;
			}
		}
		return false;
	}

	public static long getLiveRoomTmp(String roomTime) {
		long timeInMillis = -1;
		try {
			Calendar c = Calendar.getInstance();
			// Two-digit year in local time; any parse failure returns -1.
			c.setTime(new SimpleDateFormat("yy-MM-dd HH:mm:ss").parse(roomTime));
			timeInMillis = c.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeInMillis;
	}

	/**
	 * Adds DJ-side entries only: images not from user type 1 become type 5, and texts from user
	 * types 0, 2, 3 and 4 keep that number. Other messages are typed but not added. The list
	 * passed in is changed and returned.
	 */
	public static ArrayList<ChatMsgBaseBean> addOnlyDjType(
			EMConversation conversation, ArrayList<ChatMsgBaseBean> allMsgList) {

		 if (conversation != null) {
			for (int i = 0; i < conversation.getAllMsgCount(); i++) {
				ChatMsgEMMessageBean cemb = new ChatMsgEMMessageBean();
				cemb.message = conversation.getMessage(i);
				if (cemb.message != null) {

					EMMessage.Type t = cemb.message.getType();

					switch (t) {
					case IMAGE:
						int type = getIntValveFromMessage(cemb.message,
								LiveRoomConstant.Attribute_user_type, 1);

						if (type == 1) {
							cemb.type = 7;
						} else {

							cemb.type = 5;
							if (isExist(allMsgList, cemb) == -1) {
								allMsgList.add(cemb);
							}
						}
						break;
					case TXT:

						int type_1 = getIntValveFromMessage(cemb.message,
								LiveRoomConstant.Attribute_user_type, 1);

						if (type_1 == 2) {
							cemb.type = 2;
							if (isExist(allMsgList, cemb) == -1) {
								allMsgList.add(cemb);
							}
						} else if (type_1 == 3) {
							cemb.type = 3;
							if (isExist(allMsgList, cemb) == -1) {
								allMsgList.add(cemb);
							}
						} else if (type_1 == 4) {
							cemb.type = 4;
							if (isExist(allMsgList, cemb) == -1) {
								allMsgList.add(cemb);
							}
						}
						else if (type_1 == 0) {
							cemb.type = 0;
							if (isExist(allMsgList, cemb) == -1) {
								allMsgList.add(cemb);
							}
						}

					}
				}
			}
		}

		return allMsgList;
	}

	/**
	 * Returns the last matching type-6 index, since the loop does not stop at a match.
	 */
	public static int isExistSameName(ArrayList<ChatMsgBaseBean> allMsgList2,
			ChatMsgBaseBean bean) {
		int index = -1;
		for (int i = 0; i < allMsgList2.size(); i++) {
			if (allMsgList2.get(i).type == 6) {
				if (bean.getUserName().equals(
						allMsgList2.get(i).getUserName())) {
					index = i;
				}
			}
		}
		return index;
	}

	/**
	 * Matches by message id and returns the last match, or -1.
	 */
	public static int isExist(ArrayList<ChatMsgBaseBean> allMsgList2,
			ChatMsgBaseBean bean) {
		int index = -1;
		for (int i = 0; i < allMsgList2.size(); i++) {
			if (allMsgList2.get(i).getMsgId().equals(bean.getMsgId())) {
				index = i;
			}
		}
		return index;
	}

	// 查找第一条类型为6的消息
	public static int isExist(ArrayList<ChatMsgBaseBean> allMsgList2,
			int userType) {
		// Callers pass 6; the result is the first type-6 index or -1.
		int index = -1;
		for (int i = 0; i < allMsgList2.size(); i++) {

			ChatMsgBaseBean bean = allMsgList2.get(i);
			if (bean.type == 6) {
				return i;
			}

		}
		return index;
	}

	public static ArrayList<ChatMsgBaseBean> addNewMsg(
			EMConversation conversation, ArrayList<ChatMsgBaseBean> allMsgList) {

		if (conversation != null) {
			int allcount = conversation.getAllMsgCount();

			if (allcount >= 2) {

				EMMessage lastMsg = conversation.getLastMessage();
				EMMessage lastLastMsg = conversation.getMessage(allcount - 2);

				long lastMsgtime = lastMsg.getMsgTime();
				long lastLastMsgTime = lastLastMsg.getMsgTime();
				long dTime = lastMsgtime - lastLastMsgTime;

				int lastLastype = LiveRoomUtils.getIntValveFromMessage(
						lastLastMsg, LiveRoomConstant.Attribute_user_type, 1);
				int lasttype = LiveRoomUtils.getIntValveFromMessage(lastMsg,
						LiveRoomConstant.Attribute_user_type, 1);

				// 300000 ms is five minutes: messages at 0 and 301000 ms get a marker, at 0 and
				// 299000 ms they do not. A last message of user type 5 never gets one.
				if (dTime > 300000 && lasttype != 5) {
					// 重新标记
					conversation.removeMessage(lastMsg.getMsgId());

					EMMessage message = EMMessage
							.createSendMessage(EMMessage.Type.TXT);
					message.setChatType(EMMessage.ChatType.GroupChat);
					String content = "";
					content = LiveRoomUtils.getTimeMinuteSecond();
					TextMessageBody txtBody = new TextMessageBody(content);

					message.addBody(txtBody);
					// User type "9" makes the marker view type 9 below; the "-" id keeps it apart
					// from server ids.
					LiveRoomUtils.creatSendMessageExt(message, "9", "", "", "",
							"", "-" + System.currentTimeMillis(), "", "", "");

					// Re-adding lastMsg after the marker puts the marker between the two messages.
					conversation.addMessage(message);
					conversation.addMessage(lastMsg);

				}

			}

			for (int i = 0; i < conversation.getAllMsgCount(); i++) {

				ChatMsgEMMessageBean cemb = new ChatMsgEMMessageBean();

				cemb.message = conversation.getMessage(i);

				if (cemb.message != null) {

					EMMessage.Type t = cemb.message.getType();

					switch (t) {
					case IMAGE:
						int type = getIntValveFromMessage(cemb.message,
								LiveRoomConstant.Attribute_user_type, 1);
						LogUtils.d(">>>>>>>2222  " + type);
						if (type == 1) {
							cemb.type = 7;
						} else {

							cemb.type = 5;
						}
						break;
					case TXT:

						int type_1 = getIntValveFromMessage(cemb.message,
								LiveRoomConstant.Attribute_user_type, 1);
						int act_type = getIntValveFromMessage(cemb.message,
								LiveRoomConstant.Attribute_act_type, -1);
						int rtp = getIntValveFromMessage(cemb.message,
								LiveRoomConstant.Attribute_rtp, 0);

						// Texts of user type 5 become type 6 only when act_type is 0; otherwise
						// they keep the bean's default type.
						switch (type_1) {
						case 0:
							cemb.type = 0;

							break;
						case 1:
							if (rtp == 3) {
								cemb.type = 8;
							} else {
								cemb.type = 1;
							}

							break;
						case 2:
							cemb.type = 2;

							break;
						case 3:
							cemb.type = 3;

							break;
						case 5:

							if (act_type == 0) {
								cemb.type = 6;
							}

							break;
						case 4:
							cemb.type = 4;

							break;
						case 9:

							cemb.type = 9;

							break;
						default:
							break;
						}

						break;

					// Any message that is neither image nor text is shown as type 1.
					default:
						cemb.type = 1;

						break;

					}
					// 去掉之前所有类型为6的消息
					if (cemb.type == 6) {
						// A new type-6 entry replaces the first earlier one and goes to the end;
						// other entries are added only if their id is new.
						int indexcmd = isExist(allMsgList, 6);

						if (indexcmd != -1) {
							allMsgList.remove(indexcmd);
						}

						allMsgList.add(cemb);

					} else {
						int index = isExist(allMsgList, cemb);
						if (index == -1) {
							allMsgList.add(cemb);
						}
					}

				}
			}

			// [A, C6, B] becomes [A, B], and [A, C6] stays [A, C6], because a type-6 entry
			// survives only when it is last.
			if (allMsgList.size() > 1) {// 类型为6的消息只保留在最后
				ChatMsgBaseBean lastBean = allMsgList
						.get(allMsgList.size() - 1);

				while (isExist(allMsgList, 6) != -1) {
					int index = isExist(allMsgList, 6);
					allMsgList.remove(index);
				}

				if (lastBean.type == 6) {
					allMsgList.add(lastBean);
				}
			}

		}

		return allMsgList;
	}

	/**
	 * Counts conversation messages whose username matches, including the message itself if
	 * present. An empty name counts as 1 and a null conversation as 0.
	 */
	public static int isExistSameJoinMsg(EMConversation conversation,
			EMMessage message) {
		int number = 0;
		if (conversation == null) {
			return number;
		} else {
			String userName = LiveRoomUtils.getStringValveFromMessage(message,
					LiveRoomConstant.Attribute_username);
			if (TextUtils.isEmpty(userName)) {
				number = 1;
			} else {
				for (int i = 0; i < conversation.getAllMsgCount(); i++) {

					String conversationName = LiveRoomUtils
							.getStringValveFromMessage(
									conversation.getMessage(i),
									LiveRoomConstant.Attribute_username);
					if (conversationName != null
							&& conversationName.equals(userName)) {
						number++;
					}
				}
			}
		}
		return number;
	}
	
	/**
	 * Formats the current hours and minutes as "HH:mm", falling back to "00:00" on failure.
	 */
	public static String getTimeMinuteSecond() {
		// 格式化时间
		String time = "00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			Date dateStart = new Date(System.currentTimeMillis());
			time = sdf.format(dateStart);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}
