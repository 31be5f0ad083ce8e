package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation; no registry serves
 * the SDK): a plain holder of the values LocationClient reports. Setters let a test (or the
 * device layer) describe the fix.
 */
public class BDLocation {
	/** Fix from the network (cell / Wi-Fi); only these carry an address. */
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeGpsLocation = 61;

	private String time = "";
	private int locType = TypeNetWorkLocation;
	private double latitude;
	private double longitude;
	private float radius;
	private String province = "";
	private String city = "";
	private String district = "";
	private String addrStr = "";
	private String poi = null;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public boolean hasPoi() {
		return poi != null;
	}

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	@Override
	public String toString() {
		return "BDLocation[" + locType + " " + latitude + "," + longitude + " " + addrStr + "]";
	}
}
