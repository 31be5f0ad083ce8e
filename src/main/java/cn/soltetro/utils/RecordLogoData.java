package cn.soltetro.utils;

import java.io.Serializable;

/** The logo of the channel a recording was made from: the recording's full path and the logo URL. */
public class RecordLogoData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String fileName = "";
	public String logoUrl = "";
}
