/*
 * Holds four string fields and turns them into one parameter string, appending rtp, rid, cot and
 * cov in that fixed order through CommUtils.addParam.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class UpObjectCountData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rtp = "";                      //电台／专辑类型 radio／album_root
	public String rid = "";                  //电台／专辑ID
	public String cot = "";                              //content_type 此电台／专辑的type
	/**
	 * cov starts at "1", so the upload carries 1 unless a caller sets another value.
	 */
	public String cov = "1";
	
	public UpObjectCountData() {
		
	}
	
	
	/**
	 * Builds into a new buffer on each call, so repeated calls give the same text for unchanged
	 * fields.
	 */
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "rid",rid);
		CommUtils.addParam(sb, "cot", cot);
		CommUtils.addParam(sb, "cov", cov);
		
		return sb.toString();
	}
		 
	
}
