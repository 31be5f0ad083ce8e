/*
 * Streams HLS audio: each pass downloads the playlist at playData.url_t, parses it into the shared
 * static segment list, then downloads each listed segment and splits it into AAC frames that are
 * queued in downloadCacheMgr. A playlist containing #EXT-X-ENDLIST is treated as on-demand and
 * replayed from its first segment, with its whole duration summed from the #EXTINF tags; otherwise
 * it is treated as live, and curM3U8Index carries the next segment across polls. When
 * playData.m_HasWholeDuration is set, parsing runs on a helper thread that signals the waitForM3u8
 * monitor, and the download thread waits on it for up to 2 s. A seek fraction is turned into a
 * start segment plus a millisecond offset within it, and failures back off through
 * errAndRepeatDelay until stop is set.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import cn.privilin.cloudfm.bean.SolteTro_ItemPayload;
import cn.privilin.cloudfm.bean.SolteTro_M3u8List;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class DownloadHlsThread extends DataSupportDemandThread {
	// 连接错误次数,超过5次后延迟固定为最大值
	int errCount = 0;

	// 最大连接错误延迟 秒
	private static final int MaxDelayTime = 30;
	
	/**
	 * Both timeouts apply to the playlist connection; the segment connections are opened without
	 * them.
	 */
	private static final int ConnectTimeOut = 5*1000;
	private static final int ReadTimeOut = 5*1000;
	
	private HlsFileDataInfo fileDataInfo;
	
	/**
	 * Static, so every instance shares one list; the constructor replaces it only when the engine
	 * is not in a seeked state, which lets a jump reuse the list parsed earlier.
	 */
	public static Vector<SolteTro_M3u8List> iM3uUrlItems = new Vector<SolteTro_M3u8List>();
	/**
	 * Index of the next segment to play; on live streams it keeps its value between polls so
	 * already played segments are not fetched again.
	 */
	private int curM3U8Index = 0;
	/**
	 * Fraction of the whole duration to jump to; -1 means none, and only values above 0 start a
	 * jump.
	 */
	private double seek = -1.0;
	private static boolean purePlayback = false;
	/**
	 * Kept in a field so the helper parsing thread can read the playlist body after GetHlsData has
	 * moved on.
	 */
	private BufferedReader readContent1 = null;
	
	/**
	 * Stays 0 until the first frame header has supplied channel count and sampling index; it also
	 * gates setting the container fields on each segment.
	 */
	private int m_getInitPara;
	
	// 需要等待m3u8列表加载后再来计算
	private Object waitForM3u8;
	
	/**
	 * Does nothing with its argument, so the Log(...) calls in this class produce no output.
	 */
	private void Log(String log){
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192; readFully throws EOFException if the
	 * stream ends first. For example, 20000 bytes arrive as 8192, 8192 and 3616.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[Math.min(length, 8192)];
		int remaining = length;
		while( remaining > 0 ){
			int n = Math.min(buf.length, remaining);
			in.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Same chunked loop as readBytes, but discards the bytes, so an ID3 body is consumed without
	 * being kept.
	 */
	private static void skipBytesFully(DataInputStream in, int length) throws IOException {
		byte[] buf = new byte[Math.min(length, 8192)];
		int remaining = length;
		while( remaining > 0 ){
			int n = Math.min(buf.length, remaining);
			in.readFully(buf, 0, n);
			remaining -= n;
		}
	}
    public DownloadHlsThread( PlaybackEngine bc, PlayEngineData item ) {
    	super(bc, item );
    	if( !bc.isSeeked ){
    		LogUtils.d("hls 清空原有的列表");
    		if( iM3uUrlItems != null ){
    			iM3uUrlItems.clear();
    		}
    		iM3uUrlItems = null;
    		iM3uUrlItems = new Vector<SolteTro_M3u8List>();
    	}
		fileDataInfo = new HlsFileDataInfo();
		fileDataInfo.startPos = 0;
		fileDataInfo.totalSize = -1;
		m_getInitPara = 0;
		waitForM3u8 = new Object();
		// Cleared so the first parsed frame length is stored again by this thread.
		bc.aac_frameLen = 0;
    	this.playbackEngine = bc;
    }
    
    @Override
    public void run()  {
    	Log(  "DownloadHlsData run begin " + this  );
    	int ret = 0;
    	// Each pass refreshes realUrl, then fetches and plays the playlist once; return value 2
    	// means an on-demand list has been played to its end.
    	CommUtils.setThreadPrioritySecHigh();
    	// 接收数据
    	while( !stop ){
    		// 获取播放的真实地址
    		playbackEngine.heartPara.realUrl = playData.url_t;
    		// 获取数据
    		ret = getData();
    		if( ret == 2)
    		{
    			// ts全部读完退出
    			break;
    		}
    	}
    	Log(  "DownloadMp3Thread run end " + this  );
    }
    
    /**
     * Wraps GetHlsData for live polling: when a live pass (3) added no new segment, it sleeps up
     * to 1 s in 100 ms steps, leaving early on stop, before the playlist is fetched again.
     */
    private int getData(){
    	int ret = 0;
    	int lastIndex = curM3U8Index;
    	ret = GetHlsData();
    	if( ret == 3 ){
    		// 直播列表读取成功：错误计数清零；没有新的ts时隔一秒再取列表
    		errCount = 0;
    		boolean noNewTs = curM3U8Index == lastIndex;
    		for( int i = 0; i < 10 && !stop && noNewTs; i++ ){
    			try {
    				Thread.sleep(100);
    			} catch (InterruptedException e) {
    				break;
    			}
    		}
    	}
    	return ret;
    }
	
    /**
     * Returns 2 after an on-demand list, 3 after a live poll, and 0 on failure or when the
     * playlist size is neither positive nor -1; with 0, run simply calls again.
     */
    private int GetHlsData() {
    	Log(  "GetHttpDataRange s: " + playData.url_t + " rangeStart: " + fileDataInfo.startPos);
  		int ret = 0;
    	// Reports play state 1 while no duration is known yet.
    	if( playbackEngine.demandWholeTime <= 0 ){
    		playbackEngine.SendPlayState(1);
    	}
    	HttpURLConnection hc = null;
    	
        try {
        	LogUtils.d("hls url = " + playData.url_t);
    		hc = (HttpURLConnection) (new URL(playData.url_t).openConnection());
    		LogUtils.d("hls 连接成功");
    		// 连接hc上网络的时间
    		hc.setConnectTimeout(ConnectTimeOut);
    		// 从hc读取到返回字节的时间
    		hc.setReadTimeout(ReadTimeOut);
    		LogUtils.d("hls 设置超时成功");
    		// 连接并取得返回码
    		int code = hc.getResponseCode();
    		LogUtils.d("hls code: = " + code);
    		if ( code == 206 || code == 200) {
    			// 断点续下时，一定要用getHeaderField
    			String range = hc.getHeaderField("Content-Range");
    			boolean needSeek = false;
    			int rangeSize = 0;
    			// Content-Range "bytes 0-99/1000" gives 1000, the size after '/'. Without it
    			// Content-Length is used. When that is -1 (chunked), the body is read to its end.
    			if(!TextUtils.isEmpty(range)){
    				String v[] = range.split("/");
    				if( v.length >= 2 )
    				{
    					rangeSize = CommUtils.convert2int( v[1] ); 
    					Log(  "Content-Range" + " rangeSize: " + rangeSize);
    				}
    			}
    			else
    			{
    				rangeSize = hc.getContentLength();
    				Log(  "getContentLength" + " rangeSize: " + rangeSize);
    			}
    			if( rangeSize > 0 || rangeSize == -1 ){
					InputStream is = hc.getInputStream();
					//创建个数据数据输入流读入数据
					DataInputStream inputStream = new DataInputStream(is);
					//读取输入流的数据 
					byte[] urlContent = rangeSize > 0 ? readBytes(inputStream, rangeSize) : NetUtils.readAll(inputStream);
					// Decoded with the platform default charset, then read back line by line.
					String url_Content=(new String(urlContent)); 
					//创建byte数组输入流 
					InputStream inputStreamParaContent = new ByteArrayInputStream(url_Content.toString().getBytes()); 
					//以输入流创建一个InputStreamReader对象， 
					InputStreamReader readContent=new InputStreamReader(inputStreamParaContent); 
					readContent1=new BufferedReader(readContent); 
					// The connection is released before parsing because the whole body is already
					// in memory.
					if (hc != null) {
						hc.disconnect();
					}
					is.close();
    				if( playData.m_HasWholeDuration ){
    					// 通过子线程来获取数据
    					new Thread(){
    						@Override
    						public void run() {
    							try {
    								if( !playbackEngine.isSeeked )
        	    					{
        								purePlayback = false;
        								String tempString2 = "";
        								double wholeTime = 0.0;
        								double tsTimeStamp = 0.0;
        								// Runs the same parsing as the inline branch below, while
        								// the download thread waits on waitForM3u8.
        								while( (tempString2=readContent1.readLine()) != null )  
        								{  
        									if( tempString2.indexOf("#") >= 0 ){
        										if( CommUtils.existIgnoreCase(tempString2, "#EXTINF") ){
        											int time = tempString2.indexOf(":");
        											// Drops the text before ':' and the last character,
        											// so "#EXTINF:10.0," yields 10.0; that value is
        											// stored on the next URI line.
        											tsTimeStamp = CommUtils.StringToDouble(tempString2.substring(time+1,tempString2.length()-1));
        											wholeTime += tsTimeStamp;
        										}
        										if( CommUtils.existIgnoreCase(tempString2, "#EXT-X-ENDLIST") ){
        											purePlayback = true;
        											LogUtils.d("hls purePlayback =" + purePlayback);
        										}
        									}
        									else{
        										// 相同的数据就跳过
        										if( HttpProtocolThread.sameDataM3u8( tempString2, iM3uUrlItems ) ){
        											continue;
        										}
        										SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
        										tmpItem.M3u8FileID = tempString2;
        										tmpItem.timeStamp = tsTimeStamp;
        										iM3uUrlItems.addElement(tmpItem);
        										// 已有足够的ts时提前唤醒等待. A jump needs the whole
        										// duration, so it waits for the end of the list.
        										if( iM3uUrlItems.size() > 5 && !playbackEngine.isSeeked && seek <= 0.0 ){
        											ObjectUtils.NotifyAll(waitForM3u8);
        										}
        									}
        								}
        								// Truncated to whole seconds, e.g. 599.7 becomes 599.
        								playbackEngine.demandWholeTime = (int) wholeTime;
        	    					}
        	    					else
        	    					{
        	    						LogUtils.d("hls iM3uUrlItems size()" 
        	    				+ iM3uUrlItems.size() + " playbackEngine.demandWholeTime " + playbackEngine.demandWholeTime);
        	    					}
        	    					// Also sent when the engine is seeked; no list is parsed then
        	    					// and the existing one is reused.
        	    					ObjectUtils.NotifyAll(waitForM3u8);
								} catch (Exception e) {
								}
    						}
    					}.start();
    					// 未跳转时等待列表加载
    					if( !playbackEngine.isSeeked ){
    						LogUtils.d("hls begin wait ");
        					// Waits at most 2 s. demandWholeTime is set only after the last line
        					// is parsed, so a jump is not woken before it.
        					ObjectUtils.WaitForTime(waitForM3u8, 2000);
    					}
    				}
    				else
    				{
    					purePlayback = false;
    					String tempString2 = "";
    					double wholeTime = 0.0;
    					double tsTimeStamp = 0.0;
    					while( (tempString2=readContent1.readLine()) != null )  
    					{  
    						if( tempString2.indexOf("#") >= 0 ){
    							if( CommUtils.existIgnoreCase(tempString2, "#EXTINF") ){
    								int time = tempString2.indexOf(":");
    								tsTimeStamp = CommUtils.StringToDouble(tempString2.substring(time+1,tempString2.length()-1));
    								wholeTime += tsTimeStamp;
    							}
    							if( CommUtils.existIgnoreCase(tempString2, "#EXT-X-ENDLIST") ){
    								purePlayback = true;
    								LogUtils.d("hls purePlayback =" + purePlayback);
    							}
    						}
    						else{
    							// 相同的数据就跳过
    							if( HttpProtocolThread.sameDataM3u8( tempString2, iM3uUrlItems ) ){
    								continue;
    							}
    							SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
    							tmpItem.M3u8FileID = tempString2;
    							tmpItem.timeStamp = tsTimeStamp;
    							iM3uUrlItems.addElement(tmpItem);
    						}
    					}
    					playbackEngine.demandWholeTime = (int) wholeTime;
    				}

					int jumpTime = 0;
					double tmpJumpTime = 0;
					int fileFrameTime = 0;
					if( seek > 0.0 ){
						// Seconds into the stream, e.g. whole duration 600 with seek 0.26 gives
						// jumpTime 156.
						jumpTime = (int)(((double)playbackEngine.demandWholeTime)*seek);
						LogUtils.d("hls jumpTime =" + jumpTime
				+ "playbackEngine.demandWholeTime " + playbackEngine.demandWholeTime );
						needSeek = true;
					}
					if( purePlayback ){
						// 只有点播才有这个值
						curM3U8Index = 0;
					}
					Log("playbackEngine.demandWholeTime" + playbackEngine.demandWholeTime + "jumpTime =" + jumpTime);
					boolean lastblock = false;
					// Live streams continue from the saved index; on-demand lists were reset to 0
					// just above.
					int loop = curM3U8Index;
					for( ; loop < iM3uUrlItems.size(); loop ++ ){
						if( stop ){
							break;
						}
						SolteTro_M3u8List tmpItem = iM3uUrlItems.get(loop);
						if( !TextUtils.isEmpty(tmpItem.M3u8FileID) ){
							String totalUrlString;
							// Entries containing a scheme are used as they are; others are
							// resolved against the playlist's folder, so .../live/index.m3u8 with
							// seg1.ts gives .../live/seg1.ts.
							if (CommUtils.existIgnoreCase(tmpItem.M3u8FileID, "http://")
									|| CommUtils.existIgnoreCase(tmpItem.M3u8FileID, "https://")) {
								totalUrlString = tmpItem.M3u8FileID;
							} else {
								String path = "";
								int count = playData.url_t.lastIndexOf("/");
								if (count >= 0) {
									path = playData.url_t.substring(0, count);
								}
								totalUrlString = path + "/"
										+ tmpItem.M3u8FileID;
							}
							if( needSeek ){
								// Running sum of segment durations. With 10 s segments and
								// jumpTime 156, the segment where the sum reaches 160 is chosen,
								// and the offset becomes (156 - 150) * 1000 = 6000 ms.
								tmpJumpTime += tmpItem.timeStamp;
    							Log("tmpJumpTime" + tmpJumpTime);
    							if( jumpTime < tmpJumpTime ){
    								// 找到跳转位置: ms into this ts, before which frames are skipped
    								tmpJumpTime = (jumpTime - (tmpJumpTime - tmpItem.timeStamp))*1000;
    								needSeek = false;
    							}
    							else
    							{
    								// 需要跳过的数据
    								continue;
    							}
							}
							// Marks the final list entry so its last frame can be flagged
							// lastBlock.
							if( loop == iM3uUrlItems.size() - 1 ){
								lastblock = true;
							}
							try {
								// 获取真正需要播放的ts数据
								hc = null;
								hc = (HttpURLConnection) (new URL(totalUrlString).openConnection());
								code = hc.getResponseCode();
								if ( code == 206 || code == 200) {
									// 断点续下时，一定要用getHeaderField
									range = hc.getHeaderField("Content-Range");
									// Set only before the first header is parsed; m_audioMode 1001
									// is what lets the frame loop below proceed.
									if( m_getInitPara == 0 ){
										playbackEngine.heartPara.container = "hls+demand";
				    					playbackEngine.heartPara.audio_Content = "aac";
				    					playbackEngine.m_audioMode = 1001;
				    				}
				    				rangeSize = 0;
				    				if(!TextUtils.isEmpty(range)){
				    					String v[] = range.split("/");
				    					if( v.length >= 2 )
				    					{
				    						rangeSize = CommUtils.convert2int( v[1] ); 
				    					}
				    				}
				    				else
				    				{
				    					rangeSize = hc.getContentLength();
				    				}
				    				if( rangeSize > 0 ){
										InputStream tsStream = hc.getInputStream();
										DataInputStream is_input = new DataInputStream(tsStream);
										int getSize = 0;
										while (!stop) {
											
					    					if( playbackEngine.m_audioMode != 1001 ){
												// 音频模式不是hls aac时等待
												continue;
											}
					    					
											// getSize counts every byte consumed from this
											// segment, so the segment ends once it reaches the
											// advertised size.
											if( getSize >= rangeSize ){
												// 获取完成
												LogUtils.DebugLog("PlayEngineManager hls getSize >= rangeSize "
														 + getSize + " rangeSize " + rangeSize);
												// 获取下一个ts文件
												break;
											}

											int syncword = is_input.read();
											String para = Integer.toBinaryString(syncword);
											while( para.length() < 8 ){
												para = "0" + para;
											}
											int syncword2 = is_input.read();
											String para2 = Integer.toBinaryString(syncword2);
											while( para2.length() < 8 ){
												para2 = "0" + para2;
											}
											// 同步字为12位
											String seqsyncHeader = para + para2;
											// Twelve set bits mark the sync word of an ADTS AAC
											// frame header; any other start is checked for an ID3
											// tag.
											seqsyncHeader = seqsyncHeader.substring(0, 12);
											getSize += 2;
											if( seqsyncHeader.equals("111111111111") == false ){
												// 第二种可能 ID3
												int syncword3 = is_input.read();
												++getSize;
												// An ID3 header is 10 bytes: 3 were read and 7 more
												// are read here. The value from GetTagLenFromFile
												// minus 10 is skipped; when that is not positive,
												// the segment's frame loop ends.
												if( syncword == 0x49 && syncword2 == 0x44 && syncword3 == 0x33 ){
													LogUtils.DebugLog("hls 存在ID3");
													byte[] id3Buf = new byte[7];
													is_input.readFully(id3Buf);
													int ret1 = 7;
													getSize += ret1;
													int id3len = playbackEngine.GetTagLenFromFile(id3Buf) - 10;
													Log("hls id3len " + id3len);
													if( id3len > 0 ){
														skipBytesFully(is_input, id3len);
														getSize += id3len;
														continue;
													}
													break;
												}
												// Neither a sync word nor ID3: three bytes are
												// dropped and the scan retries at the next byte.
												continue;
											}
											
											para = Integer.toBinaryString(is_input.read());
											while( para.length() < 8 ){
												para = "0" + para;
											}
											para2 = Integer.toBinaryString(is_input.read());
											while( para2.length() < 8 ){
												para2 = "0" + para2;
											}
											String seqPara = para + para2;
											// 采样率索引位
											para = seqPara.substring(2, 6);
											int intsample_index = Integer.valueOf(para, 2);
											// 声道数
											para = seqPara.substring(7, 10);
												
											if( m_getInitPara == 0 ){
												// 第一次获取声道数量
												m_getInitPara = 1;
												playbackEngine.nChannels = Integer.valueOf(para, 2);
												playbackEngine.aacSample_Index = intsample_index;
												playbackEngine.nChannels_decoder = playbackEngine.nChannels;
												Log("hls 音频参数nChannels: " + playbackEngine.nChannels
														+ " aacSample_Index " + playbackEngine.aacSample_Index);
											}
											
											para = Integer.toBinaryString(is_input.read());
											while( para.length() < 8 ){
												para = "0" + para;
											}
											para2 = Integer.toBinaryString(is_input.read());
											while( para2.length() < 8 ){
												para2 = "0" + para2;
											}
											// 帧长度为前11位
											String seqLen = para + para2;
											para = seqLen.substring(0, 11);
											// The 11 bits taken give the frame length including
											// its header; 6 is subtracted for the six header bytes
											// already read, so Buf holds the rest of the frame.
											int frameLen = Integer.valueOf(para, 2).intValue() - 6;
											if( frameLen < 0 ){
												LogUtils.DebugLog("hls frameLen < 0");
												break;
											}
											// 读取一帧的内容
			                				byte[] Buf = new byte[frameLen];
			                				// 读取音频数据
			                				is_input.readFully(Buf);
			                				if( frameLen < 0 ){
												LogUtils.DebugLog("hls frameLen < 0");
												break;
											}
		                					SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
			                				itemPay.data = Buf;
			                				itemPay.errorcode = 0;
			                				
			                				// m_capacity counts the full frame (6 + frameLen),
			                				// while getSize adds frameLen + 4 because the two sync
			                				// bytes were counted earlier.
			                				playbackEngine.m_capacity += (frameLen+6);
			                				getSize += (frameLen + 4);
			                				playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);

			                				// 获取包的个数
			                				int framecount = rangeSize / (frameLen + 6);
			                				if( playbackEngine.aac_frameLen == 0 ){
			                					playbackEngine.aac_frameLen = frameLen;
			                				}
			                				
			                				// Each frame advances the clock by duration /
			                				// framecount, e.g. 10 s / 200 = 50 ms, and frames
			                				// before the jump offset are dropped.
			                				fileFrameTime += (int)(tmpItem.timeStamp * 1000 / framecount);
											if( fileFrameTime < tmpJumpTime ){
												// 这个帧在跳转位置之前
												continue;
											}
											
		                					// Frames of 16 bytes or less are logged and not
		                					// queued.
		                					if( frameLen > 16 ){
		                						if( lastblock && getSize >= rangeSize ){
		        									// 最后一帧
		        									itemPay.lastBlock = true;
		        								}
		                						this.downloadCacheMgr.addItemPayload(itemPay);
		                					}
		                					else
		                					{
		                						Log("hls  frameLen " + frameLen);
		                					}
			                			}
										
										tsStream.close();
										is_input.close();
										if (hc != null) {
											hc.disconnect();
										}
				    				}
								}
							} catch (Exception e) {
								// 出错时延迟后重新获取当前ts
								loop--;
								Log("hls Exception e " + e);
								LogUtils.PST(e);
								errAndRepeatDelay();
							}
						}

					}
					// After a full pass this equals the list size, so the next live poll starts at
					// the first newly added segment.
					curM3U8Index = loop;
					if( !purePlayback ){
						// 表示直播
						ret = 3;
						// Clears a pending jump, so later live polls play from curM3U8Index
						// without skipping.
						seek = 0;
					}
					else
					{
						ret = 2;
					}
    			}
    			
				return ret;
    		} else {
    			LogUtils.d("hls 连接出错: = " + code);
    			if( errAndRepeatDelay() ){
        			return ret;
    			}
    			
    			return ret;
    		}
		} catch (Exception e) {
			LogUtils.PST(e);
			LogUtils.d("hls 连接出错e = " + e);
			if( errAndRepeatDelay() ){
    			return ret;
			}
		}
		finally {
			// Releases the playlist or last segment connection on every return path.
			if (hc != null) {
				hc.disconnect();
			}
		}
        
        return ret;
    }
    
    /**
     * Waits 2^errCount seconds for the first five failures (1, 2, 4, 8, 16), then MaxDelayTime
     * (30). It polls every 500 ms and returns false when the delay has passed, or true when stop
     * was set during the wait.
     */
    private boolean errAndRepeatDelay()
    {
    	boolean ret = false;
    	long dwTime = System.currentTimeMillis()/1000;
		// 连接失败 延迟并重试 
		long delayTime = 0;
		if( errCount < 5 ){
			delayTime = (long) Math.pow(2, errCount);
		}
		else
		{
			delayTime = MaxDelayTime;
		}
		if( delayTime > MaxDelayTime ){
			delayTime = MaxDelayTime;
		}
		errCount++;
		playbackEngine.SendPlayInfo(1,(int)(delayTime));
		playbackEngine.SendPlayState(-1);
		while( !stop ){
			try {
				// 等待500毫秒,防止CPU空跑
				Thread.sleep(500);
			} catch (InterruptedException e) {
				LogUtils.PST(e);
			}
			// Whole-second comparison with >, so a 1 s delay lasts just over one second before
			// returning.
			if( System.currentTimeMillis()/1000 - dwTime > delayTime ){
				// 延迟结束
				return ret;
			}
		}
		// 已停止
		ret = true;
		
		return ret;
    }
    
    public int getTotalSize(){
    	return fileDataInfo.totalSize;
    }

	/**
	 * Stores the fraction, clears queued payloads so old audio is not played, and resets the
	 * back-off; setSeek below only stores the fraction.
	 */
	public void seek(double seek)
	{
		this.seek = seek;
		fileDataInfo.startPos = (int) ( getTotalSize() * seek );
		errCount = 0;
		downloadCacheMgr.clearBuf();
	}
	
	public int getSeekPos(){
		return 0;
	}
	
	public int getBufferEndSize(){
    	return 0;
    }
	
	public int getDataType(){
		return 1;
	}
	
	public void setSeek( double seek ){
		this.seek = seek;
	}
    
    @Override
	public void Pause(){
    	// Resetting errCount makes the next failure back off from 1 s again.
    	pause = true;
		errCount = 0;
    }
	
	@Override
	public void Resume(){
		pause = false;
		errCount = 0;
	}

	public void Stop(){
		stop = true;
	}
	
	public boolean isStop(){
		return stop;
	}
	
	/**
	 * Synchronized so that callers of this method take queued frames from the cache manager one at
	 * a time.
	 */
	public synchronized SolteTro_ItemPayload getBuffer( int MP3_FrameLen ){
    	return downloadCacheMgr.getArrayBuffer( MP3_FrameLen );
    }
	
	public double getCurSeek(){
		double curSeek = seek;
		// While totalSize is not positive, the stored seek fraction is returned as it is.
		if( fileDataInfo.totalSize > 0 ){
			curSeek = fileDataInfo.startPos / fileDataInfo.totalSize;
		}
		return curSeek;
	}
	
	/**
	 * Byte position and total size; startPos is derived from totalSize, which starts at -1.
	 */
	public static class HlsFileDataInfo{
		public int startPos = 0;
		public int totalSize = -1;
	}
}
