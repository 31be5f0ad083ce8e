/*
 * Plain holder of strings for one playback: time, session, record id, record type and play URL.
 */
package cn.privilin.cloudfm.bean;

public class This_play {
    public String datetime;
    public String session_id;
    public String record_id;
    public String record_type;
    public String play_url;

}
