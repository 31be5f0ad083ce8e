package cn.privilin.cloudfm.bean;

/**
 * One segment line of an m3u8 playlist: the segment's name or URL and its #EXTINF duration in
 * seconds.
 */
public class SolteTro_M3u8List {
	public String M3u8FileID = "";
	public double timeStamp = 0;
}
