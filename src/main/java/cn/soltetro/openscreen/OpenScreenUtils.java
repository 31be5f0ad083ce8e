/*
 * Keeps an on-disk cache of downloaded open-screen images and helps lay out the start screen. A
 * background download first clears temp and empty files. It then streams the URL into a ".tmp"
 * file, renamed to "<md5 of url>_<millis>" only when the byte count matches Content-Length. Last,
 * it prunes the cache to the CACHE_IMAGE_NUM newest names. Lookups rebuild an MD5-to-path map by
 * listing the directory, and getAderDrawable turns a cached path into a drawable.
 */
package cn.soltetro.openscreen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.soltetro.utils.ChannelData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;

public class OpenScreenUtils {
	
	/**
	 * Tries the file as an animated GIF first; if that throws an IOException, it reads the raw
	 * bytes and decodes them as a bitmap instead, returning null when neither works.
	 */
	public static Drawable getAderDrawable(Context context, String path) {
		Drawable drawable = null;
		// gif
		try {
			drawable = new GifDrawable(path);
			if(drawable != null){
				return drawable;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// 其他
		byte[] data = FileUtils.getFileDataByte(path);
		Bitmap aderBitmap = null;
		if(data != null){
			aderBitmap = CommUtils.bytes2Bimap(data);
		}
		if(aderBitmap != null){
			drawable = new BitmapDrawable(context.getResources(), aderBitmap);
		}

		return drawable;
	}

	/**
	 * Each call yields a new name "<dir>/<32-char md5>_<current millis>": the MD5 part is what
	 * getAderImagePathHashMap keys on and the millis part is what getSortImageNameList orders by.
	 */
	public static String getSaveImagePath(String url){
		if(url == null)return "";
   		long timestamps = System.currentTimeMillis();
		String md5Url = getMD5(url);
		String savepath = getSaveImageDir()+"/"+md5Url+"_"+timestamps;
		return savepath;
	}

	public static String getSaveImageDir(){
		return SolteTroApplication.gFilePath+OpenScreenConstant.IMAGE_DOWNLOAD_CHILD_DIR;
	}
	
	/**
	 * 从map里面获取符合规则的缓存图片文件
	 * @param url
	 * @return
	 */
	public static String getPathFromHasMap(String url){
		if(url == null)return "";
		HashMap<String, String> map = getAderImagePathHashMap();
		// Keyed by the URL's MD5, so any cached copy matches whatever its timestamp suffix; null
		// when nothing is cached.
		String path = map.get(getMD5(url));
		return path;
	}
    /**
     * Rescans the directory on every call, mapping the text before the first underscore to the
     * file path. Directories, empty files and names containing ".tmp" are skipped, so unfinished
     * downloads never match. When several files share one MD5, whichever listFiles returns last
     * wins.
     */
    public static HashMap<String,String> getAderImagePathHashMap(){
		HashMap<String,String> phm = new HashMap<String, String>();
		String dir = getSaveImageDir();
		File file = new File(dir);
		File[] array = file.listFiles();
		if(array != null){
			for(int i=0 ; i<array.length; i++){
				if(array[i].isFile() && array[i].length() > 0 && !array[i].getName().contains(".tmp")){
					String[] names = array[i].getName().split("_");
					if(names != null && names.length > 0){
						String path = array[i].getPath();
						phm.put(names[0], path);
					}
				}
			}
		}
		return phm;
	}
     
     /**
      * 删除过期的广告图片，保留最新的CACHE_IMAGE_NUM张
      */
     public static void deleteExpiredImageFile(){
 		String dir = getSaveImageDir();
 		File file = new File(dir);
 		File[] array = file.listFiles();
 		// Nothing is pruned while the directory holds no more than CACHE_IMAGE_NUM entries.
 		if(array != null && array.length != 0 && array.length > OpenScreenConstant.CACHE_IMAGE_NUM){
 			String[] names = new String[array.length];
 			for(int i=0 ; i<array.length ; i++){
 				if(array[i].isFile()){
 					String name = array[i].getName();
 					names[i] = name;
 				}
  			}
 			// Newest first, so indexes from CACHE_IMAGE_NUM on are the oldest: with a limit of 2
 			// and a_300, b_100, c_200, the order is a_300, c_200, b_100 and only b_100 is deleted.
 			String[] sortNames = getSortImageNameList(names);
 			if(sortNames != null && sortNames.length > OpenScreenConstant.CACHE_IMAGE_NUM){
 				for(int i=OpenScreenConstant.CACHE_IMAGE_NUM ; i < sortNames.length ; i++){
 					String deleteName = sortNames[i];
 					String deletePath = getSaveImageDir()+"/"+deleteName;
 					deleteFile(deletePath);
 				}
 			}
 		}
     }
     
     /**
      * 冒泡排序，按照时间，从大到小
      * @param fileNames
      * @return
      */
     public static String[] getSortImageNameList(String[] fileNames) { 
 		// Sorts the given array in place and returns that same array. The key is the second
 		// underscore-separated part as a long; a missing or non-numeric part counts as 0 and sinks
 		// to the end. Swaps happen only on a strictly smaller left time, so equal times keep their
 		// order.
 		if(fileNames == null)return null;
 		String tmp = null;
 		String[] sortList = fileNames;
 	    for(int i = 0; i < sortList.length; i++){ 
 	    	for(int j = 0; j<sortList.length-i-1 ;j++){ 
 	    		long curTime = 0;
 	    		long nextTime = 0;
 	    		String[] curnames = sortList[j].split("_");
 	    		String[] nextnames = sortList[j+1].split("_");
 	    		if(curnames != null && curnames.length > 1){
 	    			String time = curnames[1];
 	    			try {
 	    				curTime = Long.parseLong(time);
 	    			} catch (Exception e) {
 	    			}
 	    		}
 	    		if(nextnames != null && nextnames.length > 1){
 	    			String time = nextnames[1];
 	    			try {
 	    				nextTime = Long.parseLong(time);
 	    			} catch (Exception e) {
 	    			}
 	    		}
 	    		if(curTime < nextTime){
 	    			tmp = sortList[j]; 
 	    			sortList[j] = sortList[j+1]; 
 	    			sortList[j+1] = tmp; 
 	    		}
 	    	} 
 	    } 
 		return sortList;
 	}
     
     /**
      * Temp and empty files are cleared before the download writes its own, and pruning runs after
      * it so the new image is counted among those kept.
      */
     public static void downOpenScreenImageThread(final String dowmloadUrl){
     	new Thread(new Runnable() {
 			
 			@Override
 			public void run() {
 				deleteTempFile();
 				downOpenScreenImage(dowmloadUrl);
 	            deleteExpiredImageFile();
 			}
 		}).start();
     }
     
     public static void downOpenScreenImage(String dowmloadUrl){
         // The name carries the current time, so it normally does not exist yet and the branch
         // below creates an empty placeholder; deleteTempFile removes it later if the download
         // never completes.
         String savePath = getSaveImagePath(dowmloadUrl);
         if (!TextUtils.isEmpty(dowmloadUrl)) {
         	try{
             	//文件缓存
 	    		String saveTemp = savePath+ ".tmp";
 	    		URL url = new URL(dowmloadUrl);
 	    		HttpURLConnection hc = (HttpURLConnection) url.openConnection();
 	    		try {
 	    		hc.setDoInput(true);
 	    		hc.setConnectTimeout(30*1000); 
 				hc.setReadTimeout(30*1000);
 	    		hc.setInstanceFollowRedirects(true);
 	    		int code = hc.getResponseCode();
 	    		long contentLength = hc.getContentLength();
 	    		long fileLength = 0;
 	        	File file = new File(savePath);
 	        	if(file.exists()){
 	        		fileLength = file.length();
 	        	}else{
 	            	file.getParentFile().mkdirs();
 	            	file.createNewFile();
 	        	}
 	    		if(code == 200){
 	    			// Skips the download when the target already has exactly the advertised
 	    			// length; an unknown length (-1) never matches.
 	    			if(contentLength > 0 && contentLength == fileLength){
 	    				return;
 	    			}
 	    			InputStream is = hc.getInputStream();
 	    			FileOutputStream fos = null;
 	    			try {
 	    			// Writing to ".tmp" first keeps a partial download from being picked up under
 	    			// the final name.
 	    			fos = new FileOutputStream(saveTemp,false);
 		    	    byte[] readBuf = new byte[1024];
 		    	    int r;
 		    	    int readedLength=0,loadRatio = 0;
 		    	    int lastRatio = 0;
 		    	    while ((r = is.read(readBuf)) != -1) {
 		    	    	if(r <= 0)continue;
 		    	    	readedLength += r;
 		    	    	fos.write(readBuf, 0, r);
 		    	    	if(readedLength == contentLength){
 	    					break;	
 	    				}
 		    	    	loadRatio = (int)(readedLength*100/contentLength);
 		    	    	if(loadRatio - lastRatio > 2){
 		    	    		lastRatio = loadRatio;
 		    	    	}
 		    	    }
 		    	    fos.close();
 		    	    // Only a complete download replaces the placeholder; otherwise the ".tmp" file
 		    	    // stays until the next deleteTempFile.
 		    	    if(contentLength == readedLength){
 		    	    	File srcFile = new File(saveTemp);
 		    	    	File desFile = new File(savePath);
 		    	    	srcFile.renameTo(desFile);
 		    	    }
 		    	    } finally {
 		    	    	try {
 		    	    		if(fos != null) fos.close();
 		    	    	} finally {
 		    	    		is.close();
 		    	    	}
 		    	    }
 	    		}
 	    		} finally {
 	    			hc.disconnect();
 	    		}
         	}catch(Exception e){
         		e.printStackTrace();
         	}
         }
     }
     
     public static void deleteFile(String path){
     	if(!TextUtils.isEmpty(path)){
 			File file = new File(path);
 			file.delete();
     	}
     }
     /**
      * Deletes entries whose path contains ".tmp" and zero-length entries, clearing interrupted
      * downloads and leftover placeholders; the loop stops at the first null element.
      */
     private static void deleteTempFile(){
  		String dir = getSaveImageDir();
  		File file = new File(dir);
  		File[] array = file.listFiles();
  		if(array != null){
  			for(int i=0 ; i<array.length ; i++){
  				if(array[i] == null)break;
  				if(array[i].getPath().contains(".tmp")){
  					array[i].delete();
  				}
  				if(array[i].length() == 0){
  					array[i].delete();
  				}
  			}
  		}
  	}
    /**
     * Hashes the bytes in the platform default charset; returns null only if MD5 is unavailable.
     */
    public static String getMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(content.getBytes());
            return getHashString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first: 0x3A gives "3a", and masking
     * with 0xf keeps negative bytes from sign-extending, so MD5 always yields 32 characters.
     */
    private static String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString(b & 0xf));
        }
        return builder.toString();
    }
    
    
    /**
     * 根据开屏图片的尺寸，计算开屏底部到图片的距离
     * @param context
     * @return
     */
    public static int getBottomHeight(Context context){
    	// Scales a 480x602 image to the screen width and returns the remaining height minus the
    	// status bar. For 1080x1920: 1080*602/480 = 1354 (integer division), and with a 72-pixel
    	// status bar, 1920-1354-72 = 494.
    	int hight = 0;
    	if(context == null){
    		hight = CommUtils.dip2px(context, 75);
    	} else {
			int sc_w = CommUtils.getScreenWidth();
			int sc_h = CommUtils.getScreenHeight();
			
			// 图片分辨率
			int image_w = 480;
			int image_h = 602;
			int imageshowHeight = sc_w * image_h / image_w;
			
			// 状态栏高度
			int statusBarHeight = CommUtils.getStatusBarHeight(context);
			
			hight = sc_h - imageshowHeight - statusBarHeight;
			NewLogUtils.d("KSZ7", "", 
					"sc_w="+sc_w + ":sc_h=" + sc_h + ":image_w=" + image_w + ":image_h=" + image_h + ":bottomHeight=" + hight + ":statusBarHeight=" + statusBarHeight);
    	}
		return hight;
    }

	/**
	 * 安智等渠道的第一启动页处理
	 * @param mActivity
	 */
	public static void initFirstLogoView(Activity mActivity, ImageView welcome_version_image){
		if(mActivity == null || mActivity.isFinishing() || welcome_version_image == null){
			return;
		}

		// Both ids stay 0 if the package lookup fails, matching none of the pairs below.
		int channelid = 0, subid = 0;

		try {
			// get metaData from `application` field
			ApplicationInfo appi = mActivity.getPackageManager().getApplicationInfo(
					mActivity.getPackageName(),
					PackageManager.GET_META_DATA
			);

			// The value is split on "_" into channel and sub id, so "6010_5103" gives 6010 and
			// 5103.
			Object value = appi.metaData.get("UMENG_CHANNEL");
			String umengString = (String) value;
			String[] s = umengString.split("_");
			channelid = CommUtils.convert2int(s[0]);
			subid = CommUtils.convert2int(s[1]);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 处理安智的包
		if(channelid == 6010 && subid == 5103){
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.first_pub_anzhi);
			return;
		}

		// 渠道号与当前渠道数据不一致时不显示
		ChannelData data = new ChannelData();
		// From here on, any mismatch between the meta-data ids and ChannelData hides the view.
		if(channelid != CommUtils.convert2int(data.getChannelId()) ||
				subid != CommUtils.convert2int(data.getChannelSubId())){
			welcome_version_image.setVisibility(View.GONE);
			return;
		}

		// 处理安卓版的启动页
		if(channelid == 6011 && SolteTroApplication.getSubVersionID() == 5101){
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.first_pub_anzhuo);
			return;
		}

		// 安智的包不做处理
		if(subid == 5103 && channelid == 6010){
			return;
		}
		// 处理360
		if(subid == 5105 && channelid == 6010) {
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.first_pub_360);
			return;
		}
		// 处理小米
		if(subid == 5111 && channelid == 6010) {
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.first_pub_xiaomi);
			return;
		}
		// 处理百度
		if(subid == 5134 && channelid == 6011) {
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.first_pub_baidu);
			return;
		}
		// 处理91
		if(subid == 5102 && channelid == 6011) {
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.first_pub_91);
			return;
		}
		// 处理应用宝
		if(subid == 5108 && channelid == 6010) {
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.first_pub_yingyongbao);
			return;
		}
		// 处理联想
		if(subid == 5121 && channelid == 6010) {
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.first_pub_lenovo);
			return;
		}
		// 处理华为
		if(subid == 5113 && channelid == 6010) {
			welcome_version_image.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mActivity, welcome_version_image,
					R.drawable.image_huawei);
			return;
		}
		// 默认的渠道，其它不显示
		welcome_version_image.setVisibility(View.GONE);
	}
}
