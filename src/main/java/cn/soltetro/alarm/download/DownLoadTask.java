/*
 * Runnable that downloads one DownloadItem's URL into the ring folder as a .mp3 and reports each
 * stage to the manager's listener through taskCallBack. httpDownLoad first deletes any leftover
 * .temp file, and returns early if the finished file already exists or the task is interrupted. It
 * then sends a GET with a Range header, appends the body to name.temp, and renames it through
 * DownLoadFile when the stream ends. Interruption is checked before the request and after each
 * read, through both Thread.interrupted and the isInterrept flag. removeTask is called after a
 * finished download, a bad status and an interruption, but not after a caught exception or an
 * early exit because the file already exists.
 */
package cn.soltetro.alarm.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载任务类
 */
public class DownLoadTask  implements Runnable {
	
	
	public DownloadItem downLoadItem;//下载数据项
	/**
	 * volatile, so a value set from another thread through setInterrept is seen by the read loop.
	 */
	public volatile boolean isInterrept = false;//标记是否被打断
	/**
	 * Incremented in finally after every request attempt; a successful download first sets it to
	 * -1, so it ends that attempt at 0.
	 */
	public int requsetTimes;//试错次数
	/**
	 * Cleared as soon as httpDownLoad starts.
	 */
	public boolean isQueue = true;//是否在缓存队列
	public Future<Integer> future;
	public Context myContext;
	public DownLoadManager downLoadManager;
	
	public DownLoadTask(Context context,DownLoadManager manager,DownloadItem _downLoadItem) 
	{
		downLoadItem = _downLoadItem;
		// Keeps the application context rather than the context passed in.
		myContext = context.getApplicationContext();
		downLoadManager = manager;
	}
	
	
	public void setFuture(Future<Integer> _future) {
		future = _future;
	}

	public Future<Integer> getFuture() {
		return future;
	}

	public void setInterrept(boolean _isInterrept) {
		isInterrept = _isInterrept;
	}
	
	/**
	 * 网络请求并下载文件
	 */
	public int httpDownLoad() {
		isQueue = false; //将标识变为false，已经不在缓存的queue里面了。
		String url = downLoadItem.getUrl();
		String filename = DownLoadUtils.getMD5(url);
		String dir = "/DownLoadFile/ring"; //文件下载路径
		String fileSuffixName = ".mp3"; //文件后缀名
		File cacheDir = DownLoadFile.getFileCachePath(myContext,dir);
        File cacheFile = new File(cacheDir, filename + ".temp");
        String cachePath = cacheFile.getPath(); //获取临时文件路径
    	if(!TextUtils.isEmpty(cachePath ))
    	{
    		// Deleting the leftover .temp file means the local size measured below is 0 unless the
    		// delete failed, so each attempt normally restarts from byte 0.
    		DownLoadFile.deteleFile(cachePath);
    	}
		String lilyLocalPath = DownLoadFile.isFileExist(myContext,dir, filename,fileSuffixName);
		if (!TextUtils.isEmpty(lilyLocalPath)) {
			downLoadItem.setLocalPath(lilyLocalPath);
			taskCallBack(100003); //已下载
			return 0;
        }

		// Thread.interrupted also clears the thread's interrupt status as it checks it.
		if (Thread.interrupted() || isInterrept) {
			//任务被打断，移除任务
			 taskCallBack(100004);
			 downLoadManager.removeTask(downLoadItem.getUrl());
			 return 0;
		}

		// 检查服务器上文件的大小
        long requestLength = DownLoadFile.getDownLoadFileSize(url);
        // 检查本地文件的大小
        long fileLength = DownLoadFile.getlocalCacheFileSize(myContext, dir, filename,
                ".temp");
        
      
        
        FileOutputStream filedown = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        if (!TextUtils.isEmpty(url))
        {
        	  taskCallBack(100005); //开始下载
        	  HttpParams paramsDown = new BasicHttpParams();
              HttpConnectionParams.setConnectionTimeout(paramsDown, 5000);
              HttpConnectionParams.setSoTimeout(paramsDown, 5000);
              HttpClient httpClient_down = new DefaultHttpClient(paramsDown);
              HttpGet request_down = new HttpGet(url); 
        	try {
        		// Asks for the bytes from fileLength to requestLength; for example, with nothing
        		// on disk and a 5000-byte remote file, it sends bytes=0-5000.
        		BasicHeader basicheader = new BasicHeader("Range","bytes="+fileLength+"-"+requestLength);
				request_down.addHeader(basicheader);
				HttpResponse razeResponse = httpClient_down.execute(request_down);
				StatusLine stateLine = razeResponse.getStatusLine();
				// Both 206 (a partial range) and 200 (the full body) are handled the same way, by
				// appending to the .temp file.
				if (stateLine!=null&&stateLine.getStatusCode() == 206 || stateLine.getStatusCode() == 200) {
					// 追加写入临时文件
					is = razeResponse.getEntity().getContent();
					File realCacheDir = DownLoadFile.getFileCachePath(myContext,dir);
					File realCacheFile = new File(realCacheDir, filename + ".temp");
					// true opens the file in append mode, so the bytes are added after any
					// existing .temp content.
					filedown = new FileOutputStream(realCacheFile,true);
					bos = new BufferedOutputStream(filedown, 1024 * 16);
					// Reads in 4096-byte chunks and writes them through a 16 KB buffered stream.
					byte[] readFile = new byte[4096];
					int progress = 0;
					int lastProgress = 0;
					int redCount = 0;
					while ((redCount = is.read(readFile)) != -1) {
						// Returning here still runs finally, which closes the streams, counts the
						// attempt and sleeps 2 seconds; the partial .temp file stays and is
						// deleted at the next start.
						if (Thread.interrupted() || isInterrept) {
							taskCallBack(100004);
				        	downLoadManager.removeTask(downLoadItem.getUrl());
							return 0;
						} else {
							bos.write(readFile, 0, redCount);
							fileLength += redCount;
							double aa1= ((double) fileLength);
	    					double aa2 = ((double) requestLength);
	    					// Percent of the size the server reported; for example, 2048 bytes
	    					// written of 8192 gives 25.
	    					double pro = aa1/aa2 *100.0;
							progress= (int) pro;
							// A callback is sent only when the value rises by at least one whole
							// percent, so updates come at most about once per percent.
							if (progress-lastProgress>=1) {
								lastProgress = progress;
								downLoadItem.setProgress(progress);
								taskCallBack(100002); //进度更新
							}
						}
		               	}
					
					// filePath is null if the rename fails; that case is reported as an error.
					String filePath = DownLoadFile.renameDownloadFile(myContext, dir, filename,fileSuffixName);
					if (TextUtils.isEmpty(filePath)) {
						taskCallBack(100006); //下载出错
					} else {
						requsetTimes = -1;
						downLoadItem.setLocalPath(filePath);
						taskCallBack(100001); //下载完成
					}
					// Reached after both success and rename failure, so the task is removed in
					// either case.
					downLoadManager.removeTask(downLoadItem.getUrl());
				} else {
					taskCallBack(100006); //下载出错
					downLoadManager.removeTask(downLoadItem.getUrl());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the bad-status branch, this path does not call removeTask.
				taskCallBack(100006); //下载出错
			}finally{
				requsetTimes++;
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
	            if (filedown != null) {
					try {
						filedown.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
	            httpClient_down.getConnectionManager().shutdown();
	            try {
					// Every attempt that reaches the request holds the thread for 2 seconds before
					// returning, whether it succeeded or not.
					Thread.sleep(2*1000);//暂停2秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        }
		
        
        // The return value is 0 on every path; outcomes are reported only through the callbacks.
        return 0;
	}
	
	
	/**
	 *  执行。
	 */
	@Override
	public void run() {
		 httpDownLoad();
	}
	
	
	/**
	 * Hands the listener call to the manager's sendRunnable instead of calling it on the download
	 * thread; nothing is sent when no listener is set.
	 */
	public void taskCallBack(final int type) 
	{
		if (downLoadManager.getDownLoadListener() != null) {
			downLoadManager.sendRunnable(new Runnable() {
				@Override
				public void run() {
					downLoadManager.getDownLoadListener().downLoadCallBack(downLoadItem, type);
				}
			});

		}
	};

}
