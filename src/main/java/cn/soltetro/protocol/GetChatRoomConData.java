/*
 * Describes one live-room schedule entry: topic, room and program ids, start and end time texts, a
 * verification flag, and album, DJ and guest lists read from the "album", "dj" and "guest" arrays.
 * The time checks convert start_time and end_time with CommUtils.dateConverToLongTime, compare
 * them with System.currentTimeMillis, and answer false when group_id is empty. radioData is not
 * filled by parse; when the caller sets it, isAdvance and getRealPlayStartTime match p_id against
 * its programs. Two entries are equal when their p_id and group_id match.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

//获取聊天间需要的，所以电台的分类
public class GetChatRoomConData extends GeneralBaseData {

    private static final long serialVersionUID = 1L;
    public String topic;            //聊天主题
    public String live_id = "";     //直播间id
    public String start_time;            //开始时间
    public String end_time;              //结束时间
    public String group_id;
    public String p_id;             //节目id
    public String mCount;
    public String verify;         //1 需要验证 0 不需要验证

    /**
     * parse appends to these three lists without clearing them, so parsing into the same object
     * twice doubles their contents.
     */
    public ArrayList<AlbumData> albumList = new ArrayList<AlbumData>();
    public ArrayList<DjData> djList = new ArrayList<DjData>();
    public ArrayList<GuestData> guests = new ArrayList<GuestData>();//嘉宾


    public RadioData radioData;

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            // type is forced to 48 after the base parse, whatever code the JSON carried.
            type = 48;
            topic = JsonUtils.getString(jo, "topic");
            live_id = JsonUtils.getString(jo, "live_id");
            start_time = JsonUtils.getString(jo, "start_time");
            end_time = JsonUtils.getString(jo, "end_time");
            verify = JsonUtils.getString(jo, "verify");
            group_id = JsonUtils.getString(jo, "group_id");
            p_id = JsonUtils.getString(jo, "p_id");
            mCount = JsonUtils.getString(jo, "mCount");

            JSONArray ja = JsonUtils.getJSONArray(jo, "album");
            for (int i = 0; i < ja.length(); i++) {
                AlbumData temp = new AlbumData();
                albumList.add(temp);
                temp.parse(JsonUtils.getJsonArray(ja, i));
            }

            JSONArray ja1 = JsonUtils.getJSONArray(jo, "dj");
            for (int i = 0; i < ja1.length(); i++) {
                DjData temp = new DjData();
                djList.add(temp);
                temp.parse(JsonUtils.getJsonArray(ja1, i));
            }

            JSONArray ja2 = JsonUtils.getJSONArray(jo, "guest");
            for (int i = 0; i < ja2.length(); i++) {
                GuestData temp = new GuestData();
                guests.add(temp);
                temp.parse(JsonUtils.getJsonArray(ja2, i));
            }
        }

    }

    @Override
    public String getKey() {
        return null;
    }

    /**
     * For another GetChatRoomConData only p_id and group_id count, compared with TextUtils.equals
     * so that two nulls match; for any other object the base result is kept.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = super.equals(o);
        if (o != null && o instanceof GetChatRoomConData) {
            GetChatRoomConData p = (GetChatRoomConData) o;
            ret = (TextUtils.equals(p.p_id, p_id) && TextUtils.equals(p.group_id, group_id));
        }
        return ret;
    }

    /*判断直播间是否已经进入或正在进行直播*/
    public boolean checkLiveRoom() {
        // True once the room has started, with the start time inclusive, and still true after it
        // ended; with a start of 15:00, calls at 15:00 and at 18:00 both return true.
        boolean ifJump = false;
        if (!TextUtils.isEmpty(this.group_id)) {//如果是直播间
            long startLongTimeLong = CommUtils.dateConverToLongTime(this.start_time);
            long curPlayTimeLong2 = System.currentTimeMillis();
            if (curPlayTimeLong2 < startLongTimeLong) {// 未到开播时间，不跳转
                ifJump = false;
            } else {
                ifJump = true;
            }
        }
        return ifJump;
    }

    /*判断直播间是否已经结束*/
    public boolean isLiveRoomEnd() {
        // True from end_time onwards, end inclusive; at 15:59 with an end of 16:00 it returns
        // false.
        boolean ifEnd = false;
        if (!TextUtils.isEmpty(this.group_id)) {//如果是直播间
            long endLongTimeLong = CommUtils.dateConverToLongTime(this.end_time);
            long curPlayTimeLong2 = System.currentTimeMillis();
            if (curPlayTimeLong2 < endLongTimeLong) {//当前时间 小于 直播结束时间    直播间未到结束时间
                ifEnd = false;
            } else { //直播间到结束时间  直播间进入直播末跳转
                ifEnd = true;
            }
        }
        return ifEnd;
    }

    public boolean isCurTime() {
        // True only inside the closed window from start_time to end_time; both ends count as
        // current.
        boolean isCurTime = false;
        if (!TextUtils.isEmpty(this.group_id)) {//如果是直播间
            long endLongTimeLong = CommUtils.dateConverToLongTime(this.end_time);//结束时间
            long startLongTimeLong = CommUtils.dateConverToLongTime(this.start_time);//开始时间
            long curPlayTimeLong2 = System.currentTimeMillis();
            if (curPlayTimeLong2 < startLongTimeLong) {// 未到开播时间，不跳转
                isCurTime = false;
            } else if (curPlayTimeLong2 > endLongTimeLong) {
                isCurTime = false;
            } else {
                isCurTime = true;
            }
        }
        return isCurTime;
    }

    /**
     * 获取时间格式为（15:00-16:00）
     */
    public String getTimeString() {
        // Each non-empty side is reduced to HH:mm, so times of 15:00:00 and 16:00:00 give
        // "15:00-16:00"; empty values are kept as they are, and unparseable ones become "", giving
        // for example "-16:00".
        String start = this.start_time;
        if (!TextUtils.isEmpty(start)) {
            start = getHHmm(start);
        }
        String end = this.end_time;
        if (!TextUtils.isEmpty(end)) {
            end = getHHmm(end);
        }
        String mStr = start + '-' + end;
        return mStr;
    }

    /**
     * parse with a ParsePosition returns null on text not matching "yyyy-MM-dd HH:mm:ss" instead
     * of throwing, so d1.getTime() throws and the outer catch leaves res as the empty string.
     */
    private static String getHHmm(String time) {
        String res = "";
        try {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date d1 = sd.parse(time, pos);
            Date da = new Date(d1.getTime());
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                res = sdf.format(da);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // 无法解析的时间返回空串
        }
        return res;
    }

    // 是否是直播间预告的消息
    public boolean isAdvance() {
        // True when radioData has a current program whose id differs from p_id while this room's
        // time window is current.
        boolean ret = false;
        if (radioData != null && radioData.getCurPData() != null) {
            // getCurPData's result is cast to ProgramData, so it must be of that type.
            ret = !TextUtils.equals(p_id, ((ProgramData) radioData.getCurPData()).id) && isCurTime();
        }
        return ret;
    }

    /**
     * Returns the start of the first program in radioData.programList whose id equals p_id,
     * converted with the "HH:mm" pattern, and uses the first play_time entry when start_time is
     * empty; returns 0 when radioData, its list or a matching program is missing.
     */
    public long getRealPlayStartTime() {
        long time = 0;

        if (radioData != null && radioData.programList != null && radioData.programList.size() > 0) {
            for (ProgramData tt : radioData.programList) {
                if (TextUtils.equals(tt.id, p_id)) {
                    String st = tt.start_time;
                    if (TextUtils.isEmpty(st) && tt.play_time.size() > 0) {
                        st = tt.play_time.get(0).start_time;
                    }
                    time = CommUtils.dateConverToLongTime(st, "HH:mm");
                    break;
                }
            }
        }

        return time;
    }

}
