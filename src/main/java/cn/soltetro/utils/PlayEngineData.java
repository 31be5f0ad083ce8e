/*
 * Carries one item's playback settings between Android components through a Parcel. Only url_t,
 * playType_t, the five live_Channel strings, duration and recordItemBean are written; playUrlList
 * and every m_ field come back at their defaults. The Parcel constructor and CREATOR read the same
 * fields in the same order that writeToParcel writes them.
 */
package cn.soltetro.utils;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soltetro.protocol.PlayUrlData;
import cn.privilin.cloudfm.bean.RecordItemBean;

import java.util.ArrayList;

public class PlayEngineData implements Parcelable{
    
    public static final int DEAMND_TYPE = 1;
    
    public static final int LIVE_TYPE = 2;
    
    public static final int RECORD_TYPE = 3;
    
    public static final int PLAYBACK_TYPE = 4;// 在线回放地址
    
    public String url_t = "";
    
    public int playType_t;
    
    public String live_Channel_Name = "";

    public String live_Channel_EnName = "";
    
    public String live_Channel_ID = "";
    
    public String live_Channel_Logo;
    
    /**
     * After unparceling this may be null, since readString returns null for a null string that was
     * written.
     */
    public String live_Channel_RecordPath ="";// 直播录音地址，初始化为""
    
    public ArrayList< PlayUrlData>  playUrlList = new ArrayList< PlayUrlData>();

	public String m_protocol = "";

	public String m_address = "";

	public String m_port = "";

	public String m_host = "";

	public String m_path = "";

	public String m_playPara = "";

	public String m_appPath = "";

	public String m_tcUrl = "";

	public String m_shoutcastUrl = "";

	public boolean m_OrderByProtocol = false;
	
	public boolean m_HasWholeDuration = false;
	
	public String duration; //时长

	public RecordItemBean recordItemBean;

    public PlayEngineData (){

    }

    /**
     * CREATOR does not call this; it builds through the no-arg constructor and sets the fields
     * itself, so both readers must stay in step with writeToParcel.
     */
    public PlayEngineData(Parcel pl){
    	url_t = pl.readString();
    	playType_t = pl.readInt();
    	live_Channel_Name = pl.readString();
    	live_Channel_EnName = pl.readString();
    	live_Channel_ID = pl.readString();
    	live_Channel_Logo = pl.readString();
    	live_Channel_RecordPath = pl.readString();
    	duration = pl.readString();
    	// A null bean is written and read back as null; a non-null bean must be Serializable to
    	// cross the parcel.
    	recordItemBean = (RecordItemBean) pl.readSerializable();
    }
    
    public static final Parcelable.Creator<PlayEngineData> CREATOR = new Parcelable.Creator<PlayEngineData>() {
		
		@Override
		public PlayEngineData[] newArray(int size) {
			return new PlayEngineData[size];
		}
		
		@Override
		public PlayEngineData createFromParcel(Parcel pl) {
			PlayEngineData bean = new PlayEngineData();
			bean.url_t = pl.readString();
			bean.playType_t = pl.readInt();
			bean.live_Channel_Name = pl.readString();
			bean.live_Channel_EnName = pl.readString();
			bean.live_Channel_ID = pl.readString();
			bean.live_Channel_Logo = pl.readString();
			bean.live_Channel_RecordPath = pl.readString();
			bean.duration = pl.readString();
			bean.recordItemBean = (RecordItemBean) pl.readSerializable();
			return bean;
		}
	};
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format; adding or moving a field needs the same change in
		// both readers, or every later field is read out of place.
		dest.writeString(url_t);
		dest.writeInt(playType_t);
		dest.writeString(live_Channel_Name);
		dest.writeString(live_Channel_EnName);
		dest.writeString(live_Channel_ID);
		dest.writeString(live_Channel_Logo);
		dest.writeString(live_Channel_RecordPath);
		dest.writeString(duration);
		dest.writeSerializable(recordItemBean);
	}
}
