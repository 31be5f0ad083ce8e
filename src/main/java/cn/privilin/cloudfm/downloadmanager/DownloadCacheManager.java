/*
 * Stores offline copies of downloaded items' metadata and cover images. saveGData serializes a
 * radio, chapter or on-demand item next to its file as ".info", plus ".data" for chapters. It then
 * caches the logo image in a hidden image folder, and getGdata and getBitmap read these back.
 * Image files are named after the last path segment of the item file plus ".cache", so getBitmap
 * must be passed that segment.
 */
package cn.privilin.cloudfm.downloadmanager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;

public class DownloadCacheManager {
	
	public static void saveImageCache(String url,String name){
		// For example, the name "/a/b/song.mp3" is cached as "<image folder>/song.mp3.cache".
		String[] s = name.split(File.separator);
		String fn = s[s.length-1];
		String fileName = createFiles() + "/" + fn + ".cache";
		// An existing cache file is kept, so each image downloads only once.
		if(new File(fileName).exists()) return;
		CommUtils.DownImageFile(url, fileName, null);
	}
	
	private static String createFiles(){
		// The folder is created on demand, so each save or lookup makes sure it exists; the mkdirs
		// result is not checked.
		File f = new File(SolteTroApplication.gFileFolder+"/.download/.image");
		if(!f.exists()) f.mkdirs();
		return f.getPath();
	}

	public static void saveGData(GeneralBaseData data,String fileName){
		String imgPath = null;
		if(data instanceof RadioData){
			ObjectUtils.saveObjectData(data, fileName+".info");
			RadioData rd = (RadioData) data;
			imgPath = rd.logo;
		}else if(data instanceof ChaptersData){
			ChaptersData cd = (ChaptersData) data;
			// For chapters, the cover comes from the album, and ".info" holds only sequence_time
			// while the whole object goes to ".data".
			imgPath = ((AlbumData)cd.album).logo;
			ObjectUtils.saveObjectData(cd.sequence_time, fileName+".info");
			ObjectUtils.saveObjectData(cd, fileName+".data");
		}else if(data instanceof AodData){
			ObjectUtils.saveObjectData(data, fileName+".info");
			AodData ad = (AodData) data;
			imgPath = ad.logo;
		}
		// Data of any other type saves nothing and skips the image.
		if(!TextUtils.isEmpty(imgPath)){
			saveImageCache(imgPath, fileName);
		}
	}
	
	public static Object getGdata(String name){
		return (Object) ObjectUtils.loadObjectData(name);
	}
	
	public static Bitmap getBitmap(String name){
		String fileName = createFiles() + "/" + name + ".cache";
		File f = new File(fileName);
		if(f.exists()){
			// Returns the ad_pic_no field of the object that CommUtils loads from the cache file.
			return CommUtils.getLocalFileBitmap(fileName).ad_pic_no;
		}
		return null;
	}

}
