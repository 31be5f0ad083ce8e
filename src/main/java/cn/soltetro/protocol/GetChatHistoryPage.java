/*
 * Fetches a live room's chat history with the "getChatRoomLog" action, using the upload string of
 * an UpChatHistoryData as the request parameter. Each element of the response array becomes a
 * ChatHistoryListData in mData. Results use the 720–722 codes and are never cached to file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 获取直播间的历史聊天信息
public class GetChatHistoryPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;

    public static final int MSG_WHAT_OK = 720;
    public static final int MSG_WHAT_FAIL = 721;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 722;

    public ArrayList<ChatHistoryListData> mData;

    public GetChatHistoryPage(String url, UpChatHistoryData param, Handler h,
                              BaseFragmentActivity activity) {
        super(url, param, h, activity);
        if (mData == null) {
            mData = new ArrayList<ChatHistoryListData>();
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
        return "getChatRoomLog";
    }

    @Override
    public String getExtParam(Object param) {
        // A null param yields an empty parameter string instead of failing.
        String up = "";
        UpChatHistoryData upi = (UpChatHistoryData) param;
        if (upi != null) {
            up = upi.getUploadString();
        }
        return up;
    }

    @Override
    public Object parserJson(byte[] data) {
        JSONArray jsonArray = getJsonArray(data);
        Object ret = null;
        // A null array returns null, unlike the chat message pages, which fall back to the current
        // mData.
        if (jsonArray != null) {
            ArrayList<ChatHistoryListData> list = new ArrayList<ChatHistoryListData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mobileObj = null;
                try {
                    mobileObj = (JSONObject) jsonArray.get(i);
                    ChatHistoryListData item = new ChatHistoryListData();
                    item.parse(mobileObj);
                    list.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ret = list;
        }
        return ret;
    }

    @Override
    void setData(Object o) {
        mData = (ArrayList<ChatHistoryListData>) o;

    }

    @Override
    public boolean supportCacheFile() {
        return false;
    }

}
