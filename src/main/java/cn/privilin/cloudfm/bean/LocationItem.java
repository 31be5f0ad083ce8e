/*
 * Holds one location reading as plain fields, reached through the lazily made getInstance object,
 * so every caller reads and writes the same values. String setters turn null into "", so the
 * string getters never return null; the numeric fields stay 0 until set.
 */
package cn.privilin.cloudfm.bean;

import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

/**
 * The device's last location fix (Location fills it from the Baidu client): one shared instance,
 * overwritten by every fix.
 */
public class LocationItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private static LocationItem instance;

	private String time = "";
	private int locType = 0;
	private double latitude = 0;
	private double longitude = 0;
	private float radius = 0;
	private String province = "";
	private String city = "";
	private String district = "";
	private String addrStr = "";

	/**
	 * Synchronized so two first callers cannot each build their own instance; the fields
	 * themselves are read and written without locking.
	 */
	public static synchronized LocationItem getInstance() {
		if (instance == null) {
			instance = new LocationItem();
		}
		return instance;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time == null ? "" : time;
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
		this.province = province == null ? "" : province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city == null ? "" : city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district == null ? "" : district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr == null ? "" : addrStr;
	}

	/** Logs the fix. */
	public void printMe() {
		// Writes every field on one debug line; province, city and district are joined with no
		// separator, so "A", "B" and "C" log as "ABC".
		LogUtils.DebugLog("LocationItem time " + time + " type " + locType + " lat " + latitude
				+ " lng " + longitude + " radius " + radius + " " + province + city + district
				+ " " + addrStr);
	}
}
