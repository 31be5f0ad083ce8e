/*
 * Adapts an Easemob EMMessage to the chat bean contract. It reads the user name and message id
 * through LiveRoomUtils under the keys "username" and "msg_id", and returns null when no message
 * is set.
 */
package cn.privilin.cloudfm.liveroom.bean;

import cn.privilin.cloudfm.liveroom.LiveRoomUtils;

import com.easemob.chat.EMMessage;

/**
 * SUMMARY: 环信消息类型的聊天消息bean
 *
 */
public class ChatMsgEMMessageBean extends ChatMsgBaseBean {

    public EMMessage message;

    @Override
    public String getUserName() {
        return message != null ? LiveRoomUtils.getStringValveFromMessage(message, "username") : null;
    }

    @Override
    public String getMsgId() {
        return message != null ? LiveRoomUtils.getStringValveFromMessage(message, "msg_id") : null;
    }
}
