/*
 * Static helpers that keep downloaded files in a subfolder of the app's external downloads
 * directory, and that check, measure, rename and delete those files. getFileCachePath resolves
 * that folder and creates it if needed, and several helpers build their file from it. As a result,
 * a given name and suffix always map to the same location. The URL-based methods fix the folder to
 * /DownLoadFile/ring and the suffix to .mp3, and name the file by DownLoadUtils.getMD5 of the URL.
 * A download is written to name.temp first, and renameDownloadFile turns it into name plus suffix.
 * Failures in most helpers come back as 0 or null rather than as exceptions.
 */
package cn.soltetro.alarm.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 文件下载相关工具类
 */
public class DownLoadFile {

    /**
     * 获取缓存路径
     * 
     * @param context
     * @param path
     * @return
     */
    public static File getFileCachePath(Context context ,String path) {
        // Stays null if getExternalFilesDir returns null, which it can when external storage is
        // unavailable, or if an exception is caught; the caller then gets null.
        File appCacheDir = null;
        try {
             if (Build.VERSION.SDK_INT < 16) {
             // The path is appended after a slash, so "/DownLoadFile/ring" gives a doubled
             // separator, which java.io.File collapses to one.
             appCacheDir = new
             File(context.getApplicationContext().getExternalFilesDir (
             Environment.DIRECTORY_DOWNLOADS), "/"+path);
             }
             else {
             appCacheDir = new
             File(context.getApplicationContext().getExternalFilesDir (
             Environment.DIRECTORY_DOWNLOADS), "/"+path);
             }

            // mkdirs also creates missing parents; its boolean result is ignored, so the returned
            // folder may still not exist.
            if (appCacheDir != null) {
                if (!appCacheDir.exists()) {
                    appCacheDir.mkdirs();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appCacheDir;
    } 
    
    /**
     * 获取服务器上下载文件的大小，失败返回0.
     */
    public static long getDownLoadFileSize(String url) {
        // A stalled connect or a stalled read fails after 5000 ms, and the catch below then leaves
        // the result at 0.
        HttpParams paramsDelay = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(paramsDelay, 5000);
        HttpConnectionParams.setSoTimeout(paramsDelay, 5000);
        HttpClient httpClient_delay = new DefaultHttpClient(paramsDelay);
        HttpGet request_delay = new HttpGet(url);
        long endL = 0;
        HttpResponse razeResponse;
        try {
            razeResponse = httpClient_delay.execute(request_delay);
            // getContentLength is -1 when the server sends no length, and that -1 is returned as
            // it is; the body is never read, only the length header.
            long raze = razeResponse.getEntity().getContentLength();
            endL = raze;
        } catch (Exception e) {
        } finally {
            // Shutting down the connection manager in finally releases the connection on both the
            // success path and the failure path.
            httpClient_delay.getConnectionManager().shutdown();
        }

        return endL;
    }
    
    /**
     * 获取本地文件大小
     * @param context
     * @param parentPath
     * @param fileName
     * @param suffixName
     * @return
     */
    public static long getlocalCacheFileSize(Context context,String parentPath,
            String fileName,
            String suffixName) {
        long length = 0;
        File cacheDir = DownLoadFile.getFileCachePath(context,parentPath);
        File cacheFile = new File(cacheDir, fileName + suffixName);
        FileInputStream fin = null;
        try
        {
              fin = new FileInputStream(cacheFile);
              // For a freshly opened local file, available() gives the bytes left to read, which
              // is its whole length; a missing file goes to the FileNotFoundException branch and
              // yields 0.
              length = fin.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }finally
        {
              if(fin!=null)
                    try {
                          fin.close();
                    } catch (IOException e) {
                          e.printStackTrace();
                    }
        }
        
       
        return length;
    }
    
    /**
     * 获取本地文件大小
     * @param context
     * @param cachePath
     * @return
     */
    public static long getlocalCacheFileSize(Context context,String cachePath) {
        long length = 0;
        File cacheFile = new File(cachePath);
        FileInputStream fin = null;
        try
        {
              fin = new FileInputStream(cacheFile);
              // Same measurement as above, but on a full path instead of folder, name and suffix.
              length = fin.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }finally
        {
              if(fin!=null)
                    try {
                          fin.close();
                    } catch (IOException e) {
                          e.printStackTrace();
                    }
        }
        
       
        return length;
    }
    
    /**
     * 将临时文件重命名为正式文件名
     * @param context
     * @param path
     * @param fileName
     * @param suffixName
     * @return
     */
    public static String renameDownloadFile(Context context,String path,String fileName,String suffixName)
    {
    	// Returns null when fileName is empty, when the .temp file is missing or when renameTo
    	// fails. Otherwise it returns the absolute path: for example, fileName abc with suffix
    	// .mp3 renames abc.temp to abc.mp3 in the same folder.
    	String filePath = null;
    	if (!TextUtils.isEmpty(fileName)) 
    	{
            File cacheDir = DownLoadFile.getFileCachePath(context,path);
            File cacheFile = new File(cacheDir, fileName + ".temp");
            if (cacheFile.exists()) {
            	File newFile = new File(cacheDir, fileName + suffixName);
            	if(newFile!=null && cacheFile.renameTo(newFile))
            	{
            		filePath = newFile.getAbsolutePath();
            	}
            }
        }
    	return filePath;
    	
    }
    
    /**
     * 将文件重命名为指定路径
     * @param context
     * @param path
     * @param renamePath
     * @return
     */
    public static String renameDownloadFile(Context context,String path,String renamePath)
    {
    	// Full-path version: path must name an existing file, renamePath is the complete
    	// destination, and null means nothing was renamed.
    	String filePath = null;
    	if (!TextUtils.isEmpty(path)) 
    	{
            File cacheFile = new File(path);
            if (cacheFile.exists()) {
            	File newFile = new File(renamePath);
            	if(newFile!=null && cacheFile.renameTo(newFile))
            	{
            		filePath = newFile.getAbsolutePath();
            	}
            }
        }
    	return filePath;
    	
    }
    
    
  //文件存在则返回其路径，否则返回空
  	public static String isFileExist(Context context,String path, String fileName,String suffixName) {
  		// Looks only at the finished name plus suffix, so a .temp file still being written does
  		// not count as present.
  		String filePath = null;
  		File cacheDir = DownLoadFile.getFileCachePath(context,path);
  		File cacheFile = new File(cacheDir, fileName + suffixName);
  		if (cacheFile.exists())  {
  			filePath = cacheFile.getPath();
  		}
  		return filePath;
  	}
  	
  	//文件存在则返回其路径，否则返回空
  	public static String isFileExist(Context context,String path) {
  		String filePath = null;
  		File cacheFile = new File(path);
  		if (cacheFile.exists())  {
  			filePath = cacheFile.getPath();
  		}
  		return filePath;
  	}
  	
  //无论文件是否存在都返回其路径
  	public static String getFilePath(Context context,String path, String fileName,String suffixName) {
  		String filePath = null;
  		File cacheDir = DownLoadFile.getFileCachePath(context,path);
  		File cacheFile = new File(cacheDir, fileName + suffixName);
  		if (cacheFile.exists())  {
  			filePath = cacheFile.getPath();
  		}
  		// Returns the expected path whether or not the file exists, so a caller can use it as a
  		// target before downloading.
  		return cacheFile.getPath();
  	}
  	
  	
  	public static void deteleFile(String filePath)
  	{
  		// Null or empty paths are ignored; the result of delete is discarded, so a file that does
  		// not exist is not an error.
  		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			file.delete();
		}
  	}
  	
  
    
    /**
     * 删除文件夹下指定后缀的所有文件
     * @param context
     * @param suffixname
     */
    public static void DeleteAllFile(Context context,String suffixname)
    {
    	// Scans only the ring folder, without going into subfolders. Names are matched with a
    	// case-sensitive endsWith, so ".mp3" deletes a.mp3 but not a.MP3.
    	File pathFile = DownLoadFile.getFileCachePath(context,"/DownLoadFile/ring") ;
    	File[] filelist = pathFile.listFiles();
    	// listFiles returns null when the folder cannot be listed, and this check turns that case
    	// into a no-op.
    	if(filelist != null && filelist.length!=0) {
    		for(int i = 0;i<filelist.length;i++){
    			File temp = filelist[i];
    			String fileName = temp.getName();
    			if(fileName.endsWith(suffixname))
    			{
    				temp.delete();
    			}
    		}
    	}
    }
  	
  	
  	 /**
      * 根据链接获取到储存的本地路径,没有返回空
      * @param context
      * @param url
      * @return
      */
    public static String getLocalPath(Context context,String url) {
    	// Null means either an empty URL or that no finished .mp3 exists yet for this URL, since a
    	// .temp file has another suffix.
    	String path = null;
    	if (TextUtils.isEmpty(url)) {
			return path;
		}
    	String dir = "/DownLoadFile/ring";
    	String fileSuffixName = ".mp3";
		// 获取缓存文件名
    	String filename = DownLoadUtils.getMD5(url);
    	path = DownLoadFile.isFileExist(context.getApplicationContext(), dir, filename, fileSuffixName);
    	return path;
    }
    
    /**
     * 根据链接获取到储存路径,有就返回真实路径,没有就返回预想路径
     * @param context
     * @param url
     * @return
     */
   public static String getFilePath(Context context,String url) {
	   // Unlike getLocalPath, this skips the existence check; it uses the same folder, suffix and
	   // naming so that both methods agree on the location.
	   String dir = "/DownLoadFile/ring";
   	   String fileSuffixName = ".mp3";
   	   String filename = DownLoadUtils.getMD5(url);
   	   File cacheDir = DownLoadFile.getFileCachePath(context,dir);
       File cacheFile = new File(cacheDir, filename + fileSuffixName);
       return cacheFile.getPath();
   }
    
  
  
}
