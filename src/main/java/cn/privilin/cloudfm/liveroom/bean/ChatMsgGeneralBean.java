/*
 * Holds one chat message delivered as plain string fields and derives its display type from them.
 * Callers fill the fields through the setters; the inherited type stays at its plain-user default
 * until parserMsgInfo runs. parserMsgInfo reads rtp and user_type, and for image and activity
 * messages it parses msg_info as JSON to fill img_url or the act fields. Identity rests on msg_id,
 * which both getMsgId and equals use, while getUserName returns the nickname with its anonymous
 * fallback.
 */
package cn.privilin.cloudfm.liveroom.bean;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  直播间聊天消息Bean，常规类型
 */
public class ChatMsgGeneralBean extends ChatMsgBaseBean {

    private static final long serialVersionUID = 1L;

    private String msg_info;
    private String username;
    private String msg_index;
    private String msg_time;
    private String usersex;
    private String usernickname;
    private String msg_id;
    private String userphoto;
    private String user_type;
    private String act_type;
    private String act_name;
    private String act_url;
    private String rtp;

    /**
     * A null body is replaced with an empty string on first read, so this getter never returns
     * null; parserMsgInfo reads the field directly and does not get this substitution.
     */
    public String getMsg_info() {
        if (msg_info == null)
            msg_info = "";
        return msg_info;
    }

    public void setMsg_info(String msg_info) {
        this.msg_info = msg_info;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMsg_index() {
        return msg_index;
    }

    public void setMsg_index(String msg_index) {
        this.msg_index = msg_index;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getUsersex() {
        return usersex;
    }

    public void setUsersex(String usersex) {
        this.usersex = usersex;
    }

    public String getUsernickname() {
        // A null or empty nickname gives the fixed label "匿名"; otherwise the value is trimmed, so
        // " Tom " shows as "Tom". A nickname of only spaces is not empty and trims to "".
        return TextUtils.isEmpty(usernickname) ? "匿名" : usernickname.trim();
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    /* ------- 扩展字段 ------*/

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getAct_type() {
        return act_type;
    }

    public void setAct_type(String act_type) {
        this.act_type = act_type;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getAct_url() {
        return act_url;
    }

    public void setAct_url(String act_url) {
        this.act_url = act_url;
    }

    public String getRtp() {
        return rtp;
    }

    public void setRtp(String rtp) {
        this.rtp = rtp;
    }

    /**
     * Sets type from rtp first and from user_type second. For example, rtp "1" with user_type "1"
     * gives TypeEMMsgImageUser and takes img_url from the JSON body, while rtp "2" gives
     * TypeEMMsgTxtAct and overwrites act_name, act_type and act_url from the body.
     */
    public void parserMsgInfo() {
        // Resets to the plain-user type, so repeat calls and rtp values other than 1, 2 or 3 start
        // from a known default.
        type = ChatMsgBaseBean.TypeEMMsgTxt;
        int rpt = CommUtils.convert2int(getRtp()); // RTP内容（1:图片，2：活动，3：打赏）

        if (rpt != 0) {
            // Reward messages return before msg_info is parsed, so their body need not be JSON.
            if (rpt == 3) {
                /*
                * SUMMARY:
                *  rpt==3为打赏消息
                * */
                type = ChatMsgBaseBean.TypeEMMsgTxtReward;
                return;
            }

            try {
                // If the body is not valid JSON the constructor throws and the catch only logs, so
                // type keeps the plain-user value set above.
                JSONObject jb = new JSONObject(msg_info);
                if (rpt == 1) {
                    if (TextUtils.equals(user_type, "1")) {
                        type = TypeEMMsgImageUser;
                    }else {
                        type = TypeEMMsgImage;
                    }
                    img_url = JsonUtils.getString(jb, "img_url");
                }else if (rpt == 2) {
                    type = TypeEMMsgTxtAct;
                    act_name = JsonUtils.getString(jb, "act_name");
                    act_type = JsonUtils.getString(jb, "act_type");
                    act_url = JsonUtils.getString(jb, "act_url");
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            /* USER_TYPE 1：普通用户
             * 2：dj
             * 3：嘉宾
             * 4：活动账号*/
            int userType = CommUtils.convert2int(user_type);
            // Only an rtp that converts to 0 reaches this branch; user_type 1, or any value
            // outside 0 to 4, keeps the plain-user type.
            if (userType == 2) {
                type = TypeEMMsgTxtDj;
            }else if (userType == 3) {
                type = TypeEMMsgTxtGuest;
            }else if (userType == 4){
                type = TypeEMMsgTxtAct;
            } else if (userType == 0) {
                type = ChatMsgBaseBean.TypeEMMsgTxtDirector;
            }
        }
    }

    private String img_url;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    @Override
    public String getUserName() {
        return getUsernickname();
    }

    @Override
    public String getMsgId() {
        return msg_id;
    }

    /**
     * Two general beans are equal when their msg_id strings match, and two null ids also count as
     * equal; any other object is compared by identity through Object.equals.
     */
    @Override
    public boolean equals(Object clone) {
        if (clone instanceof ChatMsgGeneralBean) {
            return TextUtils.equals(msg_id, ((ChatMsgGeneralBean) clone).msg_id);
        }
        return super.equals(clone);
    }
}
