package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): kept
 * as set; only the scan span changes what the stand-in LocationClient does.
 */
public class LocationClientOption {
	private boolean openGps;
	private String addrType = "";
	private String coorType = "gcj02";
	private int scanSpan = 0;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setAddrType(String type) {
		addrType = type;
	}

	public String getAddrType() {
		return addrType;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public String getCoorType() {
		return coorType;
	}

	/** Ms between fixes; below 1000 the client locates once per start. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
