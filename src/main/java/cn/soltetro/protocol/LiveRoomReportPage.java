/*
 * Reports a chat-room log entry under the chatRoomLogReport action, sending the fields that
 * UploadLiveRoomReportData.getUploadString encodes. Nothing from the reply is kept: parserJson
 * returns an empty string whatever arrives, and setData does nothing. No cache is used, since the
 * constructor passes false and supportCacheFile returns false.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import org.json.JSONArray;

//聊天记录举报上传
public class LiveRoomReportPage extends BaseProtocolPage
{
    public static final int MSG_WHAT_OK = 4960;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 4962;
    public static final int MSG_WHAT_FAIL = 4961;

    public static final String ActionName = "chatRoomLogReport";

    private static final long serialVersionUID = 1L;

    public LiveRoomReportPage(String url, UploadLiveRoomReportData param,Handler handler, BaseFragmentActivity activity)
    {
        super(url, param, handler, activity, false);

    }

    /**
     * 是否在本地保存数据缓存文件
     */
    public boolean supportCacheFile()
    {
        return false;
    }

    @Override
    public int getMsgWhatOk()
    {

        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatError()
    {
        return MSG_WHAT_FAIL;
    }

    @Override
    public String getActionName()
    {
        return ActionName;
    }

    @Override
    public String getExtParam(Object param)
    {
        // A null param yields an empty parameter string, and an object of any other class fails
        // this cast.
        UploadLiveRoomReportData para = (UploadLiveRoomReportData) param;

        String ret = "";


        if (para != null)
        {
            ret = para.getUploadString();
        }
        return ret;
    }


    @Override
    public Object parserJson(byte[] response) {

        try
        {
            // The array is only read and converted to text. A failure here, such as a null array,
            // is caught and printed, and the result is the same empty string.
            JSONArray jsonArray = getJsonArray(response);

            jsonArray.toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    void setData(Object data) {

    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }
}
