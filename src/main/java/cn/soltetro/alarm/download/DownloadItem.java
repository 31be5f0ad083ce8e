package cn.soltetro.alarm.download;

import java.io.Serializable;

/**
 * One alarm ring to download (DownLoadManager / DownLoadTask): its URL, where the file was saved,
 * and the progress in percent.
 */
public class DownloadItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url = "";
	private String localPath = "";
	private int progress = 0;

	public DownloadItem() {
	}

	public DownloadItem(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
