package cn.soltetro.utils;

/**
 * One block of the on-disk resume cache of an HTTP audio file: the byte range [begin, end) and
 * whether it has been downloaded into the cache file yet.
 */
public class audioCacheData {
	public int begin = 0;
	public int end = 0;
	public boolean hasData = false;
}
