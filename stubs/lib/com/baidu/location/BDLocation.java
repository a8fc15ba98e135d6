/*
 * Stand-in for Baidu's location fix (the SDK is not served by the registries here).
 */
package com.baidu.location;

/**
 * Only four fixed fields, no setters; Baidu's class has setters and more fields.
 */
public class BDLocation {
	private final String city;
	private final String addrStr;
	private final double latitude;
	private final double longitude;

	BDLocation(String city, String addrStr, double latitude, double longitude) {
		this.city = city;
		this.addrStr = addrStr;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
