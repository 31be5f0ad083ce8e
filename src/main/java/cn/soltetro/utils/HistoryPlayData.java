package cn.soltetro.utils;

import java.io.Serializable;

/**
 * One row of the listening history (historyPlay.dat). filePath is the file that holds the row's
 * saved play list; type is "radio", "aod", "album" or "record".
 */
public class HistoryPlayData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String subText = "";
	public String type = "";
	public String logo = "";
	public String filePath = "";
	// last play position in seconds, -1 for live radio
	public int time = 0;
	public boolean isHaveDetail = false;
	public boolean isDownLoad = false;

	@Override
	public String toString() {
		return "HistoryPlayData[id=" + id + ", name=" + name + ", subText=" + subText + ", type=" + type
				+ ", time=" + time + ", logo=" + logo + ", filePath=" + filePath + ", isHaveDetail="
				+ isHaveDetail + ", isDownLoad=" + isDownLoad + "]";
	}
}
