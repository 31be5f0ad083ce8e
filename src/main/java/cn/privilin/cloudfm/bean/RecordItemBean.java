/*
 * Describes one recorded audio file kept under the app's audio folder. Stream format details and
 * decoder position counters are stored as public fields. The file name drives identity: the cache
 * key, equality and the full path are all built from fileName. delMySelf removes the file at that
 * path together with its ".info" sidecar. The delete mark is held only in memory, through
 * setIsDelete and getIsDelete.
 */
package cn.privilin.cloudfm.bean;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.LocalFileUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;

public class RecordItemBean extends GeneralBaseData implements LocalFileUtils{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to empty so getKey, getPath and equals do not start out with a null name.
	 */
	public String fileName = "";
	public String encoudOptPara;
	public String startTime;
	public String durationSeconds;
	public int size = 0;
	public String channelID;
	public String timestamp;
	public String chineseName;
	public String cbSize;
	public String wFormatTag;  //格式类型，0-不确定，1-pcm，2-aac，3-ogg，4-ra , 7-wmp3，通过播放标作标记，当为7时，开放SDK没有播放器，为非法
	public String nChannels;  //0-未知， 1-mono（单声道），2-stereo（立体声）
	public String nSamplesPerSec;  //采样频率(44100)
	public String nAvgBytesPerSec;  //比特流(64000)
	public String nBlockAlign;  
	public String wBitsPerSample;  //16 //小于5为ra，ogg，wma，mp3
	public String showEnName;
	public String showName;
	public String playbackPath = "";
	public int durationSec = 0; //时长，单位为秒
	public int errorFormat = 0; //是否是错误格式，1为错误
	public int raCurTime = 0;  //ra当前播放的时间
	public int standardWmaTime = 0;  //标准Wma播放的时间
	public int mp3Mtaint = 0;  //用户在解码MP3时在NativeAudio中会使用到，这个值可以从决策表使用个数中拿到，
	public int mp3CurTime = 0;  //MP3当前解码到哪个位置
	public int aacSample_Index = 0;
	public int aacCurTime = 0;
	public int nChannels_decoder = 0;
	public int AudioMode = 0;
	public int haveTimeStamp = 0;
	
	private boolean mIsDel = false;
	
	@Override
	public String getKey(){
		// A fileName of "a.mp3" gives the key "record_a.mp3".
		return "record_" + fileName;
	}
	
	@Override
	public boolean equals(Object o) {  
		boolean result = false;
		if (o instanceof RecordItemBean) {
			RecordItemBean d = (RecordItemBean) o;
			// Only fileName is compared, so two records with different metadata but the same name
			// count as equal.
			result = this.fileName.equals(d.fileName);
		}
		return result;  
	}

    /* 点击列表项目
     */
	@Override
	public void onClick(View e) {
		
	}

	@Override
	public String getPath() {
		return SolteTroApplication.gFileFolderAudio + "/" + fileName;
	}

	@Override
	public String getName() {
		String fileName = "";
		if(TextUtils.isEmpty(this.fileName)){
			fileName = "";
		}else{
			// Splits on the platform separator and keeps the last piece, so "sub/a.mp3" yields
			// "a.mp3"; a name without separators comes back unchanged.
			String str[] = this.fileName.split(File.separator);
			fileName = str[str.length - 1];
		}
		return fileName;
	}

	@Override
	public void setIsDelete(boolean isDel) {
		this.mIsDel = isDel;
	}
	
	@Override
	public boolean getIsDelete(){
		return mIsDel;
	}
	
	@Override
	public void delMySelf() {
		File f = new File(getPath());
		if(f.exists()){
			f.delete();
			// The sidecar check sits inside the existence check, so the ".info" file is removed
			// only when the audio file itself was found; delete results are not checked.
			File ext = new File(getPath() + ".info");
			if(ext.exists()){
				ext.delete();
			}
		}
	}
	
}
