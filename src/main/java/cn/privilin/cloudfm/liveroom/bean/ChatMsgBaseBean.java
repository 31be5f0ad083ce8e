package cn.privilin.cloudfm.liveroom.bean;

import java.io.Serializable;

/**
 * 直播间聊天消息Bean，基类
 */
public abstract class ChatMsgBaseBean implements Serializable {

    /**
     * User type codes share their numbers with the message type codes below for director (0),
     * normal user (1), DJ (2), guest (3), activity (4) and time reminder (9).
     */
    public static final int UserTypeDirector = 0; // 导播
    public static final int UserTypeTxt = 1; // 普通用户
    public static final int UserTypeDj = 2; // DJ
    public static final int UserTypeGuest = 3; // 嘉宾
    public static final int UserTypeAct = 4; // 活动
    public static final int UserTypePassthrough = 5; // 其他状态透传
    public static final int UserTypeTxtTimeRemind = 9; // 时间提示

    public static final int TypeEMMsgTxtDirector = 0; // 导播
    public static final int TypeEMMsgTxt = 1; // 普通用户
    public static final int TypeEMMsgTxtDj = 2; // DJ
    public static final int TypeEMMsgTxtGuest = 3; // 嘉宾
    public static final int TypeEMMsgTxtAct = 4; // 活动
    public static final int TypeEMMsgImage = 5; // 图片
    public static final int TypeEMMsgTxtJoin = 6; // 进入直播间
    public static final int TypeEMMsgImageUser = 7; // 用户上传的图片
    public static final int TypeEMMsgTxtReward = 8; // 打赏
    public static final int TypeEMMsgTxtTimeRemind = 9; // 课表提醒
    /**
     * Equals the highest message type plus one, so it covers the ten codes 0 to 9.
     */
    public static final int TypeCount = 10;

    /* SUMMARY:
     * 用于区分消息的类型
     * 0 导播
     * 1 普通用户
     * 2 DJ
     * 3 嘉宾
     * 4 活动
     * 8 打赏
     * 9 课表
     * */
    public int type = TypeEMMsgTxt;

    /**
     * SUMMARY: 我是否对该消息点了赞
     * 该字段用作UI层显示
     */
    public int zanByMe = 0;

    /**
     * SUMMARY: 点赞数量
     */
    public int zanNumber = 0;

    public abstract String getMsgId();

    public abstract String getUserName();

    private static final long serialVersionUID = 1L;
}
