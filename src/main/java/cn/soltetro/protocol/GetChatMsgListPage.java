/*
 * Loads a page of live-room chat messages with the "getChatRoomLog" action, using the upload
 * string of an UploadGetChatMsgListData as the parameter. The first object of the response array
 * supplies a "next" flag, stored in the public field next for paging. It also supplies a "logs"
 * array mapped to ChatMsgGeneralBean objects with fastjson; each bean is parsed with parserMsgInfo
 * and then marked as praised or not from local preferences. An empty response or any exception
 * returns the current mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.alarm.PreferencesUtils;
import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgGeneralBean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 获取聊天列表信息
 */
public class GetChatMsgListPage extends BaseProtocolPage {
    public static final String ActionName = "getChatRoomLog";
    private static final long serialVersionUID = 1L;

    public static final int MSG_WHAT_OK = 3920;
    public static final int MSG_WHAT_FAIL = 3921;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 3922;

    public ArrayList<ChatMsgGeneralBean> mData = new ArrayList<ChatMsgGeneralBean>();
    /**
     * True unless the last non-empty response carried "next" as the text "false"; keeps its old
     * value when the response array is null or empty.
     */
    public boolean next = true;
    private BaseFragmentActivity activity;

    public GetChatMsgListPage(String url, UploadGetChatMsgListData param, Handler h, BaseFragmentActivity activity) {
        super(url, param, h, activity, false);
        this.activity = activity;

        if (mData == null) {
            mData = new ArrayList<ChatMsgGeneralBean>();
        }
    }

    @Override
    public int getMsgWhatOk() {
        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public int getMsgWhatError() {
        return MSG_WHAT_FAIL;
    }

    @Override
    public String getActionName() {
        return ActionName;
    }

    @Override
    public String getExtParam(Object param) {
        String up = "";
        UploadGetChatMsgListData upi = (UploadGetChatMsgListData) param;
        if (upi != null) {
            up = upi.getUploadString();
        }
        return up;
    }

    @Override
    public Object parserJson(byte[] data) {
        ArrayList<ChatMsgGeneralBean> list = null;
        try {
            JSONArray jsonArray = getJsonArray(data);
            if (jsonArray != null && jsonArray.length() >= 1) {
                // Reset before the flag is read, so each non-empty response decides afresh;
                // "true", any other text or an absent key all leave it true.
                next = true;
                list = new ArrayList<ChatMsgGeneralBean>();
                if (jsonArray.length() != 0) {
                    JSONObject jb = jsonArray.getJSONObject(0);
                        /*-- 是否还有下一页 --*/
                    String nextStatus = JsonUtils.getString(jb, "next");
                    // Example: "next":"false" sets next to false, but "next":"FALSE" does not,
                    // since equals is case-sensitive.
                    if (!TextUtils.isEmpty(nextStatus) && nextStatus.equals(Boolean.toString(false))) {
                        //没有下一页
                        next = false;
                    }

                    JSONArray jary = jb.getJSONArray("logs");
                    for (int i = 0; i < jary.length(); i++) {
                        JSONObject jsonObj = jary.getJSONObject(i);
                        ChatMsgGeneralBean bean = JSON.parseObject(jsonObj.toString(), ChatMsgGeneralBean.class);
                        // Unlike GetBestMsgListPage, parserMsgInfo runs before the praise flag is
                        // set, and type and zanNumber are not assigned here.
                        bean.parserMsgInfo();
                        String zan = "";
                        if (activity != null) {
                            zan = PreferencesUtils.getString(activity, "room_praise", bean.getMsg_id(), "");//获取本地是否点过赞
                        }
                        if (!TextUtils.isEmpty(zan)) {//点过
                            bean.zanByMe = 1;
                        } else {//未点
                            bean.zanByMe = 0;
                        }
                        list.add(bean);
                    }
                }
            } else {
                list = mData;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure after next was reset still returns the current mData, so next can change
            // while the list does not.
            list = mData;
        }
        return list;
    }

    @Override
    void setData(Object o) {
        mData = (ArrayList<ChatMsgGeneralBean>) o;

    }

    @Override
    public boolean supportCacheFile() {
        return false;
    }

}
