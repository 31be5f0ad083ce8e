package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getRadioProgramSchedule (RadioProgramSchedulePage): radio id, day
 * (yyyyMMdd) and the day offset ("0" today) that is copied into each program's backDate.
 */
public class UpRadioProgramSchedulePageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String chi = "";		// radio id
	public String dte = "";		// yyyyMMdd
	public String date = "0";	// day offset, "0" = today

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "chi", chi);
		CommUtils.addParam(sb, "dte", dte);
		CommUtils.addParam(sb, "date", date);
		return sb.toString();
	}

	/**
	 * Cache key of one schedule: radio, day and offset.
	 */
	public String getSavePathKey() {
		return chi + "_" + dte + "_" + date;
	}
}
