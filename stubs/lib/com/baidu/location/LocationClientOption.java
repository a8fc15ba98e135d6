/*
 * Stand-in for Baidu's location options (the SDK is not served by the registries here).
 * The device stand-in gives one fix per start, so the options change nothing.
 */
package com.baidu.location;

/**
 * These setters keep nothing in this stub, whereas Baidu's setters record the settings.
 */
public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
