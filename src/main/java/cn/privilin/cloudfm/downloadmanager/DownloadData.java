/*
 * Manages one download task built from a program item and reports its progress to the UI. The
 * constructors choose id, name, url, type and a save path that no existing ".mp3"/".aac" file
 * already uses, then create the folder and pass the item to DownloadCacheManager. start() runs a
 * low-priority worker thread that calls startDownload for ordinary files or startDownloadPlayBack
 * for type 2 playlists, retrying after negative results. Both write into a ".tmp" file and rename
 * it when finished. isRunning is the shared flag the worker polls and stop()/stopAndDel() clear,
 * while curSize/fileSize carry resume state across retries and restarts.
 */
package cn.privilin.cloudfm.downloadmanager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ObjectCountPage;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.protocol.UpObjectCountData;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.HttpProtocolThread;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlaybackEngine;
import cn.soltetro.utils.ToDownloadData;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.SolteTro_M3u8List;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

@SuppressLint("UseValueOf")
public class DownloadData extends BaseData
{
	public boolean mIsDelete ;
	private static final long serialVersionUID = 1L;
	/**
	 * Final names end in ".mp3" for ordinary downloads and ".aac" for playback; ".tmp" and ".data"
	 * are appended to savePath, so "x.mp3" has working file "x.mp3.tmp" and side file
	 * "x.mp3.data".
	 */
	private static final String ExtDownFile = ".mp3" ;
	private static final String ExtDownFlvFile = ".aac" ;
	private static final String ExtTmpFile = ".tmp" ;
	private static final String ExtGFile = ".data" ;
	/**
	 * For ordinary downloads this counts bytes already written and becomes the Range start; for
	 * type 2 it counts playlist segments finished, so a retry resumes at that segment.
	 */
	public int curSize = 0 ;
	/**
	 * Total bytes for ordinary downloads, segment count for type 2; stays 0 until a length is
	 * known, which keeps isDownloadComplete false.
	 */
	public int fileSize = 0 ;
	public String showSize = "" ;
	private String savePath = "" ;
	public String saveFloder = "" ;
	/**
	 * Cooperative stop signal: download loops check it before each read or segment, and
	 * stop()/stopAndDel() clear it from other threads.
	 */
	private boolean isRunning = false ;
	/**
	 * Set only when a running task is stopped with deletion, so the worker removes the temp and
	 * ".data" files after it exits.
	 */
	private boolean isStopAndDelete ;
	private String saveAACPath ="" ;
	/**
	 * Retry limit for start(): recount becomes 1, 2, 3 after successive failures, and breaking at
	 * 3 means at most three attempts.
	 */
	private static final int MAXCOUNT = 3 ;
	/**
	 * Handler message codes sent through sendMsg2UI, where arg1 carries curSize and arg2 carries
	 * this task's index.
	 */
	public static final int MsgWhatStart = 1000 ;
	public static final int MsgWhatCompleted = 1001 ;
	public static final int MsgWhatDownloadInfo = 1002 ;
	public static final int MsgWhatFailed = 1003 ;
	public static final int MsgWhatStoped = 1004 ;
	public static final int MsgWhatGetFileLengthFailed = 1005 ;
	public static final int MsgWhatNOSpage = 1006 ;
	DownloadData param = null ;
	public int type = -1 ;
	private boolean isWaiting = true ;
	/**
	 * Delivered as arg2 of every UI message so the handler can tell which task it refers to.
	 */
	public int index  = -1 ;
	private int recount = 0 ;
	/**
	 * Running sum of frame timestamps from writeFile; produce turns it into the duration written
	 * in the header and resets it.
	 */
	private int flvStandardTimeStamp = 0;
	private int timestamp = 0 ;
	private byte[] flvRealFile = null;
    /**
     * Chunk size in bytes for copying each playlist segment into the temp file.
     */
    private static final int PLAYBACKLENGTH = 40960; 
	// 类型： 0 广播剧 1 专辑 2 电台 回放 
	public DownloadData(GeneralBaseData data)
	{
		// Album details gathered here are passed to SetMessage with the target folder.
		AlbumMessageData albummsg = new AlbumMessageData() ;
		String rtp = "";
		
		// Single items go straight into the download root, so the folder is empty.
		if (data instanceof AodData)
		{
			AodData d = (AodData) data ;
			id = d.id ;
			name = d.name ;
			url = d.download_url ;
			saveFloder = "" ;
			type = 0 ;
			showSize = d.size ;
		}
		else if (data instanceof ChaptersData)
		{
			ChaptersData d = (ChaptersData) data ;
			id = d.id ;
			name = d.name ;
			url = d.download_url ;
			// Chapters are grouped in a folder named after their album; the trailing separator is
			// kept through toFolderSegment.
			saveFloder = d.album.name + File.separator ;
			showSize = d.size ;
			type = 1 ;
			
			albummsg.id = d.album.id ;
			// The album's play picture is preferred; the plain logo is the fallback when it is
			// empty.
			if(TextUtils.isEmpty(d.album.play_pic))
				albummsg.logo = d.album.logo ;
			else
				albummsg.logo = d.album.play_pic ;
			
			albummsg.url = d.album.url ;
			
			// Only chapter items set rtp, so only they send a download count below.
			rtp = "chapter";//日志
		}
		else if (data instanceof ProgramData)
		{
			ProgramData d = (ProgramData) data ;
			id = d.id ;
			name = d.name ;
			url = d.playback_url ;
			// No separator is appended here, so the radio name comes directly before the file
			// name: radio "A" and program "B" give path + "AB.mp3".
			saveFloder = d.radio.name ;
			showSize = "" ;
			type = 2 ;
		}
		else if (data instanceof ToDownloadData)
		{
			ToDownloadData d = (ToDownloadData) data ;
			id = d.id ;
			name = d.name ;
			url = d.url ;
			saveFloder = d.albumName + File.separator ;
			showSize = d.size ;
			type = 1 ;
			
			albummsg.id = d.albumId ;
			albummsg.logo = d.albumLogo ;
			albummsg.url = d.albumUrl ;
		}
		String path = FileUtils.getDownloadPath() ;
		// Folder and file names are sanitized before they are joined, so a name like "a/b" yields
		// the file "a_b.mp3" rather than a subfolder.
		saveFloder = toFolderSegment(saveFloder) ;
		String fileName = toPathSegment(name) ;
		savePath = path + saveFloder + fileName  + ExtDownFile ;
		saveAACPath = path + saveFloder + fileName  + ExtDownFlvFile ;
		// Both extensions are checked so the .mp3 and .aac names share one number. If "song.mp3"
		// exists, "song(1).mp3"/"song(1).aac" is tried next, then "(2)"; i advances only on the
		// second line.
		int i = 1 ;
		while(true)
		{
			File file = new File(savePath);
			if (file.exists() || new File(saveAACPath).exists())
			{
				savePath = path + saveFloder + fileName + "(" + i + ")" + ExtDownFile ;
				saveAACPath = path + saveFloder + fileName + "(" + (i++) + ")" + ExtDownFlvFile ;
			}
			else
				break ;
		}
		// The target folder must exist before the temp file is opened there later.
		CommUtils.makesureFileExist(path + saveFloder) ;
		if(saveFloder!=null){
			albummsg.SetMessage(path + saveFloder);
		}
		// Called after the suffix loop so the item is stored against the final, unique save path.
		DownloadCacheManager.saveGData(data, savePath) ;
		
		// Reports a "download_count" event with the item id and record type; playback items do not
		// send one.
		if(!TextUtils.isEmpty(rtp)){
			//回放不用加下载日志
			UpObjectCountData upObjectCountData = new UpObjectCountData() ;
			upObjectCountData.rid = data.id ;
			upObjectCountData.cot = "download_count" ;
			upObjectCountData.rtp = rtp;//记录类型
			//需要计数			
			new ObjectCountPage(null).refresh(upObjectCountData.getUploadString()) ;//发送下载记录
		}
	}
	
	/**
	 * 重载一个构造函数，第一个参数表示具体要被下载的数据
	 * 第二个参数表示当下内容的数据信息
	 * 和上面的方法区别在于将回放的路径做了区分用为加入到我的回放路径中被使用
	 * @param data 下载的具体数据
	 * @param radioData 当下的信息
	 */
	public DownloadData(GeneralBaseData data, RadioData radioData)
	{
		// Same flow as the first constructor, except that program items use a phone-friendly name,
		// a folder named after radioData, and the separate program download root. No download
		// count is sent.
		AlbumMessageData albummsg = new AlbumMessageData() ;
		String path = FileUtils.getDownloadPath() ;
		if (data instanceof AodData)
		{
			AodData d = (AodData) data ;
			id = d.id ;
			name = d.name ;
			url = d.download_url ;
			saveFloder = "" ;
			type = 0 ;
			showSize = d.size ;
		}
		else if (data instanceof ChaptersData)
		{
			ChaptersData d = (ChaptersData) data ;
			id = d.id ;
			name = d.name ;
			url = d.download_url ;
			saveFloder = d.album.name + File.separator ;
			showSize = d.size ;
			type = 1 ;
			
			albummsg.id = d.album.id ;
			albummsg.logo = d.album.logo ;
			albummsg.url = d.album.url ;
		}
		else if (data instanceof ProgramData)
		{
			ProgramData d = (ProgramData) data ;
			id = d.id ;
			name = d.getDownLoadName() ;//得到能够手机兼容的文件名称
			url = d.playback_url ;
			showSize = "" ;
			type = 2 ;
			
			// Without radioData, saveFloder keeps its "" initial value and the file lands directly
			// in the program download root.
			if(radioData != null){
				saveFloder = radioData.name + File.separator ;
				albummsg.id = radioData.id ;
				albummsg.logo = radioData.logo ;				
			}
						
			// Replaces the root only for type 2, after the branch, so other types still use the
			// general download path.
			path = FileUtils.getProgramDownloadPath() ;
		}
		saveFloder = toFolderSegment(saveFloder) ;
		String fileName = toPathSegment(name) ;
		savePath = path + saveFloder + fileName  + ExtDownFile ;
		saveAACPath = path + saveFloder + fileName  + ExtDownFlvFile ;
		int i = 1 ;
		while(true)
		{
			File file = new File(savePath);
			if (file.exists() || new File(saveAACPath).exists())
			{
				savePath = path + saveFloder + fileName + "(" + i + ")" + ExtDownFile ;
				saveAACPath = path + saveFloder + fileName + "(" + (i++) + ")" + ExtDownFlvFile ;
			}
			else
				break ;
		}
		CommUtils.makesureFileExist(path + saveFloder) ;		
		if(saveFloder != null){
			albummsg.SetMessage(path + saveFloder);
		}
		DownloadCacheManager.saveGData(data, savePath) ;
	}
	
	
	/**
	 * Turns a name into one safe path element: both slash kinds become "_", and "." or ".." become
	 * "_" or "__", so the name cannot step into another directory. Null passes through.
	 */
	private static String toPathSegment(String s)
	{
		if (s == null)
			return s ;
		String r = s.replace('/', '_').replace('\\', '_') ;
		if (r.equals(".") || r.equals(".."))
			r = r.replace('.', '_') ;
		return r ;
	}
	
	/**
	 * Strips one trailing separator, sanitizes the rest, then restores it: "Album/" stays
	 * "Album/", "x/y/" becomes "x_y/". Empty or null input is returned unchanged.
	 */
	private static String toFolderSegment(String folder)
	{
		if (TextUtils.isEmpty(folder))
			return folder ;
		boolean dir = folder.endsWith(File.separator) ;
		String n = dir ? folder.substring(0, folder.length() - File.separator.length()) : folder ;
		return toPathSegment(n) + (dir ? File.separator : "") ;
	}
	
	public void setIsWaiting(boolean isWaiting)
	{
		this.isWaiting = isWaiting ;
	}
	
	public boolean getIsWaiting()
	{
		return isWaiting ;
	}
	
	public boolean running()
	{
		return isRunning ;
	}
	
	/**
	 * Requires a known total, so a fresh task at 0/0 counts as not complete; for type 2 it
	 * compares segment counts.
	 */
	public boolean isDownloadComplete()
	{
		return fileSize > 0 && curSize >= fileSize ;
	}
	
	
	public String getSavePath()
	{
		return savePath ;
	}

	public String getSaveAACPath() {
		return saveAACPath;
	}


	private String getSaveTempPath()
	{
		return getSavePath() + ExtTmpFile ;
	}
	
	private String getSaveGPaht()
	{
		return getSavePath() + ExtGFile ;
	}

	/**
	 * Moves the temp file to the final name; callers ignore the result, which is only logged.
	 */
	private boolean renameToDownloadComplete(String newFileName)
	{
		File f1 = new File(getSaveTempPath());
		File f2 = new File(newFileName);
		boolean ret = f1.renameTo(f2) ;
		LogUtils.DebugLog("DownloadData renameToDownloadComplete tmp: " + getSaveTempPath()) ;
		LogUtils.DebugLog("DownloadData renameToDownloadComplete savePath: " + savePath) ;
		LogUtils.DebugLog("DownloadData renameToDownloadComplete ret: " + ret) ;
		return ret;
	}
	
	/**
	 * When already finished, it only re-reports completion and registers the file (the .aac path
	 * for playback). Otherwise the isRunning check keeps a second worker from starting while one
	 * is active.
	 */
	public void start(final Handler handler, final DownloadData param,final PlaybackEngine backEngine)
	{
		if(isDownloadComplete()){//已经下载
			sendMsg2UI(handler, param, MsgWhatCompleted, curSize, fileSize) ;
			//回放模式特殊处理
			if(param.type == 2){
				//直播回放  直接加入aac文件
				DownLoadRecordManager.getInstance().add(saveAACPath) ;
			} 
			else {
				DownLoadRecordManager.getInstance().add(savePath) ;
			}
		}
		else
		{
			//正式下载
			if (!isRunning)
			{
				recount = 0 ;
				isRunning = true ;
				new Thread(){
					public void run() 
					{
						// Runs at low priority so downloading does not compete with the UI.
						CommUtils.setThreadPriorityLow() ;
						while(true)
						{
							int ret;
							 if(param.type == 2){
								//电台回放时 调用该函数
								 ret = startDownloadPlayBack(handler,param,backEngine) ;
							}
							else {									
								//正常数据 该函数即可
								ret = startDownload(handler,param) ;
							}
							//返回值小于0：表示出错，等待一会这里重新下载一次
							if (ret >= 0 || isDownloadComplete())
							{
								return ;
							}
							else
							{
								try
								{
									// Waits 3 s before retrying so transient network errors have
									// time to clear.
									Thread.sleep(3000) ;								
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								if(++recount >= MAXCOUNT){
									break ;
								}	
								// Failing paths clear isRunning, and both download loops poll it,
								// so it is set again before the next attempt.
								isRunning = true ;
							}
						}						
					};
				}.start() ;			
			}
		}
	
	}

	
	/**
	 * Only clears the flag; the worker notices at its next check and sends MsgWhatStoped itself.
	 */
	public void stop()
	{
		if (isRunning)
		{
			isRunning = false ;
		}
	}
	
	/**
	 * While running, deletion is left to the worker so files are not removed under an open handle;
	 * when idle, the temp and ".data" files are deleted immediately.
	 */
	public void stopAndDel()
	{
		if (isRunning)
		{
			isRunning = false ;
			isStopAndDelete = true ;
		}
		else
		{
			FileUtils.deleteFileOrPath(getSaveTempPath()) ;
			FileUtils.deleteFileOrPath(getSaveGPaht()) ;
		}
	}
	
	/**
	 * Opens the temp file in append mode, so segments from a retried playback attempt follow those
	 * already saved. A null result makes the first segment write throw, which the caller reports
	 * as a failure.
	 */
	private FileOutputStream createFile(){
		FileOutputStream fosRecord = null ;
			try {
				fosRecord = new FileOutputStream(getSaveTempPath(), true);
				CommUtils.makesureFileExist(getSaveTempPath()) ;
			} catch (FileNotFoundException e) {
				LogUtils.PST(e) ;				
			}
		return fosRecord ;
	}
	
	/**
	 * flv->h5
	 * 
	 * @param frame
	 * @param metaLen 
	 * @param firstByte 
	 * @param timeStamp 
	 * @param fosRecord
	 */
	public void writeFile(byte[] frame, int metaLen, int firstByte,int timeStamp,FileOutputStream fosRecord) {
		// Writes one FLV audio tag: type 8, 24-bit big-endian data size, 24-bit timestamp, then
		// four zero bytes, the first data byte and the frame.
		if (fosRecord != null) {
			try {
				fosRecord.write(8);
				// Frame data size
				byte[] framesize = new byte[3];
				int temp = metaLen;
				// Big-endian split of the low 24 bits: metaLen 0x012345 becomes bytes 01 23 45.
				for (int j = framesize.length - 1; j > -1; j--) {
					framesize[j] = Integer.valueOf(temp & 0xFF).byteValue();
					temp = temp >> 8;
				}
				fosRecord.write(framesize);
				// Timestamps are cumulative: three calls with timeStamp 26 write 26, 52 and 78 (00
				// 00 4E). Only the low 24 bits are written.
				flvStandardTimeStamp += timeStamp;
				// Time stamp
				byte[] timeHeader = new byte[3];

				temp = flvStandardTimeStamp;
				for (int j = timeHeader.length - 1; j > -1; j--) {
					timeHeader[j] = Integer.valueOf(temp & 0xFF).byteValue();
					temp = temp >> 8;

				}
				fosRecord.write(timeHeader);
				// stream id
				fosRecord.write(0);
				fosRecord.write(0);
				fosRecord.write(0);
				// Extrainfo
				fosRecord.write(0);
				fosRecord.write(firstByte);

				fosRecord.write(frame);

				byte[] metainsize = new byte[4];

				// The trailing 4 bytes give the FLV previous-tag size, an 11-byte header plus
				// data, so metaLen should count firstByte and the frame.
				temp = metaLen + 11;
				for (int j = metainsize.length - 1; j > -1; j--) {
					metainsize[j] = Integer.valueOf(temp & 0xFF).byteValue();
					temp = temp >> 8;
				}
				fosRecord.write(metainsize);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Turns the temp data into the .aac file: header, then flvRealFile, then the temp bytes, then
	 * deletes the temp. With no timestamps it only deletes the temp.
	 */
	private void produce(FileOutputStream fosRecord,PlaybackEngine backEngine){
		  
	        File recordFile;
	        FileInputStream fis = null;
	        DataInputStream din = null;
	        FileOutputStream recordput = null;
	        
	        try {

				if (fosRecord != null) {
					// The temp stream is closed before being read back so all appended bytes are
					// on disk.
					fosRecord.close();
					LogUtils.d("getSaveTempPath() " + getSaveTempPath());
					recordFile = new File(getSaveTempPath());
					fis = new FileInputStream(recordFile);
					din = new DataInputStream(fis);
					recordput = new FileOutputStream(getSaveAACPath(), true);

					// Duration in seconds as the hex form of its IEEE-754 double bits: 90000 ms
					// gives 90.0, which is "4056800000000000".
					String duration = Long.toHexString(Double
							.doubleToLongBits((double) flvStandardTimeStamp / 1000));
					LogUtils.d("flvStandardTimeStamp() "+flvStandardTimeStamp);
					if (flvStandardTimeStamp != 0) {
						byte[] hexDur = backEngine.hexStringToBytes(duration);
						flvStandardTimeStamp = 0;
						recordput.write(backEngine.GetFlvStandardHeader(hexDur));			
						recordput.write(flvRealFile);
						long fileLen = recordFile.length();
						while (true) {
							byte[] buf;
							// Copies in 1024-byte chunks; the final partial chunk is sized to the
							// bytes left and ends the loop.
							if (fileLen < 1024) {
								buf = new byte[(int) fileLen];
								din.read(buf);
								recordput.write(buf);
								break;
							} else {
								buf = new byte[1024];
								fileLen -= 1024;
								if (din.read(buf) == -1)
									break;
								recordput.write(buf);
							}
						}
						if (recordFile.exists()) {
							recordFile.delete();
						}
									
					} else {
						recordFile = new File(getSaveTempPath());
						if (recordFile.exists()) {
							recordFile.delete();
						}
					}
					if(fis != null){
						fis.close();
					}
					if(din != null){
						din.close();
					}
					if(recordput != null){
						recordput.close();
					}
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			}
	        
	}
	
	
	/**
	 * Playback download: fetches the playlist, lists its segment URLs and appends each segment to
	 * the temp file. Messages report done/total segments, and the finished file is renamed to the
	 * .aac path.
	 */
	@SuppressLint("UseValueOf") private int startDownloadPlayBack(Handler handler, DownloadData param,PlaybackEngine backEngine){
		FileOutputStream fosRecord = createFile();
		Vector<SolteTro_M3u8List> iM3uUrlItems = new Vector<SolteTro_M3u8List>();
		InputStream is = null ;
		int ret = 0 ;
		sendMsg2UI(handler, param, MsgWhatStart, 0, 0) ;
		LogUtils.d("DownloadData startDownload url " + url) ;
		try
		{
			int totalTime = 0;
			HttpURLConnection mycon = (HttpURLConnection) new URL(url).openConnection();
			mycon.setConnectTimeout(30000);
			mycon.setReadTimeout(30000);
			mycon.setInstanceFollowRedirects(true);
			int code = mycon.getResponseCode();//获得存储的信息
			// The playlist body is read whole into memory, so a positive Content-Length is
			// required; otherwise the attempt ends with -1.
			if(code==HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK)
			{
				int size = mycon.getContentLength() ;
				LogUtils.DebugLog("DownloadData getFileLength size: " + size + " curSize " + curSize) ;
				if (size > 0)
				{ 
					is = mycon.getInputStream() ;//获得流数据

					//得到的数据写入缓冲区中
					byte[] urlContent = new byte[size];  
					DataInputStream inputStream = new DataInputStream(is);
					inputStream.readFully(urlContent);  
					
					//**将m3u8的文件读取完全放在内存中 
					String url_Content = new String(urlContent);  
					
					//**解析获得文件中的ts文件信息
					String tempString2 = "";
					 InputStream inputStreamParaContent = new ByteArrayInputStream(url_Content.toString().getBytes());
						InputStreamReader readContent = new InputStreamReader(inputStreamParaContent);
						BufferedReader readContent1 = new BufferedReader(readContent);
						double tsTimeStamp = 0.0 ;
					while ((tempString2 = readContent1.readLine()) != null)
					{							
						// Lines containing "#" are tags; other lines are segment URIs. Blank lines
						// may be added as items but are skipped by the empty check in the download
						// loop.
						if(tempString2.indexOf("#") >= 0){		    				
		    				if(CommUtils.existIgnoreCase(tempString2,"#EXTINF")){
		    					int time = tempString2.indexOf(":");
		        				// The text after ':' minus its last character is parsed:
		        				// "#EXTINF:10.0," gives 10.0. If that yields 0, the full remainder
		        				// is parsed as an int instead.
		        				tsTimeStamp = CommUtils.StringToDouble(tempString2.substring(time + 1, tempString2.length()-1));
		        				if(tsTimeStamp == 0) {
		        					tsTimeStamp = CommUtils.convert2int(tempString2.substring(time + 1, tempString2.length()));
	    						}
		    				}
		    				
							if(CommUtils.existIgnoreCase(tempString2,"#EXT-X-ENDLIST")){
							}
		    			}
						else 
						{
							// Duplicate URIs are dropped, and each kept item takes the duration of
							// the latest #EXTINF line.
							if(!HttpProtocolThread.sameDataM3u8(tempString2,iM3uUrlItems)){
								SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
								tmpItem.M3u8FileID = tempString2;
								tmpItem.timeStamp = tsTimeStamp;
								totalTime += tsTimeStamp;
								iM3uUrlItems.addElement(tmpItem);
							}	
						}
					}
					if(is != null){
						is.close(); 
					}		      
					if(inputStream!=null){
						inputStream.close();
					}
					if(mycon!=null){
						mycon.disconnect() ; 
					}   
								
					// The total is a segment count, and the loop starts at curSize, so a retry
					// skips segments already appended.
					fileSize = iM3uUrlItems.size();
					LogUtils.d("DownloadData 发出文件个数 :" + fileSize);
					int loop = curSize;
					
					sendMsg2UI(handler, param, MsgWhatDownloadInfo, curSize, iM3uUrlItems.size()) ;
					for(; loop<iM3uUrlItems.size(); loop++)
					{ 
						// Checked before each segment; a stop returns 0 so start() does not retry,
						// and deferred deletion happens here.
						if (!isRunning)
						{
							if (!isRunning)
							{
								sendMsg2UI(handler, param, MsgWhatStoped, 0, 0) ;
							}
							isRunning = false ;
							if (isStopAndDelete)
							{
								FileUtils.deleteFileOrPath(getSaveTempPath()) ;
								FileUtils.deleteFileOrPath(getSaveGPaht()) ;
							}
							return ret;
						}							
						SolteTro_M3u8List tmpItem = iM3uUrlItems.get(loop);
						if (!TextUtils.isEmpty(tmpItem.M3u8FileID))
						{
							String totalUrlString=null ;
							// Absolute URIs are used as they are. Relative ones are joined to the
							// playlist URL up to its last '/': ".../live/a.m3u8" with "seg1.ts"
							// gives ".../live/seg1.ts".
							if(CommUtils.existIgnoreCase(tmpItem.M3u8FileID,"http://") || CommUtils.existIgnoreCase(tmpItem.M3u8FileID,"https://")){
								totalUrlString =tmpItem.M3u8FileID ;
							} else {
								totalUrlString = "";
								int count = url.lastIndexOf("/");
								if(count >= 0){								
									totalUrlString = url.substring(0, count);
								}		
								totalUrlString = totalUrlString + "/" + tmpItem.M3u8FileID;
							}
							LogUtils.d("DownloadData totalUrlString" + totalUrlString);
								URL url = new URL(totalUrlString);
								HttpURLConnection hc = (HttpURLConnection) url.openConnection();
								hc.setInstanceFollowRedirects(true);
								int code1 = hc.getResponseCode();//获得存储的信息
								LogUtils.d("DownloadData code"+code1); 
								if(code1==HttpURLConnection.HTTP_PARTIAL || code1== HttpURLConnection.HTTP_OK){
									int rangeSize = 0;  
									
									// The size comes from the total after '/' in Content-Range
									// ("bytes 0-999/1000" gives 1000), otherwise from
									// Content-Length.
									String range = hc.getHeaderField("Content-Range");
									if(!TextUtils.isEmpty(range)){
										String[] v = range.split("/");
										if(v.length >= 2){
											rangeSize = CommUtils.convert2int(v[1]);
										}
									} else {
										rangeSize = hc.getContentLength();
									}
									LogUtils.d("DownloadData rangeSize"+rangeSize);
									
									// A segment without a positive size is skipped without
									// advancing curSize.
									if(rangeSize >0){
										is = hc.getInputStream() ;//获得流数据
										
										DataInputStream is_input = new DataInputStream(is);
									 
										byte[] frame;
										frame = new byte[PLAYBACKLENGTH];
										// Reads exact 40960-byte chunks, then the remainder:
										// 100000 bytes are copied as 40960 + 40960 + 18080.
										while (rangeSize >=PLAYBACKLENGTH) {
											rangeSize -=PLAYBACKLENGTH;
											is_input.readFully(frame);
											fosRecord.write(frame);
										}
										if(rangeSize >0){
											byte[] frameNew = new byte[rangeSize];
											is_input.readFully(frameNew);
											fosRecord.write(frameNew);
										}
										is.close();     
										is_input.close(); 
										if(hc!=null){
											hc.disconnect() ; 
										}  
										curSize = loop + 1 ;
										LogUtils.d("DownloadData curSize="+curSize + " iM3uUrlItems.size()"+iM3uUrlItems.get(loop).M3u8FileID);
										sendMsg2UI(handler, param, MsgWhatDownloadInfo, curSize, iM3uUrlItems.size()) ;
									} 
								} else {
									// A bad segment status fails the attempt; the catch returns -2
									// while running, so start() retries from curSize.
									throw new IOException("DownloadData code" + code1) ;
								}
						}
					}
				}
				else
				{
					sendMsg2UI(handler, param, MsgWhatGetFileLengthFailed, 0, 0) ;
					isRunning = false ;
					return -1 ;
				}
			}
			else
			{
				sendMsg2UI(handler, param, MsgWhatGetFileLengthFailed, 0, 0) ;
				isRunning = false ;
				return -1 ;
			}
			// After the last segment the temp is closed and renamed to the .aac path, then
			// registered and announced.
			fosRecord.close();
			isRunning = false ;
			saveAACPath = saveAACPath;
			renameToDownloadComplete(getSaveAACPath()) ;
			sendMsg2UI(handler, param, MsgWhatCompleted, curSize, fileSize) ;	
			DownLoadRecordManager.getInstance().add(saveAACPath) ;
			if (DownloadManager.getInstance().isShowNotify())
			{
				setNotify(param);
			}
		 
		}
		catch (Exception e)
		{
			LogUtils.d("DownloadData Exception e" + e) ;
			LogUtils.PST(e) ;
			// -2 asks start() to retry; 0 means the user had stopped the task, so no retry
			// follows.
			ret = isRunning?-2:0 ;
			isRunning = false ;
			sendMsg2UI(handler, param, MsgWhatFailed, 0, 0) ;
		}
		return ret ;
			
	}
	
	
	/**
	 * Ordinary download: requests bytes from curSize onward, writes them at absolute offsets into
	 * a preallocated temp file, and renames it to savePath when complete.
	 */
	private int startDownload(Handler handler, DownloadData param)
	{	 
		int ret = 0 ;
		sendMsg2UI(handler, param, MsgWhatStart, 0, 0) ;
		LogUtils.DebugLog("DownloadData startDownload url " + url) ;
		int notifyOffsetSize = 0 ;
		int rangeOffsetSize = 0 ;
		RandomAccessFile f = null ;
		HttpURLConnection mycon = null ;
		boolean openedBis = false ;
		BufferedInputStream bis = null ;
		try
		{
			mycon = (HttpURLConnection) new URL(url).openConnection();
			mycon.setConnectTimeout(30000);
			mycon.setInstanceFollowRedirects(true);
			mycon.setReadTimeout(30000);
			mycon.setRequestProperty("Range", "bytes=" +curSize + "-");
			int size = mycon.getContentLength() ;
			// A 200 reply ignored the range and carries the whole file, so it is stored from the start.
			if (curSize > 0 && mycon.getResponseCode() == HttpURLConnection.HTTP_OK)
				curSize = 0 ;
			LogUtils.DebugLog("DownloadData getFileLength size: " + size + " curSize " + curSize) ;
			if (size > 0)
			{ 
				// Turns the remaining length into the total: resuming at 300000 with a 206 reply
				// of 700000 bytes gives 1000000.
				size += curSize ;
				RandomAccessFile tmpf = null ;
				// A new total (first run or changed file) discards the old temp and preallocates
				// the full size; a matching total reopens the existing file to resume.
				if (fileSize != size)
				{
					File file = new File(getSaveTempPath()) ;
					if (file.exists())
					{
						file.delete() ;
					}
					fileSize = size ;
					tmpf = new RandomAccessFile(getSaveTempPath(), "rw");
					tmpf.setLength(fileSize);
				} 
				if (tmpf == null)
				{
					f = new RandomAccessFile(getSaveTempPath(), "rw");
				}
				else
				{
					f = tmpf ;
				}
				byte[] buf = new byte[1024*60];  
				// Progress messages go out after each 1% of the total and a 50 ms pause after each
				// 10%: for 1,000,000 bytes, after every 10,000+ and 100,000+ bytes.
				int offRangeSize = fileSize / 10 ;
				int offNotify = fileSize / 100 ;
				InputStream is = mycon.getInputStream() ;
				int len = 0 ; 
				int tmpfileSize = fileSize ;			
				while(isRunning)
				{ 
					// Reads up to 60 KB, or fewer once tmpfileSize falls below the buffer length.
					if (tmpfileSize >= buf.length)
						len = is.read(buf, 0, buf.length) ;
					else
						len = is.read(buf, 0, tmpfileSize) ;
					// Seeking to curSize places each chunk at its absolute offset, so a resumed
					// attempt continues exactly where the last one stopped.
					f.seek(curSize);
					f.write(buf, 0, len) ;
					curSize += len ;
					tmpfileSize -= len ;
					if (isDownloadComplete())
					{
						// The file is closed before the rename so its handle is released; setting
						// f to null keeps finally from closing it twice.
						f.close() ;
						f = null ;
						renameToDownloadComplete(getSavePath()) ;
						sendMsg2UI(handler, param, MsgWhatCompleted, curSize, fileSize) ;
						DownLoadRecordManager.getInstance().add(savePath) ;
						if (DownloadManager.getInstance().isShowNotify())
						{
							setNotify(param);
						}
						break ;
					}
					
					notifyOffsetSize += len ;
					if (notifyOffsetSize > offNotify)
					{
						sendMsg2UI(handler, param, MsgWhatDownloadInfo, curSize, fileSize) ;	
						notifyOffsetSize = 0 ;
					}
					
					rangeOffsetSize += len ;
					if (rangeOffsetSize > offRangeSize)
					{
						LogUtils.x("send notify") ;
						rangeOffsetSize = 0 ;
						Thread.sleep(50);
					}
				} 
			}
			else
			{
				sendMsg2UI(handler, param, MsgWhatGetFileLengthFailed, 0, 0) ;
				isRunning = false ;
				return -1 ;
			}
		}
		catch (Exception e)
		{
			LogUtils.PST(e) ;
			// An error while running returns -2 so start() retries; after a user stop it returns
			// 0.
			ret = isRunning?-2:0 ;
			sendMsg2UI(handler, param, MsgWhatFailed, 0, 0) ;
		}
		finally
		{
			if (f != null)
			{
				try
				{
					f.close() ;
				}
				catch (IOException e)
				{
					LogUtils.PST(e) ;
				}
			}
			if (openedBis)
			{
				try
				{
					bis.close() ;
				}
				catch (IOException e)
				{
					LogUtils.PST(e) ;
				}
			}
			if (mycon != null)
				mycon.disconnect() ;
		}
		// Still false here only after a user stop, since completion and errors leave it set; then
		// the flag is cleared for every outcome.
		if (!isRunning)
		{
			sendMsg2UI(handler, param, MsgWhatStoped, 0, 0) ;
		}
		isRunning = false ;
		// Performs the deletion that stopAndDel deferred while the worker was active.
		if (isStopAndDelete)
		{
			FileUtils.deleteFileOrPath(getSaveTempPath()) ;
			FileUtils.deleteFileOrPath(getSaveGPaht()) ;
		}
		return ret ;
	}
	
	
	/**
	 * Two tasks are equal when both url and id match; delMyself relies on this to locate the task
	 * in the manager's list through indexOf.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean ret = false ;
		if (o instanceof DownloadData)
		{
			DownloadData d = (DownloadData) o ;
			if (url.equals(d.url) && id.equals(d.id))
			{
				ret = true ;
			}
			else
				ret = false ;
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret) ;
		return ret; 
	}
	
	/**
	 * Does nothing without a handler. The message carries arg1, this task's index as arg2 and the
	 * task as obj, while the arg2 argument is only logged.
	 */
	private void sendMsg2UI(Handler handler, DownloadData param, int what, int arg1, int arg2)
	{
		LogUtils.DebugLog("DownloadData sendMsg2UI what " + what + " " + arg1 +  " " + arg2) ;
		if (handler != null)
		{
			Message msg = handler.obtainMessage(what, arg1, index) ;
			msg.obj = param ;
			handler.sendMessage(msg) ;
		}
	}
	
	/**
	 * Builds a tap-to-play intent for the main activity. The program name is the first folder
	 * segment ("Album/" gives "Album"), and the list holds the single finished file: an AodData
	 * with savePath, or for type 2 a RecordItemBean with the .aac path and its duration.
	 */
	public void setNotify(DownloadData param)
	{
		Intent intent = new Intent( SolteTroApplication.mContext, SolteTroMainActivity.class ) ;
		String parent_name = saveFloder ;
		if (saveFloder.contains(File.separator))
		{
			parent_name = saveFloder.split(File.separator)[0] ;
		}
		
		if(param.type!=2){
			AodData data = new AodData() ;
			data.id = "" ;
			data.url = param.savePath ;
			data.name = param.name ;
			AodListData r = new AodListData() ;
			r.programName = parent_name ;
			r.mList.add(data) ;
			intent.putExtra( "StartPlayData", r) ;
		}
		else {
			RecordListData aodListData = new RecordListData();
			aodListData.programName = parent_name;
			RecordItemBean data = new RecordItemBean() ;
			data.id=param.name;
			data.name=param.name;
			data.showName=param.name;
			data.fileName=param.name;
			data.playbackPath=param.saveAACPath;
			// The duration reader is chosen by whether the path contains the ".aac" or ".flv"
			// extension, ignoring case.
			if(CommUtils.existIgnoreCase(data.playbackPath,ExtDownFlvFile)){
				data.durationSec=CommUtils.getAACDuration(data.playbackPath);
			} else if(CommUtils.existIgnoreCase(data.playbackPath,".flv") ){
    			data.durationSec=CommUtils.getFlvDuration(data.playbackPath);
    		}						
			aodListData.mList.add(data);
			intent.putExtra( "StartPlayData", aodListData) ;
		}
		intent.putExtra( "StartPlayActivity", true) ;
		intent.putExtra( "StartPlayIndex", 0) ;
		intent.putExtra( "FirstTab", true) ;
		
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	    // Android 12 and later refuse a PendingIntent without a mutability flag.
	    int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
	    if (Build.VERSION.SDK_INT >= 23) {
	    	piFlags |= PendingIntent.FLAG_IMMUTABLE;
	    }
	    // A fixed request code with FLAG_UPDATE_CURRENT means each new completion replaces the
	    // extras of the same pending intent.
	    PendingIntent pi = PendingIntent.getActivity( SolteTroApplication.mContext, 2, intent, piFlags ); 
	    // Very old platforms use the simpler builder in showNotify; on newer ones any failure
	    // building the notification also falls back to it.
	    if (Integer.parseInt(android.os.Build.VERSION.SDK) < 11)
	    {		    		    
	    	showNotify(pi,param);
	    }
	    else
	    {	    	
	    	try
	    	{
			    Resources res = SolteTroApplication.mContext.getResources() ;
			    Notification.Builder builder = new Notification.Builder(SolteTroApplication.mContext);
			    if (Build.VERSION.SDK_INT >= 26) {
			    	// Android 8 and later show a notification only through a channel.
			    	NotificationManager cm = (NotificationManager) SolteTroApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			    	cm.createNotificationChannel(new android.app.NotificationChannel("download", res.getString(R.string.download_service_started), NotificationManager.IMPORTANCE_DEFAULT));
			    	builder = new Notification.Builder(SolteTroApplication.mContext, "download");
			    }
			    builder.setSmallIcon(R.drawable.ic_launcher);    
			    builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher)); 
			    builder.setTicker(param.name + "下载完成");
			    builder.setContentTitle(param.name) ;
			    builder.setContentText("下载完成,点击播放") ;
			    builder.setContentIntent(pi) ;
		        Notification myNotify = builder.getNotification();   	    	 				 
				NotificationManager nm = (NotificationManager)SolteTroApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		        // Cancelling first and reusing one id keeps a single completion notification,
		        // showing only the latest finished item.
		        nm.cancel(R.string.download_service_started);  
		        myNotify.flags |= Notification.FLAG_AUTO_CANCEL;
		        nm.notify(R.string.download_service_started, myNotify);
	    	}
	    	catch (Exception e)
	    	{
	    		showNotify(pi,param);
			}
	    }
	}
	
	private void showNotify(PendingIntent pi,DownloadData param)
	{
	    // Icon, ticker, flags and defaults are set on a bare Notification and then copied into a
	    // builder, which produces the notification actually posted under the same id as setNotify.
	    Notification notify = new Notification();  
	    notify.icon = R.drawable.ic_launcher_notification;  
	    notify.tickerText = param.name + "下载完成";
	    notify.flags = Notification.FLAG_AUTO_CANCEL ;  
	    notify.defaults = Notification.DEFAULT_ALL;//使用默认参数
	    notify = new Notification.Builder(SolteTroApplication.mContext).setSmallIcon(notify.icon)
	    		.setTicker(notify.tickerText).setAutoCancel(true).setDefaults(notify.defaults)
	    		.setContentTitle(param.name).setContentText("下载完成,点击播放").setContentIntent(pi).getNotification();
	    NotificationManager nm = (NotificationManager)SolteTroApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
	    nm.cancel(R.string.download_service_started);  
	    nm.notify(R.string.download_service_started, notify);  
	}

	public void delMyself() 
	{
		// Removes this task from the manager's list at the position found through equals, then
		// stops it and deletes its working files.
		DownloadManager.getInstance().delete(DownloadManager.getInstance().getFileList().indexOf(this), SolteTroApplication.mContext) ;
		stopAndDel();
	}
}
