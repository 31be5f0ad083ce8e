/*
 * Loads the praised chat-room messages with the "praiseChatRoomLog" action and turns them into
 * ChatMsgGeneralBean objects for mData. Only the first object of the response array is read, and
 * its "logs" array is mapped entry by entry with fastjson. Each bean then gets its real praise
 * count and a local flag saying whether this device already praised it, looked up in preferences.
 * An empty response or any parsing exception returns the current mData, so the caller keeps the
 * previous list instead of getting null.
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
public class GetBestMsgListPage extends BaseProtocolPage {
    public static final String ActionName = "praiseChatRoomLog";
    private static final long serialVersionUID = 1L;

    /**
     * These three codes equal those of GetChatMsgListPage, so a Handler shared by both pages sees
     * the same what values for either request.
     */
    public static final int MSG_WHAT_OK = 3920;
    public static final int MSG_WHAT_FAIL = 3921;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 3922;

    public ArrayList<ChatMsgGeneralBean> mData = new ArrayList<ChatMsgGeneralBean>();
    /**
     * Used only to read the "room_praise" preferences; when null every bean is marked as not
     * praised.
     */
    private BaseFragmentActivity activity;

    public GetBestMsgListPage(String url, UploadGetBestMsgListData param, Handler h, BaseFragmentActivity activity, boolean bDataViewPage) {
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
        UploadGetBestMsgListData upi = (UploadGetBestMsgListData) param;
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
                list = new ArrayList<ChatMsgGeneralBean>();
                JSONObject jb = jsonArray.getJSONObject(0);
                // getJSONArray throws when "logs" is absent, and the catch below turns that into a
                // return of the current mData.
                JSONArray jary = jb.getJSONArray("logs");
                for (int i = 0; i < jary.length(); i++) {
                    JSONObject jsonObj = jary.getJSONObject(i);
                    ChatMsgGeneralBean bean = JSON.parseObject(jsonObj.toString(), ChatMsgGeneralBean.class);
                    // parserMsgInfo is called only after type, zanNumber and zanByMe have been
                    // filled in for the bean.
                    bean.type = 1;
                    // 真实的赞数
                    bean.zanNumber = JsonUtils.getInt(jsonObj, "counts");
                    String zan = "";
                    if (activity != null) {
                        zan = PreferencesUtils.getString(activity, "room_praise", bean.getMsg_id(), "");//获取本地是否点过赞
                    }
                    // Any non-empty stored value counts as praised; a stored "1" gives zanByMe 1,
                    // while a missing key returns the "" default and gives 0.
                    if (!TextUtils.isEmpty(zan)) {//点过
                        bean.zanByMe = 1;
                    } else {//未点
                        bean.zanByMe = 0;
                    }
                    bean.parserMsgInfo();
                    list.add(bean);
                }
            } else {
                list = mData;
            }
        } catch (Exception e) {
            e.printStackTrace();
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
