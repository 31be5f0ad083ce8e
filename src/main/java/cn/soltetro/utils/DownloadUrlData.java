package cn.soltetro.utils;

import java.io.Serializable;

/**
 * Saved as downloadTmp/tmpurl.dat: which URL the resume cache file belongs to and that file's total
 * size.
 */
public class DownloadUrlData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url = "";
	public int totalSize = 0;
}
